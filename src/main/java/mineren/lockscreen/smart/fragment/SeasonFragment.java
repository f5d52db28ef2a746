/*
 * Lists the season themes held in the local database and handles taps on them. onCreateView loads
 * the category 3 rows through DBHelper into a SeasonListAdapter on a two-column grid, and warns if
 * there is no network. A tap on a theme that is not stored starts DownloadSeasonTheme, which saves
 * the image and then opens the theme itself. A tap on a stored theme opens ActivityChangeTheme at
 * once. Both paths also post the theme id to two counter endpoints under HOST_URL through
 * UpdateCardCounters, off the main thread.
 */
package mineren.lockscreen.smart.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import mineren.lockscreen.smart.ActivityChangeTheme;
import mineren.lockscreen.smart.FragmentAdapter.SeasonListAdapter;
import mineren.lockscreen.smart.ItemClickSupport;
import mineren.lockscreen.smart.R;
import mineren.lockscreen.smart.database.DBHelper;
import mineren.lockscreen.smart.datamodel.ThemeAllHolderView;
import mineren.lockscreen.smart.datamodel.Theme_Detail_Item;
import mineren.lockscreen.smart.filedownload.DownloadSeasonTheme;

/**
 * Shows the season themes kept in the local database (category 3) in a two-column grid. Tapping a
 * theme that is not stored yet starts its download. Tapping a stored one opens
 * ActivityChangeTheme.
 */
