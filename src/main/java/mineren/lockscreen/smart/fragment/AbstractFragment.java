/*
 * Shows a two-column grid of theme records read from the local database and reacts to taps on
 * them. onCreateView builds the grid, warns with a dialog when there is no network, and attaches
 * the click listener. A tapped record whose download flag is 0 is queued for a background download
 * when online. Any other flag opens ActivityChangeTheme with that record's details. Both paths
 * also start UpdateCardCounters, which posts the theme id to two server scripts off the main
 * thread. arrCardsItems is shared by the adapter and the click handler, so a tapped position
 * indexes the same records the grid shows.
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
import mineren.lockscreen.smart.FragmentAdapter.AbstractListAdapter;
import mineren.lockscreen.smart.ItemClickSupport;
import mineren.lockscreen.smart.R;
import mineren.lockscreen.smart.database.DBHelper;
import mineren.lockscreen.smart.datamodel.ThemeAllHolderView;
import mineren.lockscreen.smart.datamodel.Theme_Detail_Item;
import mineren.lockscreen.smart.filedownload.DownloadAbstractTheme;

public class AbstractFragment extends Fragment  {
	/**
	 * Replaced in onCreateView by the database result; the click handler indexes it by adapter
	 * position, so it must stay the list the adapter was built with.
	 */
	ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();
	/**
	 * Every row built in onCreateView is given ITEM as its view type.
	 */
	int ITEM = 0;
	int NATIVE_AD = 1;
	AbstractListAdapter abstractListAdapter;
	DBHelper dbHelper;
	int next_position;
	/**
	 * Base address for both counter posts; each method appends its own script name.
	 */
	public static final String HOST_URL = "http://themeservice.example/appdev_adservice/";
	Context mContext;
	View view;
	LinearLayout lin_all;
	RecyclerView list_theme_abstract;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_abstract, container, false);
		mContext = getActivity();

		lin_all = (LinearLayout) view.findViewById(R.id.lin_all);
		list_theme_abstract = (RecyclerView) view
				.findViewById(R.id.list_theme_abstract);
		// Lets RecyclerView skip re-measuring itself when adapter content changes.
		list_theme_abstract.setHasFixedSize(true);
		GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
		llm.setOrientation(GridLayoutManager.VERTICAL);
		// The offline dialog only warns: the grid is still filled from local data below, and the
		// dialog's button just dismisses it.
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
		list_theme_abstract.setLayoutManager(llm);
		dbHelper = new DBHelper(mContext);
		// Records come from local storage, so the grid fills even without a network.
		arrCardsItems = dbHelper.getThemeDetail(2);
		Log.e("size", arrCardsItems.size() + "");
		// One view type per record, parallel to arrCardsItems; for example 5 records give
		// {0,0,0,0,0}, and an empty result gives an empty array and an empty grid.
		int[] viewTypes = new int[arrCardsItems.size()];
		for (int i = 0; i < arrCardsItems.size(); i++) {
			viewTypes[i] = ITEM;
		}
		abstractListAdapter = new AbstractListAdapter(getActivity(),
				arrCardsItems, viewTypes);
		list_theme_abstract.setAdapter(abstractListAdapter);
		ItemClickSupport.addTo(list_theme_abstract).setOnItemClickListener(
				new ItemClickSupport.OnItemClickListener() {

					@Override
					public void onItemClicked(RecyclerView recyclerView,
							int position, View v) {

						next_position = position;
						final Theme_Detail_Item cardsItem = arrCardsItems
								.get(position);
						int down_card = cardsItem.getDownload_flag();
						// Wraps the tapped row's view so the download task can reach its
						// imgView_select image.
						final ThemeAllHolderView holder = new ThemeAllHolderView(
								v);
						// A flag of 0 takes the download path; any other value opens the theme
						// screen directly.
						if (down_card == 0) {
							if (isOnline()) {
								new UpdateCardCounters(
										String.valueOf(cardsItem.getTheme_id()))
										.execute();
								// The state is set on the shared record before the task is queued;
								// the adapter, list and position are passed so the task can
								// refresh that one row.
								cardsItem
										.setDownloadState(Theme_Detail_Item.DownloadState.QUEUED);
								DownloadAbstractTheme downloadCardTask = new DownloadAbstractTheme(
										mContext, cardsItem.getTheme_id() + "",
										cardsItem.getTheme_url(), cardsItem,
										holder.imgView_select,
										abstractListAdapter,
										list_theme_abstract, position);
								// The thread pool lets several theme downloads run side by side
								// instead of waiting on AsyncTask's default serial executor.
								downloadCardTask
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

							} else {
								// Offline tap on an undownloaded theme shows the same warning and
								// starts neither a download nor a counter post.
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
							// Taps on already downloaded themes are counted on the server as well.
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
							// category and select_tab tell ActivityChangeTheme which tab the theme
							// came from; here "abstract" and 2.
							intent.putExtra("category", "abstract");
							intent.putExtra("select_tab", 2);
							// CLEAR_TOP removes any activities above an existing
							// ActivityChangeTheme in the task instead of stacking another copy on
							// top.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

						}
					}
				});
		return view;
	}

	/**
	 * Returns true only when an active network exists and is connected or connecting; a null
	 * active network gives false. It goes through getActivity, so the fragment must be attached
	 * when it is called.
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
	 * Posts theme_id as a URL-encoded form field to the update script and logs the response body.
	 * The call blocks, so it runs only from UpdateCardCounters on a background thread. Network and
	 * protocol errors are swallowed, and the finally block shuts down the per-call client's
	 * connection manager on every exit.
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
	 * Same blocking post as updateCardCounter but to the single-count script; it is called right
	 * after it.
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
		 * Theme id as a decimal string, sent as the theme_id value by both posts.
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
			// The two posts run one after the other on one background thread; each catches its own
			// I/O errors, so a failed first post does not stop the second.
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
