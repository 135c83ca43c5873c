/*
 * Runs app requests and image loads through NetworkThread.execute and hands every result to
 * listeners through one static Handler. request wraps the parameters in a NetworkTask. The task
 * picks an upload or a JSON call, reads status.code from the reply and posts a complete or error
 * message. Image loaders check a memory cache, then a file cache, then the network, and post
 * ImageLoaderComplete. The context and both caches are static and set by initHttpManger.
 */
package com.pelreren.aishangmei.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHttp {

	private static final boolean DEBUG = true;

	/**
	 * Value of status.code that marks success; any other value becomes an error callback with the
	 * server's own code and msg.
	 */
	private static final int SUCCESS = 1;
	/**
	 * Starting message of each task. handleMessage has no case for it, so a run that reaches no
	 * catch that replaces it produces no callback.
	 */
	private static final int Error = 3852;
	private static final int ImageLoaderComplete = 3853;

	private static final int ErrorNotifyUI = 3854;
	private static final int CompleteNotifyUI = 3855;
	/**
	 * A non-empty value under this key sends the request through NetworkImage instead of
	 * NetworkJsonData.
	 */
	private static final String FileKey = "Filedata";

	private static Context mContext;

	private static ImageFileCache mFileCache;

	private static ImageMemoryCache mMemoryCache;

	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that first
	 * initializes this class. Every onError, onComplete and image callback runs there.
	 */
	private static Handler sHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ImageLoaderComplete: {
				if (msg.obj instanceof ImageLoaderTask) {
					ImageLoaderTask task = (ImageLoaderTask) msg.obj;
					// A load that came with an ImageView must carry an ImageViewLoaderListener, or
					// this cast throws; a load without a view gets the plain callback.
					if (task.imageview != null) {
						ImageViewLoaderListener listener = (ImageViewLoaderListener) task.listener;
						listener.onImageLoadComplete(task.id, task.bitmap, task.imageview, task.imageUrl);
					} else {
						task.listener.onImageLoadComplete(task.id, task.bitmap, task.imageUrl);
					}
				}
				break;
			}
			case ErrorNotifyUI: {
				if (msg.obj instanceof NetworkTask) {
					NetworkTask task = (NetworkTask) msg.obj;
					if (DEBUG) {
						Log.e("Network-Dedug", "code : " + task.code + " msg : " + task.msg);
					}
					task.listener.onError(task.id, task.code, task.msg);
				}
				break;
			}
			case CompleteNotifyUI: {
				if (msg.obj instanceof NetworkTask) {
					NetworkTask task = (NetworkTask) msg.obj;
					task.listener.onComplete(task.id);
				}
			}
			}
		}
	};

	/**
	 * Must run before getBitmap, getZoomBitmap and setBitmap, which use the caches with no null
	 * check. Until a context is set, request skips its connectivity check.
	 */
	public static final void initHttpManger(Context context) {
		mContext = context;
		mMemoryCache = new ImageMemoryCache(mContext);
		mFileCache = new ImageFileCache(mContext);
	}

	/**
	 * A memory-cache hit returns the bitmap at once and the listener is not called. On a miss the
	 * method returns null and a NetworkThread task tries the file cache, then a download. A file
	 * hit is copied into memory; a download is stored in both caches. The listener is called only
	 * when a bitmap was found, so a failed download gives no callback.
	 */
	public static Bitmap getBitmap(final int id, final String url, final ImageLoaderListener listener) {
		final ImageLoaderTask task = new ImageLoaderTask(id, url, listener);
		task.bitmap = mMemoryCache.getBitmap(task.imageUrl);
		if (task.bitmap != null) {
			return task.bitmap;
		} else {
			NetworkThread.execute(new Runnable() {
				@Override
				public void run() {
					task.bitmap = mFileCache.getBitmap(task.imageUrl);
					if (task.bitmap == null) {
						task.bitmap = ImageFromUrl.downloadBitmap(task.imageUrl);
						if (task.bitmap != null) {
							mFileCache.saveBitmap(task.imageUrl, task.bitmap);
							mMemoryCache.addBitmapToCache(task.imageUrl, task.bitmap);
						}
					} else {
						mMemoryCache.addBitmapToCache(task.imageUrl, task.bitmap);
					}
					if (task.bitmap != null) {
						sHander.sendMessage(sHander.obtainMessage(ImageLoaderComplete, task));
					}
				}
			});
		}
		return null;
	}

	/**
	 * Same cache order as getBitmap, but a download is scaled to width by high. Both caches are
	 * keyed by URL alone, so a stored bitmap is returned for that URL whatever size is asked.
	 */
	public static Bitmap getZoomBitmap(final int id, final String url, final int width, final int high, final ImageLoaderListener listener) {
		final ImageLoaderTask task = new ImageLoaderTask(id, url, width, high, listener);
		task.bitmap = mMemoryCache.getBitmap(task.imageUrl);
		if (task.bitmap != null) {
			return task.bitmap;
		} else {
			NetworkThread.execute(new Runnable() {
				@Override
				public void run() {
					task.bitmap = mFileCache.getBitmap(task.imageUrl);
					if (task.bitmap == null) {
						task.bitmap = ImageFromUrl.downloadZoomBitmap(task.imageUrl, task.width, task.high);
						if (task.bitmap != null) {
							mFileCache.saveBitmap(task.imageUrl, task.bitmap);
							mMemoryCache.addBitmapToCache(task.imageUrl, task.bitmap);
						}
					} else {
						mMemoryCache.addBitmapToCache(task.imageUrl, task.bitmap);
					}
					if (task.bitmap != null) {
						sHander.sendMessage(sHander.obtainMessage(ImageLoaderComplete, task));
					}
				}
			});
		}
		return null;
	}

	/**
	 * Stores a bitmap the caller already holds in both caches; a null url or bitmap is dropped.
	 */
	public static void setBitmap(final String url, final Bitmap bitmap) {
		NetworkThread.execute(new Runnable() {
			@Override
			public void run() {
				if (url != null && bitmap != null) {
					mFileCache.saveBitmap(url, bitmap);
					mMemoryCache.addBitmapToCache(url, bitmap);
				}
			}
		});
	}

	/**
	 * Always downloads and neither reads nor fills a cache; a null or empty url is ignored and
	 * gives no callback.
	 */
	public static void getBitmapFromNetwork(final int id, final String url, final ImageLoaderListener listener) {
		if (!TextUtils.isEmpty(url)) {
			final ImageLoaderTask task = new ImageLoaderTask(id, url, listener);
			NetworkThread.execute(new Runnable() {
				@Override
				public void run() {
					task.bitmap = ImageFromUrl.downloadBitmap(task.imageUrl);
					if (task.bitmap != null) {
						sHander.sendMessage(sHander.obtainMessage(ImageLoaderComplete, task));
					}
				}
			});
		}
	}

	public static void getBitmapFromNetwork(final int id, final String url, final ImageView imageview, final ImageLoaderListener listener) {
		if (!TextUtils.isEmpty(url)) {
			final ImageLoaderTask task = new ImageLoaderTask(id, url, imageview, listener);
			NetworkThread.execute(new Runnable() {
				@Override
				public void run() {
					task.bitmap = ImageFromUrl.downloadBitmap(task.imageUrl);
					if (task.bitmap != null) {
						sHander.sendMessage(sHander.obtainMessage(ImageLoaderComplete, task));
					}
				}
			});
		}
	}

	/**
	 * When a context is set and no connection is found, code 10000 is posted straight to the
	 * handler and the task never runs. Otherwise the task goes to NetworkThread.
	 */
	public static final synchronized void request(String url, NetworkParameters params, String httpMethod, NetworkListener listener, int id) {
		NetworkTask task = new NetworkTask(id, url, params, httpMethod, listener);
		if (mContext != null && !checkNet(mContext)) {
			task.code = 10000;
			task.msg = "网络连接错误，请检查你的网络";
			sHander.sendMessage(sHander.obtainMessage(ErrorNotifyUI, task));
		} else {
			if (DEBUG) {
				// keep the password out of the log
				NetworkParameters logged = new NetworkParameters();
				// The copy is what gets logged, so removing the password leaves the map the task
				// sends unchanged.
				logged.putAll(params);
				logged.remove("password");
				Log.e("Network-Dedug", "network  params : " + logged.toString());
			}
			NetworkThread.execute(task);
		}
	}

	public static final synchronized void cancelAll() {
		NetworkThread.cancelAll();
	}

	/**
	 * Returns true only for an active network that is available and in the CONNECTED state. A
	 * missing service, no active network or any exception returns false.
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager connectivity = null;
		try {
			connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null) {
					if (info.isAvailable() == true) {
						if (info.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Holds one image request between the loading thread and the handler: run fills bitmap, and
	 * the handler reads it with the id, URL and optional view. width and high are set only by
	 * getZoomBitmap.
	 */
	private static class ImageLoaderTask {
		private final int id;
		private final String imageUrl;
		private final ImageLoaderListener listener;
		private Bitmap bitmap;
		private ImageView imageview;
		private int width;
		private int high;

		public ImageLoaderTask(int id, String imageUrl, ImageLoaderListener listener) {
			this.id = id;
			this.imageUrl = imageUrl;
			this.listener = listener;
		}

		public ImageLoaderTask(int id, String imageUrl, int width, int high, ImageLoaderListener listener) {
			this.id = id;
			this.imageUrl = imageUrl;
			this.width = width;
			this.high = high;
			this.listener = listener;
		}

		public ImageLoaderTask(int id, String imageUrl, ImageView imageview, ImageLoaderListener listener) {
			this.id = id;
			this.imageUrl = imageUrl;
			this.listener = listener;
			this.imageview = imageview;
		}
	}

	private static class NetworkTask implements Runnable {
		private final int id;
		private final String url;
		private String httpMethod;
		private final NetworkParameters params;
		private final NetworkListener listener;

		private String msg;
		private int code;

		public NetworkTask(int id, String url, NetworkParameters params, String httpMethod, NetworkListener listener) {
			this.id = id;
			this.url = url;
			Log.e("", "url : " + url);
			this.params = params;
			this.httpMethod = httpMethod;
			this.listener = listener;
		}

		@Override
		public void run() {
			Message message = sHander.obtainMessage(Error, this);

			try {
				AbsNetwork data = null;
				// a file path under FileKey turns the request into an image upload
				String img = params.get(FileKey);
				if (!TextUtils.isEmpty(img)) {
					// The path is removed from the map, which is the caller's own, before that map
					// is passed to NetworkImage.
					params.remove(FileKey);
					data = new NetworkImage(url, params, img);
				} else {
					data = new NetworkJsonData(url, params, httpMethod);
				}
				String result = data.request();
				if (DEBUG) {
					Log.e("Network-Dedug", "network result : " + result);
				}
				// A reply that is not JSON, or that lacks a status object or an integer code,
				// throws JSONException and becomes error 10001.
				JSONObject json = new JSONObject(result);

				JSONObject status = json.getJSONObject("status");
				int code = status.getInt("code");

				if (code == SUCCESS) {
					// onDao receives the whole reply, status included. It runs directly on the
					// thread running this task, before the completion message is queued, so
					// onComplete always comes after it.
					listener.onDao(id, json);
					message = sHander.obtainMessage(CompleteNotifyUI, this);
				} else {
					this.code = status.getInt("code");
					this.msg = status.getString("msg");
					message = sHander.obtainMessage(ErrorNotifyUI, this);
				}
			} catch (NetworkException e) {
				// Every transport failure maps to 10000, whatever status code the exception
				// carries.
				this.code = 10000;
				this.msg = "网络连接错误";
				message = sHander.obtainMessage(ErrorNotifyUI, this);
			} catch (JSONException e) {
				this.code = 10001;
				this.msg = "json解析出错";
				message = sHander.obtainMessage(ErrorNotifyUI, this);
			} finally {
				sHander.sendMessage(message);
			}
		}
	}
}
