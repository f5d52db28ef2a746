/*
 * Shows every theme record from the local database in a two-column grid and reacts to taps, with
 * the same flow as AbstractFragment. onCreateView loads the records from getAllTheme, warns when
 * offline, and attaches the click listener. A tapped record with download flag 0 is downloaded in
 * the background through DownloadAllTheme when a network is present. Other records open
 * ActivityChangeTheme with category "all" and tab 0. Each download or open tap also starts
 * UpdateCardCounters, which posts the theme id to two server scripts on a background thread.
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
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import mineren.lockscreen.smart.FragmentAdapter.AllListAdapter;
import mineren.lockscreen.smart.ItemClickSupport;
import mineren.lockscreen.smart.R;
import mineren.lockscreen.smart.database.DBHelper;
import mineren.lockscreen.smart.datamodel.ThemeAllHolderView;
import mineren.lockscreen.smart.datamodel.Theme_Detail_Item;
import mineren.lockscreen.smart.filedownload.DownloadAllTheme;

public class AllFragment extends Fragment {
	/**
	 * Reassigned in onCreateView; the click handler reads records from it by position, so it has
	 * to remain the list handed to allThemeAdapter.
	 */
	ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();
	/**
	 * View-type code given to each row when the view-type array is built.
	 */
	int ITEM = 0;
	int NATIVE_AD = 1;

	DBHelper dbHelper;

	int next_position;
	/**
	 * Prefix for both counter script addresses.
	 */
	public static final String HOST_URL = "http://themeservice.example/appdev_adservice/";

	Context mContext;
	View view;
	LinearLayout lin_all;
	RecyclerView list_theme_all;
		/**
		 * Passed to each download task so that task can refresh the tapped row.
		 */
		AllListAdapter allThemeAdapter; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_all, container, false);
		mContext = getActivity();

		lin_all = (LinearLayout) view.findViewById(R.id.lin_all);
		list_theme_all = (RecyclerView) view.findViewById(R.id.list_theme_all);
		// The grid's own size does not depend on its content, so RecyclerView may skip
		// re-measuring on data changes.
		list_theme_all.setHasFixedSize(true);
		GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
		llm.setOrientation(GridLayoutManager.VERTICAL);
		// Warning only: building the list continues afterwards, and "try again" simply closes the
		// dialog.
		if (!isOnline()) {
			final Dialog dial = new Dialog(getActivity());
			dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dial.setContentView(R.layout.no_internet_dialog);
			dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dial.setCanceledOnTouchOutside(true);
			final Button btnyes = (Button) dial
					.findViewById(R.id.btn_try_again);
			btnyes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dial.dismiss();
				}
			});

			dial.show();

		}
		list_theme_all.setLayoutManager(llm);
		dbHelper = new DBHelper(mContext);
		// Loaded from the database, not the network, so the grid shows stored themes even offline.
		arrCardsItems = dbHelper.getAllTheme();
		// Array index i matches arrCardsItems index i; three records give {0,0,0}, and no records
		// give a zero-length array.
		int[] viewTypes = new int[arrCardsItems.size()];
		for (int i = 0; i < arrCardsItems.size(); i++) {
			viewTypes[i] = ITEM;
		}
		allThemeAdapter = new AllListAdapter(getActivity(), arrCardsItems,
				viewTypes);
		list_theme_all.setAdapter(allThemeAdapter);
		
 
		ItemClickSupport.addTo(list_theme_all).setOnItemClickListener(
				new ItemClickSupport.OnItemClickListener() {

					@Override
					public void onItemClicked(RecyclerView recyclerView,
							int position, View v) {

						next_position = position;
						final Theme_Detail_Item cardsItem = arrCardsItems
								.get(position);
						int down_card = cardsItem.getDownload_flag();
						// The holder exposes the tapped row's imgView_select for the download
						// task.
						final ThemeAllHolderView holder = new ThemeAllHolderView(
								v);

						// Flag 0 leads to a download; any nonzero flag opens the theme screen.
						if (down_card == 0) {
							if (isOnline()) {
								new UpdateCardCounters(
										String.valueOf(cardsItem.getTheme_id()))
										.execute();
								// Setting QUEUED on the shared record before queuing lets the
								// adapter show the pending state for this row.
								cardsItem
										.setDownloadState(Theme_Detail_Item.DownloadState.QUEUED);
								DownloadAllTheme downloadCardTask = new DownloadAllTheme(
										mContext, cardsItem.getTheme_id() + "",
										cardsItem.getTheme_url(), cardsItem,
										holder.imgView_select, allThemeAdapter,
										list_theme_all, position);
								// Using the thread pool keeps one slow download from blocking
								// others queued after it.
								downloadCardTask
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								// Offline with an undownloaded theme: only the warning appears,
								// and no counter post is sent.
								final Dialog dial = new Dialog(mContext);
								dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dial.setContentView(R.layout.no_internet_dialog);
								dial.getWindow().setBackgroundDrawable(
										new ColorDrawable(Color.TRANSPARENT));
								dial.setCanceledOnTouchOutside(true);
								final Button btnyes = (Button) dial
										.findViewById(R.id.btn_try_again);
								btnyes.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										dial.dismiss();
									}
								});

								dial.show();

							}
						} else {
							// Opening an already downloaded theme is also reported to both
							// counters.
							new UpdateCardCounters(
									String.valueOf(cardsItem.getTheme_id()))
									.execute();
							Intent intent = new Intent(getActivity(),
									ActivityChangeTheme.class);
							intent.putExtra("position", position);
							intent.putExtra("image_url", arrCardsItems
									.get(position).getTheme_back());
							intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
							intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());
							// Marks the origin as the "all" tab, index 0, for ActivityChangeTheme.
							intent.putExtra("category", "all");
							intent.putExtra("select_tab", 0);
							// With CLEAR_TOP, an ActivityChangeTheme already in the task is
							// brought forward and activities above it are closed.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

						}
					}
				});
		return view;
	}

	/**
	 * True when the active network is connected or connecting, false when there is none; it needs
	 * the fragment attached because it calls getActivity.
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
	 * Blocking POST of theme_id to the update script, run from UpdateCardCounters off the main
	 * thread. The response is only logged, and errors are ignored. The connection manager is shut
	 * down in finally so each call's client is released.
	 */
	private void updateCardCounter(String card_id) {
		String adurl = HOST_URL + "update_plock_theme_count.php";
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(adurl);

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("theme_id", card_id));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);

			String result = EntityUtils.toString(response.getEntity());
			Log.i("Response : ", "" + result);

		} catch (ClientProtocolException e) {
			// counter update is best-effort
		} catch (IOException e) {
			// counter update is best-effort
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Identical post to the single-count script, made immediately after updateCardCounter.
	 */
	private void updateSingleCardCounter(String card_id) {
		String adurl = HOST_URL + "updatesingle_plock_theme_count.php";
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(adurl);

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("theme_id", card_id));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);

			String result = EntityUtils.toString(response.getEntity());
			Log.i("Response : ", "" + result);

		} catch (ClientProtocolException e) {
			// counter update is best-effort
		} catch (IOException e) {
			// counter update is best-effort
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/*
	 * Async Task to make http call
	 */
	private class UpdateCardCounters extends AsyncTask<Void, Void, Void> {
		/**
		 * The tapped theme's id as text, used for the theme_id form value.
		 */
		String card_id;

		public UpdateCardCounters(String card_id) {
			this.card_id = card_id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Run in order on the task's worker thread; errors are caught inside each method, so
			// the second post happens even if the first fails.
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
