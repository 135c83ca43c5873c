/*
 * Shows a shopping screen with an auto-switching ad banner, a BaoKuan ad list and a paged list of
 * brand events, each opening another activity when tapped. onViewCreated wires the views and
 * starts three loads: the BaoKuan list is fetched directly with HttpUtils, while banner ads and
 * event pages go through NetworkApi and come back into onDao and onComplete, told apart by
 * NETWORK_GET_AD or NETWORK_GET_FAD. Banner images load one at a time, and the shared counter
 * ADIndex posts message 1 to mHandler, which builds the gallery once all of them have returned.
 * Pulling down restarts the event list at page 1; pulling up fetches the next page, and an empty
 * page posts message 99.
 */
package com.pelreren.aishangmei.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelreren.aishangmei.activity.famousmeeting.FamousProductDetail;
import com.pelreren.aishangmei.activity.famousmeeting.FamousProductLis;
import com.pelreren.aishangmei.activity.today.TodayADActivity;
import com.pelreren.aishangmei.activity.today.TodaySaleDetailsActivity;
import com.pelreren.aishangmei.adapter.BaoKuanAdapter;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.ADclass;
import com.pelreren.aishangmei.beans.BaoKuan;
import com.pelreren.aishangmei.beans.FamousADModel;
import com.pelreren.aishangmei.beans.JsonToModel;
import com.pelreren.aishangmei.customviews.MyListView;
import com.pelreren.aishangmei.service.ImageLoaderListener;
import com.pelreren.aishangmei.service.NetworkApi;
import com.pelreren.aishangmei.service.NetworkListener;
import com.valrolor.android.widget.AdGallery;
import com.valrolor.android.widget.AdGalleryHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener and NetworkListener, so every NetworkApi reply for both
 * request ids returns to onDao, onError and onComplete.
 */
