/*
 * Shows a two-column grid of themes read from the local database for one fixed category id, and
 * handles taps on them. A tap on a theme whose download flag is 0 marks it queued and starts a
 * download task on the thread pool. That task gets the adapter, list and position so it can
 * refresh the row. A tap on any other theme opens ActivityChangeTheme with that theme's fields.
 * Both paths start an UpdateCardCounters task that posts the theme id to two server scripts in
 * turn. Connectivity is checked when the view is built and again before each download, and a
 * dismissible dialog is shown when offline.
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
import mineren.lockscreen.smart.FragmentAdapter.OtherListAdapter;
import mineren.lockscreen.smart.ItemClickSupport;
import mineren.lockscreen.smart.R;
import mineren.lockscreen.smart.database.DBHelper;
import mineren.lockscreen.smart.datamodel.ThemeAllHolderView;
import mineren.lockscreen.smart.datamodel.Theme_Detail_Item;
import mineren.lockscreen.smart.filedownload.DownloadOthersTheme;

public class OthersFragment extends Fragment {


    View view;
    Context mContext;
    RecyclerView list_theme_others;
    LinearLayout lin_all;
    DBHelper dbHelper;
    /**
     * Replaced in onCreateView by the database result. The click handler indexes it by adapter
     * position, so it must stay the same list the adapter was built with.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems=new ArrayList<>();
    /**
     * ITEM is the only view type assigned to rows in the viewTypes array below.
     */
    int ITEM=0,NATIVE_AD=1;
    OtherListAdapter otherListAdapter;
    int next_position;
    /**
     * Base address to which each counter script name is appended.
     */
    public static final String HOST_URL="http://lockthemes.example/appdev_adservice/";




    public OthersFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view= inflater.inflate(R.layout.fragment_others, container, false);
        mContext=getActivity();
        lin_all=(LinearLayout)view.findViewById(R.id.lin_all);
        list_theme_others=(RecyclerView)view.findViewById(R.id.list_theme_others);
        list_theme_others.setHasFixedSize(true);
        // Two spans with vertical orientation: items fill rows of two and the grid scrolls down.
        GridLayoutManager llm = new GridLayoutManager(getActivity(),2);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // Being offline only triggers a warning here. The list is still built from the local
        // database below, so stored themes appear either way.
        if(!isOnline()){
            final Dialog dial = new Dialog(getActivity());
            dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dial.setContentView(R.layout.no_internet_dialog);
            dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Tapping outside closes the dialog; the try-again button also only dismisses it and
            // does not recheck the connection.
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




        list_theme_others.setLayoutManager(llm);
        dbHelper=new DBHelper(mContext);
        // The same value drives the database query and is sent as the "select_tab" extra, so the
        // opened screen knows which tab the theme came from.
        int key_theme_category_id=7;
        arrCardsItems=dbHelper.getThemeDetail(key_theme_category_id);
        // Parallel to arrCardsItems and filled entirely with ITEM; an empty query result gives a
        // zero-length array and an empty grid.
        int[] viewTypes=new int[arrCardsItems.size()];
        for(int i=0;i< arrCardsItems.size();i++){
            viewTypes[i]=ITEM;
        }
		
		otherListAdapter=new OtherListAdapter(getActivity(), arrCardsItems, viewTypes);
		
         list_theme_others.setAdapter(otherListAdapter);
        // The position passed to the listener is used directly as an index into arrCardsItems.
        ItemClickSupport.addTo(list_theme_others).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, final View v) {
                        next_position=position;
                        Theme_Detail_Item cardsItem=arrCardsItems.get(position);
                        int down_card= cardsItem.getDownload_flag();

                        // Wraps the tapped row view so its imgView_select image can be handed to
                        // the download task.
                        ThemeAllHolderView holder = new ThemeAllHolderView(v);

                        // A flag of 0 takes the download path; any other value is treated as
                        // already available and opens the theme.
                        if(down_card==0) {

                            if(isOnline()==true) {
                                // Started with execute(), which runs on AsyncTask's serial
                                // executor. The download below uses THREAD_POOL_EXECUTOR so it
                                // does not wait behind serial tasks.
                                new UpdateCardCounters(String.valueOf(cardsItem.getTheme_id())).execute();
                                // Set before the download task is built, so the item already
                                // carries QUEUED when the task receives it.
                                cardsItem.setDownloadState(Theme_Detail_Item.DownloadState.QUEUED);


                                DownloadOthersTheme downloadCardTask = new DownloadOthersTheme(mContext, "" + cardsItem.getTheme_id(), cardsItem.getTheme_url(), cardsItem, holder.imgView_select, otherListAdapter, list_theme_others, position);
                                downloadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                            }
                            else{
                                // Built on mContext captured in onCreateView rather than a fresh
                                // getActivity() call.
                                final Dialog dial = new Dialog(mContext);
                                dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dial.setContentView(R.layout.no_internet_dialog);
                                dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

                        }else{
                            // Counters are also posted when an already-downloaded theme is opened,
                            // not only on download.
                            new UpdateCardCounters(String.valueOf(cardsItem.getTheme_id())).execute();
                            Intent intent = new Intent(getActivity(), ActivityChangeTheme.class);
                            intent.putExtra("position", position);
                            intent.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
                            intent.putExtra("theme_id",arrCardsItems.get(position).getTheme_id());
                            intent.putExtra("theme_layout",arrCardsItems.get(position).getTheme_layout());
                            intent.putExtra("category","others");
                            intent.putExtra("select_tab",key_theme_category_id);
                            // If ActivityChangeTheme is already in the task, the activities above
                            // it are cleared and that instance receives the intent.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
        );

        return view;
    }

    /**
     * Returns false when there is no active network. getActivity() must be non-null, so this is
     * only valid while the fragment is attached.
     */
    public boolean isOnline() {
        ConnectivityManager cm =(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Posts the theme id as form field theme_id to the update script. This is a blocking network
     * call and is only invoked from doInBackground, off the main thread.
     */
    private void updateCardCounter(String card_id)
    {
        String adurl = HOST_URL+"update_plock_theme_count.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("theme_id", card_id));
            // Form-url-encodes the pair, so an id of 42 is sent as the body theme_id=42.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            // The response body is read fully but is only logged.
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ",""+result);

        }catch (ClientProtocolException e) {
        }catch(IOException e)
        {
        } finally {
            // A new client is created per request, so its connection manager is shut down in
            // finally whether execute succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Same request shape as updateCardCounter, sent to the single-count script instead.
     */
    private void updateSingleCardCounter(String card_id)
    {
        String adurl = HOST_URL+"updatesingle_plock_theme_count.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("theme_id", card_id));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ",""+result);

        }catch (ClientProtocolException e) {
        }catch(IOException e)
        {
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    // Sends both theme counter updates to the server off the UI thread
    private class UpdateCardCounters extends AsyncTask<Void, Void, Void> {

        /**
         * String form of the theme id, posted as the theme_id field by both requests.
         */
        String card_id;

        public UpdateCardCounters(String card_id){
            this.card_id=card_id;
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The two posts run one after the other on the same worker thread; the second starts
            // once the first returns.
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