public class SeasonFragment extends Fragment {
    View view;
    Context mContext;
    LinearLayout lin_all;
    RecyclerView list_theme_season;
    /**
     * Base of both counter endpoints; the PHP file names are appended directly, so it must keep
     * its trailing slash.
     */
    public static final String HOST_URL = "http://lockscreen-api.example/appdev_adservice/";
    int next_position;
    /**
     * Rows of category 3 in the order DBHelper returns them; the adapter is given this list and
     * tap positions index it.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<>();
    DBHelper dbHelper;
    /**
     * The only view type assigned below, so every row is a theme card.
     */
    int ITEM = 0;
    int NATIVE_AD = 1;
    SeasonListAdapter seasonListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_season, container, false);
        mContext = getActivity();
        lin_all = (LinearLayout) view.findViewById(R.id.lin_all);
        list_theme_season = (RecyclerView) view
                .findViewById(R.id.list_theme_season);
        // Lets the RecyclerView skip relayout of itself when adapter contents change.
        list_theme_season.setHasFixedSize(true);
        // Two columns; with the vertical orientation set next, the grid scrolls downward.
        GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // Only a notice: the list is still built from the database below, since stored themes need
        // no network.
        if (!isOnline()) {
            final Dialog dial = new Dialog(getActivity());
            dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dial.setContentView(R.layout.no_internet_dialog);
            dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Tapping outside the dialog or pressing its button only closes it; neither retries
            // anything.
            dial.setCanceledOnTouchOutside(true);
            Button btnyes = (Button) dial.findViewById(R.id.btn_try_again);
            btnyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dial.dismiss();
                }
            });
            dial.show();
        }
        list_theme_season.setLayoutManager(llm);
        dbHelper = new DBHelper(mContext);
        // Category 3 must stay in step with select_tab 3 in the intent sent when a stored theme is
        // tapped.
        arrCardsItems = dbHelper.getThemeDetail(3);
        // One view type per row, all ITEM; e.g. five season rows give {0, 0, 0, 0, 0}.
        int[] viewTypes = new int[arrCardsItems.size()];
        for (int i = 0; i < arrCardsItems.size(); i++) {
            viewTypes[i] = ITEM;
        }
        seasonListAdapter = new SeasonListAdapter(getActivity(), arrCardsItems, viewTypes);
        list_theme_season.setAdapter(seasonListAdapter);

        // ItemClickSupport passes the adapter position of the tapped card and its item view.
        ItemClickSupport.addTo(list_theme_season).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                next_position = position;

                final Theme_Detail_Item cardsItem = arrCardsItems.get(position);
                int down_card = cardsItem.getDownload_flag();
                // Wraps the tapped item view to reach its download mark, which the download task
                // makes visible when it finishes.
                ThemeAllHolderView holder =
                        new ThemeAllHolderView(v);
                // A download flag of 0 means the theme is not stored locally yet
                if (down_card == 0) {
                    // Checked again at tap time, since the network may have dropped after the view
                    // was created.
                    if (isOnline() == true) {
                        UpdateCardCounters task = new UpdateCardCounters(String.valueOf(cardsItem.getTheme_id()));
                        // execute runs on AsyncTask's serial executor, while the download below
                        // uses the thread pool so it does not wait behind these counter posts.
                        task.execute();
                        // QUEUED until the task's onPreExecute moves it to DOWNLOADING.
                        cardsItem
                                .setDownloadState(
                                        Theme_Detail_Item.DownloadState.QUEUED);
                        // The theme id goes in as a string, e.g. 12 becomes "12"; position lets
                        // the task open the same row once the image is stored.
                        DownloadSeasonTheme downloadCardTask =
                                new DownloadSeasonTheme(
                                        mContext,
                                        cardsItem.getTheme_id() + "",
                                        cardsItem.getTheme_url(), cardsItem,
                                        holder.imgView_select,
                                        seasonListAdapter,
                                        list_theme_season,
                                        position);
                        downloadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        // Same no-network dialog as at startup; nothing is queued, so the user has
                        // to tap again once online.
                        final Dialog dial = new Dialog(mContext);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.no_internet_dialog);
                        dial.getWindow().setBackgroundDrawable(
                                new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(true);

                        Button btnyes = (Button) dial
                                .findViewById(R.id.btn_try_again);
                        btnyes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        dial.show();
                    }

                } else {
                    // A stored theme is counted again every time it is opened, whether or not a
                    // network is present; a failed post is dropped silently.
                    UpdateCardCounters task = new UpdateCardCounters(String.valueOf(cardsItem.getTheme_id()));
                    task.execute();
                    Intent intent = new Intent(getActivity(), ActivityChangeTheme.class);
                    intent.putExtra("position", position);
                    // theme_back is the column the download fills with the image bytes.
                    intent.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
                    intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
                    intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());
                    intent.putExtra("category", "season");
                    // select_tab 3 pairs with the category 3 rows loaded above and with the tab
                    // DownloadSeasonTheme sends.
                    intent.putExtra("select_tab", 3);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Treats a network that is still connecting as online; no active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * This is a blocking network call, so it must run off the main thread; it is only called from
     * UpdateCardCounters. Protocol and I/O errors are caught and dropped, and the server reply
     * is only logged.
     */
    private void updateCardCounter(String card_id) {
        String adurl = HOST_URL + "update_plock_theme_count.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs
                    .add(new BasicNameValuePair("theme_id", card_id));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            // Reads the whole response body only to log it; nothing else uses the reply.
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            // Runs after success and after each caught error, releasing the connections of this
            // single-use client.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Same blocking form post and silent error handling as updateCardCounter, but to the
     * updatesingle endpoint; it runs second within UpdateCardCounters.
     */
    private void updateSingleCardCounter(String card_id) {
        String adurl = HOST_URL + "updatesingle_plock_theme_count.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs
                    .add(new BasicNameValuePair("theme_id", card_id));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * card_id is posted as theme_id to both endpoints in turn, and the second post starts once
     * the first has returned or failed.
     */
    private class UpdateCardCounters extends
            AsyncTask<Void, Void, Void> {
        /**
         * Theme id as a string, posted as the theme_id form field.
         */
        String card_id;

        public UpdateCardCounters(String card_id) {
            this.card_id=card_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Both calls block this worker thread; neither returns anything, so the task's result
            // is always null.
            updateCardCounter(card_id);
            updateSingleCardCounter(card_id);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

}