public class FamousFragment extends Fragment implements OnClickListener,
		OnRefreshListener2<ScrollView>, NetworkListener {

	private ListView listview;
	private FamousAdapter famousAdapter;
	private AdGallery mAdGallery;
	private AdGalleryHelper mGalleryHelper;
	private LinearLayout gallery;
	private int position = 0;
	private ADclass aDclass;
	/**
	 * Banner ads in response order; each image callback writes into this list by request index, so
	 * an entry must be added before its image load starts, as onDao does.
	 */
	private List<ADclass> aDclassGroup = new ArrayList<ADclass>();
	/**
	 * Holds every loaded page of events. Once setList has run, the adapter shares this same list
	 * object, so changes here are what the list shows.
	 */
	private List<FamousADModel> famousGroup = new ArrayList<FamousADModel>();
	private BitmapUtils bitmapUtils;
	private MyListView baoKuanListView;
	private BaoKuanAdapter baoKuanAdapter;
	private BaoKuan baoKuan;
	/**
	 * Passed by reference to BaoKuanAdapter, so rows appended here show up after
	 * notifyDataSetChanged.
	 */
	private List<BaoKuan> baoKuanList;
	private static final String Url_BAOKUAN = "http://www.shopapi.example/mapi.php?fun=getad&type=24";  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.famous_main_layout, container, false);
	}

	private RadioGroup radioGroup;
	private FamousADModel famousADModel;
	private AQuery aQuery;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gallery = (LinearLayout) view.findViewById(R.id.famous_ad_gallery);
		listview = (ListView) view.findViewById(R.id.famous_listview);
		famousAdapter = new FamousAdapter(getActivity());
		mPullView = (PullToRefreshScrollView) view
				.findViewById(R.id.today_pill_view);
		// BOTH enables pull-down, which reloads, and pull-up, which loads the next page.
		mPullView.setMode(Mode.BOTH);
		mPullView.setSoundEffectsEnabled(true);
		mPullView.setOnRefreshListener(this);
		// Must exist before initBaoKuanAdv runs below, because that method sends its request
		// through it.
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(getActivity());
		baoKuanListView = (MyListView) view.findViewById(R.id.baokuan_ListView);
		baoKuanList = new ArrayList<BaoKuan>();
		baoKuanAdapter = new BaoKuanAdapter(getActivity(), baoKuanList, bitmapUtils);
		baoKuanListView.setAdapter(baoKuanAdapter);
		baoKuanListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
					Intent i = new Intent();
					i.setClass(getActivity(), TodaySaleDetailsActivity.class);
					// The ad link is what the sale details screen receives as Group_id.
					i.putExtra("Group_id", baoKuanList.get(position).getAd_link());
					Log.e("getView", baoKuanList.get(position).getAd_code());
					getActivity().startActivity(i);
				
			}
		});
		// Runs only here; neither pull handler reloads the BaoKuan list.
		initBaoKuanAdv();
		aQuery = ((MyApplication) getActivity().getApplication()).getaQuery();
		listview.setAdapter(famousAdapter);
		mGalleryHelper = new AdGalleryHelper(getActivity(), 5000);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows come from famousAdapter.list, which is famousGroup once the first page has
				// arrived.
				int ID = famousAdapter.list.get(position).getId();
				String title = famousAdapter.list.get(position).getTitle();
				Intent intent = new Intent();
				intent.setClass(getActivity(), FamousProductLis.class);
				// The numeric id is sent as a String extra, not an int.
				intent.putExtra("id", "" + ID);
				intent.putExtra("title", title);
				intent.putExtra("Begin_time",famousAdapter.list.get(position).getBegin_time() );
				intent.putExtra("End_time", famousAdapter.list.get(position).getEnd_time());
				getActivity().startActivity(intent);
			}
		});
		// Initial loads run only when an active network exists; otherwise the screen stays empty
		// until the user pulls.
		if (getNetworkInfo() != null && getNetworkInfo().isAvailable()) {
			NetworkApi.getAdvertisement(NETWORK_GET_AD, 14, this);
			NetworkApi.getFamousCloths(pageNo, this, NETWORK_GET_FAD);
		}
	}
	
	private HttpUtils httpUtils;
	/**
	 * Expects JSON with a status object holding code and msg, plus a val array. When code is 1,
	 * each val entry becomes a BaoKuan appended to baoKuanList; any other code passes msg to
	 * onFailure, which only ends the refresh. A JSONException is printed and the load is dropped.
	 */
	private void initBaoKuanAdv() {
		 
		httpUtils.send(HttpRequest.HttpMethod.GET,
				Url_BAOKUAN,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Ends the refresh indicator even though no pull gesture started this
						// request.
						mPullView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mPullView.onRefreshComplete();
						String result = responseInfo.result;
						JSONObject adObject;
						JSONObject status;
						JSONArray adArray;
						try {
							adObject = new JSONObject(result);
							status = adObject.getJSONObject("status");
							 
							if(status.getInt("code") == 1){
								adArray = adObject.getJSONArray("val");
								for (int i = 0; i < adArray.length(); i++) {
									JSONObject object = adArray.getJSONObject(i);
									baoKuan = new BaoKuan();
									baoKuan.setAd_name(object.getString("ad_name"));
									baoKuan.setAd_code(object.getString("ad_code"));
									baoKuan.setAd_link(object.getString("ad_link"));
									baoKuan.setStart_time(object.getString("start_time"));
									baoKuan.setEnd_time(object.getString("end_time"));
									// The list is not cleared first, so a later successful call
									// adds to the rows already there.
									baoKuanList.add(baoKuan);
								}
								baoKuanAdapter.setmBaoKuans(baoKuanList);
								baoKuanAdapter.notifyDataSetChanged();	 
							}else{
								String msg = status.getString("msg");
								onFailure(new HttpException(), msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onError(int id, int code, String msg) {
		// Failures for either request id show the message and stop the refresh indicator.
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		mPullView.onRefreshComplete();
	}

	@Override
	public void onDao(int id, JSONObject data) {
		// For example, if page 3 returns ten events, they are appended after pages 1 and 2. An
		// empty page leaves the list unchanged, keeps the raised pageNo and posts 99 for the done
		// toast.
		if (id == NETWORK_GET_FAD) {
			if (JsonToModel.getFamousAD(data).size() > 0) {
				famousGroup.addAll(JsonToModel.getFamousAD(data));
			} else {
				mHandler.sendEmptyMessage(99);
			}
			// Only points the adapter at famousGroup; the list is redrawn later, in onComplete.
			famousAdapter.setList(famousGroup);
		}
		if (id == NETWORK_GET_AD) {

			if (data != null) {
				try {
					// Final so the image callbacks can compare their counter with its length.
					final JSONArray groupJsonArray = data.getJSONArray("val");
					for (int i = 0; i < groupJsonArray.length(); i++) {
						JSONObject groupJson = groupJsonArray.getJSONObject(i);
						aDclass = new ADclass(groupJson.getString("ad_name"),
								groupJson.getString("ad_link"),
								groupJson.getString("ad_code"),
								groupJson.getString("end_time"));
						aDclassGroup.add(aDclass);
						// The loop index doubles as the callback id, which is used as the position
						// in aDclassGroup. This lines up only when aDclassGroup was empty before
						// this response, since ids start at 0.
						NetworkApi.getBitmap(i, aDclass.getAd_code(),
								new ImageLoaderListener() {

									@Override
									public void onImageLoadComplete(int id,
											Bitmap imageBitmap, String imageUrl) {
										// A null bitmap leaves that ad without an image, but it
										// still counts toward the total below.
										if (imageBitmap != null)
											aDclassGroup.get(id).setmBitmap(
													imageBitmap);
										// show the gallery once every ad image request has finished
										ADIndex++;
										// For example, with four ads, the fourth finished callback
										// brings ADIndex to 4 and posts message 1.
										if (ADIndex == groupJsonArray.length()) {
											mHandler.sendEmptyMessage(1);

										}
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private PullToRefreshScrollView mPullView;

	@Override
	public void onComplete(int id) {
		// Only event-page requests redraw the list and stop the refresh; a finished banner request
		// does nothing here.
		if (id == NETWORK_GET_FAD) {
			famousAdapter.notifyDataSetChanged();
			mPullView.onRefreshComplete();
		}
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ScrollView> refreshView) {
		// Banner ads are fetched again only if none were loaded, so a filled banner is kept across
		// pulls.
		if(aDclassGroup.size() == 0){
			NetworkApi.getAdvertisement(NETWORK_GET_AD, 14, this);
		}
		// The adapter holds this same list object after setList, so clearing it also empties the
		// adapter's rows, and the list is told; paging restarts at page 1.
		famousGroup.clear();
		famousAdapter.notifyDataSetChanged();
		pageNo = 1;
		NetworkApi.getFamousCloths(pageNo, this, NETWORK_GET_FAD);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// After pages 1 and 2 are shown, a pull-up asks for page 3, and onDao appends the result.
		pageNo++;
		NetworkApi.getFamousCloths(pageNo, this, NETWORK_GET_FAD);
	}

	/**
	 * Returns null when no network is active, which is why callers check for null before
	 * isAvailable.
	 */
	NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * Starts with its own empty list until setList swaps in famousGroup. Click handlers read rows
	 * by position, so the constant item id is not used for lookups.
	 */
	class FamousAdapter extends BaseAdapter {

		public List<FamousADModel> list = new ArrayList<FamousADModel>();
		private LayoutInflater inflater;

		public FamousAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		public void setList(List<FamousADModel> l) {
			list = l;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The first use of a row inflates it and caches its child views in a tag; recycled
			// rows reuse that tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.famous_item, parent,
						false);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Uses the application's shared AQuery, fetched in onViewCreated before this adapter
			// is attached to the list.
			aQuery.id(holder.img).image(list.get(position).getAppimg(), true,
					true, 300, 0);
			holder.title.setText(list.get(position).getTitle());
			// Shows the begin and end of the event as month and day, joined by a dash.
			holder.time.setText(TimeStamp2Date(list.get(position)
					.getBegin_time(), "MM月dd日")
					+ "-"
					+ TimeStamp2Date(list.get(position).getEnd_time(),
							"MM月dd日"));
			return convertView;
		}

		public String TimeStamp2Date(String timestampString, String dateformat) {
			// Timestamps arrive as seconds in strings; for example, "1000" becomes 1000000
			// milliseconds. A non-numeric string makes Long.parseLong throw NumberFormatException,
			// which is not caught here. Formatting uses the default locale and time zone.
			Long timestamp = Long.parseLong(timestampString) * 1000;
			return new SimpleDateFormat(dateformat).format(new Date(
					timestamp));
		}

		class ViewHolder {
			public ImageView img;
			public TextView title;
			public TextView discount;
			public TextView time;
		}
	}

	/**
	 * Counts finished banner image loads across all the image callbacks.
	 */
	private int ADIndex = 0;
	private static final int NETWORK_GET_AD = 1;
	private static final int NETWORK_GET_FAD = 2;
	private int pageNo = 1;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment. Network
	 * callbacks post messages 1 and 99 here, so the gallery and toast work runs on that thread.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (aDclassGroup != null && aDclassGroup.size() > 0) {
					mGalleryHelper.setaDclassGroup(aDclassGroup);
					 // Each message 1 adds one more gallery layout to the container.
					 gallery.addView(mGalleryHelper.getLayout());
					mAdGallery = mGalleryHelper.getAdGallery();
					mAdGallery.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent i = new Intent();
							i.setClass(getActivity(),
									FamousProductDetail.class);
							// Taking the position modulo the ad count maps the gallery position to
							// an ad; with 3 ads, position 7 picks index 1.
							i.putExtra("good_id", aDclassGroup.get(position
									% aDclassGroup.size()).getAd_link());
							i.putExtra("End_time", aDclassGroup.get(position
									% aDclassGroup.size()).getEnd_time());
							getActivity().startActivityForResult(i, 0);
							// Auto scrolling stops when the user leaves for the detail screen.
							mAdGallery.stopAutoScroll();
						}
					});
					mGalleryHelper.startAutoSwitch();
				}
				break;
			case 99:
				Toast.makeText(getActivity(), "已全部加载", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds the banner with a new AdGalleryHelper from the current aDclassGroup. A tap here
	 * opens TodayADActivity with the ad's link and name, whereas the handler-built banner opens
	 * FamousProductDetail.
	 */
	public void ADAutoSwitch() {
		// Removes the old layout before the helper is replaced, so the container does not end up
		// holding two banners.
		gallery.removeView(mGalleryHelper.getLayout());
		if (mGalleryHelper != null) {
			mGalleryHelper = null;
			mGalleryHelper = new AdGalleryHelper(getActivity(), 3000);
		}
		mGalleryHelper.setaDclassGroup(aDclassGroup);
		gallery.addView(mGalleryHelper.getLayout());
		mAdGallery = mGalleryHelper.getAdGallery();
		mAdGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				i.setClass(getActivity(), TodayADActivity.class);
				i.putExtra(
						"AD_url",
						aDclassGroup.get(position % aDclassGroup.size())
								.getAd_link());
				i.putExtra(
						"AD_name",
						aDclassGroup.get(position % aDclassGroup.size())
								.getAd_name());
				getActivity().startActivityForResult(i, 0);
				mAdGallery.stopAutoScroll();
			}
		});
		mGalleryHelper.startAutoSwitch();
	}

}
