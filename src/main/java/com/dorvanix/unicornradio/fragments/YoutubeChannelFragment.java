/*
 * Loads the videos of a configured channel from the YouTube Data API search endpoint into a
 * swipe-refreshable list, and opens a detail fragment when a row is tapped. initViews builds the
 * list and adapter and starts the first YouTubeChannelAsyncTask. Pulling from the top clears the
 * shared youtubeItems list and nextPageToken and refetches. Pulling from the bottom fetches the
 * next page while a token remains. Each task fetches and parses one page in the background into
 * its own pageItems, and only onPostExecute appends them to youtubeItems, the same list the
 * adapter reads.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppConfiguration;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeChannelFragment extends Fragment implements AdapterView.OnItemClickListener {
	SwipyRefreshLayout swipeRefreshLayout;
	ListView youtubeListView;
	YouTubeChannelAdapter youTubeAdapter;
	/**
	 * Backing list shared with the adapter; it is changed only on the main thread, cleared by a
	 * top refresh and extended in onPostExecute.
	 */
	ArrayList<YoutubeItem> youtubeItems = new ArrayList<>();
	private AlertHelper progressBar;
	/**
	 * Continuation token from the last parsed response, where null or empty means no further page.
	 * It is written by parseYoutubeJSON on the background thread and read when building the next
	 * URL and by the bottom-pull handler.
	 */
	String nextPageToken;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.youtube_channel, container, false);
		initViews(rootView);
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (Desing.isTabletDevice())
			return;
		menu.getItem(0).setVisible(false);
		menu.getItem(1).setVisible(false);
		menu.getItem(2).setVisible(false);
		menu.getItem(0).setEnabled(false);
		menu.getItem(1).setEnabled(false);
		menu.getItem(2).setEnabled(false);
		menu.getItem(3).setVisible(true);
	}

	/**
	 * The dialog is created only when none exists, so overlapping tasks share one dialog; it
	 * returns without showing anything when the fragment has no activity.
	 */
	private void showLoading() {
		if (progressBar == null) {
			if (getActivity() == null) {
				return;
			}
			(progressBar = new AlertHelper(getActivity(), AlertHelper.PROGRESS_TYPE)).
					getProgressHelper().setBarColor(
							Color.parseColor("#A5DC86"));
			progressBar
					.setTitleText("Youtube channel videos");
			progressBar.setContentText("Loading...");
			progressBar.setFontStyle(FontHelper.getRegularType());
			progressBar.setCancelable(true);

			progressBar.show();
		}

	}

	private void hideLoading() {

		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
			// Clearing the field lets the next showLoading build a fresh dialog.
			progressBar = null;
		}
	}

	/**
	 * The adapter is set before the first fetch starts, because the task's onPostExecute notifies
	 * it.
	 */
	public void initViews(View rootView) {
		swipeRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipeRefreshLatout);
		youtubeListView = (ListView) rootView.findViewById(R.id.refershListView);

		youTubeAdapter = new YouTubeChannelAdapter();
		youtubeListView.setAdapter(youTubeAdapter);

		Drawable d;
		if (Desing.isLightMode())
			d = ResourcesCompat.getDrawable(getResources(), R.mipmap.light_devider, null);
		else
			d = ResourcesCompat.getDrawable(getResources(), R.mipmap.dark_devider, null);

		youtubeListView.setDivider(d);
		youtubeListView.setOnItemClickListener(this);

		// The design background colour is applied only on phones.
		if (!Desing.isTabletDevice())
			rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));

		// BOTH enables a top pull (reload) and a bottom pull (load more); onRefreshListener tells
		// them apart by direction.
		swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

		new YouTubeChannelAsyncTask().execute();
	}

	SwipyRefreshLayout.OnRefreshListener onRefreshListener = new SwipyRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
			if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
				// A non-empty token means another page exists. Scrolling is turned off while it
				// loads and turned back on in onPostExecute.
				if (nextPageToken != null && nextPageToken.length() > 0) {
					youtubeListView.setScrollContainer(false);
					new YouTubeChannelAsyncTask().execute();
				} else {
					youtubeListView.setScrollContainer(true);
					swipeRefreshLayout.setRefreshing(false);
					Toast.makeText(getActivity(), "No more videos", Toast.LENGTH_SHORT).show();
				}
			} else {
				// The list and token are cleared before the task runs, so it requests the first
				// page instead of continuing from the old token.
				youtubeItems.clear();
				nextPageToken = null;
				youTubeAdapter.notifyDataSetChanged();
				youtubeListView.setScrollContainer(false);
				new YouTubeChannelAsyncTask().execute();
			}
		}
	};

	/**
	 * Runs after every task, so this dialog appears whenever the list is still empty: a failed
	 * fetch, a missing channel ID, or a channel with no videos.
	 */
	private void noDataCheck() {
		if (youTubeAdapter.getCount() == 0 && getActivity() != null) {
			new AlertHelper(getActivity())
					.setTitleText(getString(R.string.Youtube))
					.setContentText(String.format(getString(R.string.no_youtube), getString(R.string.app_name)))
					.setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType())
					.show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		YoutubeItem youTube = (YoutubeItem) youTubeAdapter.getItem(position);
		String youtubeStr = youTube.getJSONYoutube();
		// getJSONYoutube returns null only when building the JSON fails; the tap is then ignored.
		if (youtubeStr == null)
			return;

		Fragment fullYouTubeFragment = new FullYouTubeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("json", youtubeStr);
		fullYouTubeFragment.setArguments(bundle);

		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// Tablets replace the current fragment, while phones add the detail on top. Both push onto
		// "MENU_STACK" so Back returns to this list.
		if (Desing.isTabletDevice()) {
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
					R.anim.slide_in_right, R.anim.slide_out_right)
					.replace(R.id.mainFrameLayout, fullYouTubeFragment,
							FullYouTubeFragment.class.getSimpleName())
					.addToBackStack("MENU_STACK").commit();
		} else {
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
					R.anim.slide_in_right, R.anim.slide_out_right)
					.add(R.id.mainFrameLayout, fullYouTubeFragment,
					FullYouTubeFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();

		}
	}

	class YouTubeChannelAdapter extends BaseAdapter {
		/**
		 * The theme is read once when the adapter is built, so rows keep these colours until a new
		 * adapter is created.
		 */
		boolean isLight;

		YouTubeChannelAdapter() {
			isLight = Desing.isLightMode();
		}

		@Override
		public int getCount() {
			return youtubeItems.size();
		}

		@Override
		public Object getItem(int i) {
			return youtubeItems.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// A recycled row brings its ViewHolder through the tag, and a new row is inflated
			// otherwise. Fonts, text, thumbnail and colours are set on every call because a
			// recycled row still shows its previous item.
			View row = null;
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) AppController.getInstance()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.youtube_row, viewGroup, false);
				holder.descriptionTextView = (TextView) row.findViewById(R.id.youTubeDescriptionTextView);
				holder.titleTextView = (TextView) row.findViewById(R.id.youYubeTitleTextView);
				holder.youTubeImageView = (NetworkImageView) row.findViewById(R.id.youYubeRowThumbnailView);
				row.setTag(holder);
			} else {
				row = view;
				holder = (ViewHolder) row.getTag();
			}
			FontHelper.applyRegularFontOnTextView(holder.titleTextView);
			FontHelper.applyRegularFontOnTextView(holder.descriptionTextView);
			YoutubeItem thisYoutube = youtubeItems.get(position);
			holder.titleTextView.setText(thisYoutube.title);
			holder.descriptionTextView.setText(thisYoutube.description);
			holder.youTubeImageView.setImageUrl(thisYoutube.thumbnailURL, AppController.getInstance().getImageLoader());

			if (isLight) {
				holder.titleTextView.setTextColor(Color.BLACK);
				holder.descriptionTextView.setTextColor(Color.BLACK);
			} else {
				holder.titleTextView.setTextColor(Color.WHITE);
				holder.descriptionTextView.setTextColor(Color.WHITE);
			}
			return row;
		}
	}

	public static class ViewHolder {
		TextView titleTextView;
		NetworkImageView youTubeImageView;
		TextView descriptionTextView;

	}

	/**
	 * One video from a search result item; every field starts as an empty string.
	 */
	class YoutubeItem {
		String title = "";
		String description = "";
		String thumbnailURL = "";
		String videoID = "";

		/**
		 * Reads the snippet title, description and medium thumbnail URL, then id.videoId. If a key
		 * is missing, parsing stops there: earlier fields keep their values and the rest stay "".
		 */
		YoutubeItem(JSONObject jsonObject) {
			try {
				JSONObject snippet = jsonObject.getJSONObject("snippet");
				title = snippet.getString("title");
				description = snippet.getString("description");
				thumbnailURL = snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
				videoID = jsonObject.getJSONObject("id").getString("videoId");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Packs the item into the JSON string passed to FullYouTubeFragment as its "json"
		 * argument. The video ID goes under "youtube-url" and the start time is fixed at "0".
		 */
		String getJSONYoutube() {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("youtube-title", title);
				jsonObject.put("youtube-desc", description);
				jsonObject.put("youtube-url", videoID);
				jsonObject.put("youtube_start_time", "0");
				return jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private class YouTubeChannelAsyncTask extends AsyncTask<Void, Void, Boolean> {

		String jsonYoutubeVideos;
		/**
		 * Collected per task so that background parsing never touches the shared youtubeItems
		 * list.
		 */
		ArrayList<YoutubeItem> pageItems = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			// The channel ID comes from the stored app setup. Without it the task returns false
			// before any network call.
			String channel_ID = null;
			JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
			if (jsonObject != null && jsonObject.has("youtube_channel_id")) {
				try {
					channel_ID = jsonObject.getString("youtube_channel_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (channel_ID == null)
				return false;

			// Requests snippets newest first, 20 per page. The key falls back to "" when the
			// configuration or its key is absent.
			String apiUrl = "https://www.googleapis.com/youtube/v3/search?order=date&part=snippet&channelId=%s&maxResults=%s&key=%s";
			AppConfiguration current = CommonCode.getInstance().appConfiguration;
			String url = String.format(apiUrl, channel_ID, "20",
					(current != null && current.YoutubeDeveloperKeyChannel != null) ? current.YoutubeDeveloperKeyChannel : "");
			// Adds the pending token only for load-more requests; a top refresh has already
			// cleared it.
			if (nextPageToken != null && nextPageToken.length() > 0) {
				url = url + "&pageToken=" + nextPageToken;
			}
			jsonYoutubeVideos = ServerUtilities.getJsonParsing(url);
			// Any non-null response counts as success. A body that fails to parse only logs the
			// error, leaving pageItems empty while the task still returns true.
			if (jsonYoutubeVideos != null) {
				parseYoutubeJSON(jsonYoutubeVideos);
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideLoading();
			// Items are appended only on success, but scrolling and the refresh spinner are always
			// restored.
			if (result) {
				youtubeItems.addAll(pageItems);
				youTubeAdapter.notifyDataSetChanged();
			}
			youtubeListView.setScrollContainer(true);
			swipeRefreshLayout.setRefreshing(false);
			noDataCheck();
		}

		private void parseYoutubeJSON(String json) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				// The token is reset before reading, so a last page without "nextPageToken" ends
				// pagination and the next bottom pull shows "No more videos".
				nextPageToken = null;
				if (jsonObject.has("nextPageToken")) {
					nextPageToken = jsonObject.getString("nextPageToken");
				}
				if (jsonObject.has("items")) {
					JSONArray jsonArray = jsonObject.getJSONArray("items");
					YoutubeItem youTube;
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject.has("id")) {
							JSONObject idJsonObject = jsonObject.getJSONObject("id");
							// Keeps only entries whose id.kind contains "video" and skips other
							// result kinds. For example, a page of 20 entries with 2 non-video
							// entries appends 18 rows.
							if (idJsonObject.has("kind") && idJsonObject.getString("kind").contains("video")) {
								youTube = new YoutubeItem(jsonObject);
								pageItems.add(youTube);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
