/*
 * Fetches one theme's background image over a URL on a worker thread and writes the bytes into
 * that theme's database row. It then reloads the others list and opens ActivityChangeTheme for the
 * fetched item. onPreExecute locks the list, shows the progress dialog and creates the DBHelper;
 * doInBackground reads the stream and publishes percentages; onProgressUpdate draws them on the
 * circular bar; onPostExecute unlocks the list and then shows either a toast or the next screen.
 * The bar, DBHelper and dialog live in fields the callbacks share, so they rely on AsyncTask's
 * fixed call order.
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
import mineren.lockscreen.smart.FragmentAdapter.OtherListAdapter;
import mineren.lockscreen.smart.R;
import mineren.lockscreen.smart.database.DBHelper;
import mineren.lockscreen.smart.datamodel.Theme_Detail_Item;

/**
 * An AsyncTask runs at most once, so each download needs a fresh instance from the eight-argument
 * constructor; position indexes the chosen item in the list the database returns.
 */
public class DownloadOthersTheme extends AsyncTask<String, String, String> {
    /**
     * Set only by createProgressDialog, so it is null until onPreExecute has built the dialog.
     */
    CircleProgressBar bar;
    DBHelper dbHelper;

    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();
    OtherListAdapter themeListAdapter;

    Theme_Detail_Item mInfo;
    int position;
    Context context;
    ImageView imgcardDownload;
    String theme_id;
    String theme_url;

    URL img_url = null;
    /**
     * lenghtOfFile is the server-reported size, -1 when absent; current is the last byte read, 0
     * to 255, or -1 at end of stream.
     */
    int lenghtOfFile = 0, current = 0;
    RecyclerView list_card;
    /**
     * Running count of bytes read, used as the numerator of each percentage.
     */
    long total = 0;
    DownloadOthersTheme downloadCardTask;
    SharedPreferences spref;
    ProgressDialog progressDialog1;

    public DownloadOthersTheme() {
    }

    /**
     * Besides fetching the default SharedPreferences, this only keeps its arguments; the views and
     * database are first touched in onPreExecute.
     */
    public DownloadOthersTheme(Context context, String theme_id, String theme_url, Theme_Detail_Item mInfo, ImageView imgcardDownload,
                               OtherListAdapter themeListAdapter, RecyclerView list_card,int position) {

        this.theme_id = theme_id;
        this.theme_url = theme_url;
        this.mInfo = mInfo;
        this.context = context;
        this.imgcardDownload = imgcardDownload;
        this.themeListAdapter = themeListAdapter;
        this.list_card = list_card;
        spref = PreferenceManager.getDefaultSharedPreferences(context);
        downloadCardTask = new DownloadOthersTheme();
        progressDialog1 = null;
        this.position = position;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Clickable and enabled stay off throughout the download and are switched back on near the
        // end of onPostExecute.
        list_card.setClickable(false);
        list_card.setEnabled(false);
        if (progressDialog1 == null) {
            progressDialog1 = createProgressDialog(context, "Downloading...");
            progressDialog1.show();
        } else {
            progressDialog1.show();
        }
        // This has to come after the dialog code, because createProgressDialog is what fills in
        // bar from the layout.
        bar.setProgress(0.0F);
        bar.setMax(100); // progress = 0 / 100 (100%)
        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.DOWNLOADING);
        // Built on the main thread before the background step begins; doInBackground writes
        // through it and onPostExecute reads through it.
        dbHelper = new DBHelper(context);
    }

    @Override
    protected String doInBackground(String... arg0) {
        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.DOWNLOADING);
        try {
            img_url = new URL(theme_url);
            URLConnection ucon = img_url.openConnection();
            ucon.connect();
            // URLConnection reports -1 when the response has no length header.
            lenghtOfFile = ucon.getContentLength();

            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(500);

            // Each call yields one byte; the buffered wrapper keeps these calls from reaching the
            // network one by one, and -1 ends the loop.
            while ((current = bis.read()) != -1) {
                total++;
                // percentage is only known when the server reports a length
                if (lenghtOfFile > 0) {
                    // Example: a 4000-byte file with 1000 bytes read gives 1000 * 100 / 4000 = 25,
                    // published as "25". Because total is a long, total * 100 stays safe from int
                    // overflow on big files. One update is sent per byte.
                    publishProgress("" + (int) ((total * 100 / lenghtOfFile)));
                }

                baf.append((byte) current);
            }
            Log.d("Byte Array : ", "" + baf.toByteArray());

            ContentValues contentValues = new ContentValues();
            // The full image is saved in the theme_back column and download_flag is set to 1 in
            // the rma_table_theme_detail row matching theme_id.
            contentValues.put("theme_back", baf.toByteArray());
            contentValues.put("download_flag", 1);
            dbHelper.updateRecord("rma_table_theme_detail", contentValues, "theme_id", theme_id);

            mInfo.setDownloadState(Theme_Detail_Item.DownloadState.COMPLETE);

            baf.clear();
            is.close();
            bis.close();
            // theme_id marks a stored download; a failed one returns null below
            return theme_id;
        } catch (MalformedURLException e) {
            // Either exception falls through to return null, which onPostExecute shows as a toast
            // instead of launching the next screen.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        if (bar != null) {
            // Each string from doInBackground is parsed back to an int; with no known length
            // nothing is published and the bar remains at 0.
            bar.setProgress(Integer.parseInt(progress[0]));
            bar.invalidate();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // This runs after doInBackground whether or not the download succeeded: the list is
        // re-enabled either way, and the item is marked COMPLETE only when it was stored.
        if (result != null) {
            mInfo.setDownloadState(Theme_Detail_Item.DownloadState.COMPLETE);
        }
        imgcardDownload.setVisibility(View.VISIBLE);

        // Reading the list again from the database hands the adapter the stored image and flag;
        // the number 7 also goes out as select_tab below.
        arrCardsItems = dbHelper.getThemeDetail(7);
        themeListAdapter.updateAllTheme(arrCardsItems);
        list_card.setClickable(true);
        list_card.setEnabled(true);

        progressDialog1.dismiss();
        if (result == null) {
            Toast.makeText(context, "Download failed, please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, ActivityChangeTheme.class);
        intent.putExtra("position", position);
        // position is used against the newly loaded list and must still be in range there;
        // theme_back, theme_id and theme_layout of that row travel in the intent.
        intent.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
        intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
        intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());
        intent.putExtra("category", "others");
        intent.putExtra("select_tab", 7);
        // CLEAR_TOP finishes any activities above an existing ActivityChangeTheme in the task
        // rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        
    }

    /**
     * Hands back a dialog that is already showing and, along the way, sets the bar field used by
     * onPreExecute and onProgressUpdate.
     */
    public ProgressDialog createProgressDialog(Context mContext, String title) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            // Showing the dialog first means the dialog's own content is already built when
            // setContentView swaps in the custom layout. A BadTokenException, thrown when the
            // context's window cannot host a dialog, is ignored and setup continues.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.download_progressdialog);
        bar = (CircleProgressBar) dialog.findViewById(R.id.progressBar1);
        TextView txt_msg_progress = (TextView) dialog.findViewById(R.id.txt_msg_progress);
        txt_msg_progress.setText(title);
        // The dialog is cancelable, so Back cancels it; this listener then returns to
        // ActivitySetTheme on tab 7 and leaves the running task untouched.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent intent = new Intent(context, ActivitySetTheme.class);
                intent.putExtra("select_tab", 7);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
        return dialog;
    }
}
