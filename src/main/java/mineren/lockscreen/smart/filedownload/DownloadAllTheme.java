/*
 * Fetches a theme image from its URL on a background thread, writes the bytes into the theme
 * detail row for theme_id, and then opens ActivityChangeTheme in the "all" category. onPreExecute
 * disables the RecyclerView and shows a custom progress dialog; createProgressDialog builds that
 * dialog and fills in bar. doInBackground reports percent strings that onProgressUpdate applies to
 * bar. onPostExecute reloads every theme through getAllTheme, pushes the list into the adapter and
 * notifies it, re-enables the list, and then either toasts a failure or launches the next screen.
 * The task moves mInfo from DOWNLOADING to COMPLETE.
 */
package mineren.lockscreen.smart.filedownload;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

import mineren.lockscreen.smart.ActivityChangeTheme;
import mineren.lockscreen.smart.ActivitySetTheme;
import mineren.lockscreen.smart.CircleProgressBar;
import mineren.lockscreen.smart.FragmentAdapter.AllListAdapter;
import mineren.lockscreen.smart.R;
import mineren.lockscreen.smart.database.DBHelper;
import mineren.lockscreen.smart.datamodel.Theme_Detail_Item;

public class DownloadAllTheme extends AsyncTask<String, String, String> {
    /**
     * This is null until createProgressDialog runs, which is why onPreExecute creates the dialog
     * before it resets the bar.
     */
    CircleProgressBar bar;
    DBHelper dbHelper;
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();
    URL img_url = null;
    /**
     * getContentLength gives -1 when the server sends no length; current is -1 once the stream
     * ends.
     */
    int lenghtOfFile = 0, current = 0;
    String theme_id, theme_url;
    /**
     * Being a long, total * 100 stays in long arithmetic, so large downloads do not overflow.
     */
    long total = 0;
    Theme_Detail_Item mInfo;
    Context context;
    ImageView imgcardDownload;
    AllListAdapter themeListAdapter;
    RecyclerView list_card;
    int position;
    SharedPreferences spref;
    DownloadAllTheme downloadCardTask;
    ProgressDialog progressDialog1;

    public DownloadAllTheme() {}

    /**
     * position must index a valid entry in the list that onPostExecute reloads from getAllTheme.
     */
    public DownloadAllTheme(Context context, String theme_id, String theme_url, Theme_Detail_Item mInfo, ImageView imgcardDownload, AllListAdapter themeListAdapter,RecyclerView list_card,int position) {
        this.theme_id = theme_id;
        this.theme_url = theme_url;
        this.mInfo = mInfo;
        this.context = context;
        this.imgcardDownload = imgcardDownload;
        this.themeListAdapter = themeListAdapter;
        this.list_card = list_card;
        spref = PreferenceManager.getDefaultSharedPreferences(context);
        this.downloadCardTask = new DownloadAllTheme();
        this.progressDialog1 = null;
        this.position = position;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Taps are blocked until onPostExecute, so only one download runs from this list at a
        // time.
        list_card.setClickable(false);
        list_card.setEnabled(false);

        if(progressDialog1 == null) {
            progressDialog1 = createProgressDialog(context, "Downloading...");
            progressDialog1.show();
        }
        else {
            progressDialog1.show();
        }

        // The maximum of 100 matches the integer percentages published below.
        bar.setProgress(0.0F);
        bar.setMax(100);
        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.DOWNLOADING);
        dbHelper=new DBHelper(context);
    }

    @Override
    protected String doInBackground(String... arg0) {
        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.DOWNLOADING);
        try {

            // MalformedURLException and IOException fall through to the catches, and the method
            // then returns null.
            img_url = new URL(theme_url);
            URLConnection ucon=img_url.openConnection();
            ucon.connect();
            lenghtOfFile = ucon.getContentLength();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            // The buffer starts at 1024 bytes and grows as bytes are appended.
            ByteArrayBuffer baf = new ByteArrayBuffer(1024);

            // Reads a single byte per call through the buffer until read returns -1.
            while ((current = bis.read()) != -1) {
                total++;
                //publish the progress....
                if (lenghtOfFile > 0) {
                    // Runs only for a positive length, which also avoids dividing by zero; for
                    // example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
                    publishProgress("" + (int) ((total * 100 / lenghtOfFile)));
                }
                baf.append((byte) current);
            }

            Log.d("Byte Array : ",""+theme_id);
            ContentValues contentValues = new ContentValues();
            contentValues.put("theme_back",baf.toByteArray());
            contentValues.put("download_flag", 1);
            // Writes the bytes as theme_back and sets download_flag to 1 on the row matching
            // theme_id.
            dbHelper.updateRecord("rma_table_theme_detail", contentValues, "theme_id", theme_id);

            mInfo.setDownloadState(Theme_Detail_Item.DownloadState.COMPLETE);
            baf.clear();
            is.close();
            bis.close();
            // theme_id marks a stored download; a failed one returns null below
            return theme_id;
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        if(bar!=null){
            // The percentage comes back as a string and is parsed to int; invalidate redraws the
            // ring.
            bar.setProgress(Integer.parseInt(progress[0]));
            bar.invalidate();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Only a stored download is COMPLETE; a failed one leaves the theme to download
        if (result != null) {
            mInfo.setDownloadState(Theme_Detail_Item.DownloadState.COMPLETE);
        }
        imgcardDownload.setVisibility(View.VISIBLE);

        // Reloaded after the write, so the adapter and the extras carry the saved theme_back.
        arrCardsItems = dbHelper.getAllTheme();
        themeListAdapter.updateAllTheme(arrCardsItems);
        themeListAdapter.notifyDataSetChanged();

        list_card.setClickable(true);
        list_card.setEnabled(true);
        // Dismissed before the result is checked, so the dialog closes in both cases.
        progressDialog1.dismiss();
        if (result == null) {
            Toast.makeText(context, "Download failed, please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context,ActivityChangeTheme.class);
        intent.putExtra("position",position);
        // Indexes the fresh list by position; an index outside its range throws
        // IndexOutOfBoundsException.
        intent.putExtra("image_url",arrCardsItems.get(position).getTheme_back());
        intent.putExtra("theme_id",arrCardsItems.get(position).getTheme_id());
        intent.putExtra("theme_layout",arrCardsItems.get(position).getTheme_layout());
        intent.putExtra("category","all");
        intent.putExtra("select_tab",0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Returns the dialog and, as a side effect, sets bar from the inflated layout.
     */
    public ProgressDialog createProgressDialog(Context mContext,String title) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            // Showing first lets ProgressDialog finish its own setup before setContentView swaps
            // in the custom layout; a BadTokenException from a context with no usable window is
            // swallowed.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.download_progressdialog);
        bar = (CircleProgressBar) dialog.findViewById(R.id.progressBar1);
        TextView txt_msg_progress=(TextView) dialog.findViewById(R.id.txt_msg_progress);
        txt_msg_progress.setText(title);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog only opens ActivitySetTheme on tab 0; the download keeps
                // running, and onPostExecute still fires.
                Intent intent = new Intent(context,ActivitySetTheme.class);
                intent.putExtra("select_tab",0);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
        return dialog;
    }
}
