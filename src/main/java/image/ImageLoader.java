/*
 * Loads images from URLs into ImageViews. loadImage answers from the in-memory LRU cache on the
 * calling thread when it can; otherwise it shows the loading bitmap and queues a LoadTask. The
 * task waits while work is paused, reads the disk cache file or downloads and stores the data,
 * decodes it down-sampled, and posts a ShowRunnable to the main thread. The wanted map ties each
 * view to its latest URL, so results for a reused view are dropped. Caches exist only after
 * addImageCache is called.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import model.HttpClient;
import quiz.AppUtils;

/**
 * 在后台下载网络图片并按给定尺寸采样后显示到ImageView，带内存缓存与磁盘缓存
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private static final int TIMEOUT = 10000;
	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;
	/**
	 * Static, so every loader instance shares the same three worker threads.
	 */
	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	// 每个ImageView当前应显示的地址，列表复用ImageView时旧的结果不再显示
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final Object pauseLock = new Object();
	private int imageWidth;
	private int imageHeight;
	private Bitmap loadingBitmap;
	private boolean fadeIn = true;
	/**
	 * Read by pool threads and the main thread without a lock, hence volatile; pauseWork below is
	 * only read and written under pauseLock.
	 */
	private volatile boolean exitTasksEarly = false;
	private boolean pauseWork = false;
	private BitmapCache memCache;
	private volatile File diskCacheDir;

	public ImageLoader(Context context, int width, int height) {
		this.context = context.getApplicationContext();
		setImageSize(width, height);
	}

	/** 打开缓存：内存缓存按比例占用堆内存，磁盘缓存放在config.diskCacheDir（缓存随本加载器存在） */
	public void addImageCache(FragmentManager fragmentManager, ImageCacheConfig.Builder config) {
		// The budget is in kilobytes to match BitmapCache.sizeOf. With a 64 MB heap and 0.1,
		// 67108864 * 0.1 / 1024 rounds to 6554. Taking the max with 1 avoids a zero size, which
		// LruCache rejects.
		int kb = Math.round(config.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
		memCache = new BitmapCache(Math.max(kb, 1));
		diskCacheDir = config.diskCacheDir;
	}

	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	public void setLoadingImage(int resId) {
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public void setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	/** 为true时后台任务尽快结束且不再显示结果（页面暂停时） */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		// Also wakes any paused tasks so they can see the exit flag and return instead of waiting.
		setPauseWork(false);
	}

	/** 为true时后台任务暂停（如列表滑动时） */
	public void setPauseWork(boolean pauseWork) {
		synchronized (pauseLock) {
			this.pauseWork = pauseWork;
			if (!pauseWork) {
				// Wakes every LoadTask blocked in run, and each one rechecks both flags in its
				// loop.
				pauseLock.notifyAll();
			}
		}
	}

	public void loadImage(Object data, ImageView imageView) {
		if (data == null) {
			return;
		}
		// The string form of data keys the memory cache, the disk file name and the wanted map.
		String url = String.valueOf(data);
		Bitmap bitmap = memCache == null ? null : memCache.get(url);
		synchronized (wanted) {
			// Recorded before both the cache hit and the queued load, so an older task still
			// running for this view sees a different URL and drops its result.
			wanted.put(imageView, url);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(loadingBitmap);
		// The loading image stays until the task's result is posted; if the fetch fails it stays
		// for good.
		EXECUTOR.execute(new LoadTask(url, imageView));
	}

	/** 清空内存缓存与磁盘缓存 */
	public void clearCache() {
		if (memCache != null) {
			memCache.evictAll();
		}
		// listFiles gives null when the directory does not exist, and diskCacheDir is null after
		// closeCache; either way nothing is deleted.
		File[] files = diskCacheDir == null ? null : diskCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** 磁盘缓存超过上限时删去最久未用的文件 */
	public void flushCache() {
		File[] files = diskCacheDir == null ? null : diskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		// Files are sorted oldest lastModified first, and fetch touches a file on every hit, so
		// the least recently used files go first. The loop stops once the total is at most 10 MB;
		// for example, with twelve 1 MB files the two oldest are deleted.
		Arrays.sort(files, new OldestFirst());
		for (int i = 0; i < files.length && total > DISK_CACHE_SIZE; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	/** 关闭磁盘缓存，之后的加载直接走网络 */
	public void closeCache() {
		flushCache();
		// Tasks copy diskCacheDir into a local once, so a task already past that point still
		// writes its file.
		diskCacheDir = null;
	}

	private boolean isWanted(ImageView view, String url) {
		synchronized (wanted) {
			// A null view means it was garbage collected. The lock is needed because WeakHashMap
			// is not thread-safe and loadImage writes to it on the main thread.
			return view != null && url.equals(wanted.get(view));
		}
	}

	private Bitmap fetch(String url) {
		try {
			// Read once so a concurrent closeCache cannot set it to null between the checks below.
			File dir = diskCacheDir;
			File file = dir == null ? null : new File(dir, AppUtils.md5(url));
			byte[] data;
			if (file != null && file.exists()) {
				// Touching the file marks it as recently used for flushCache's oldest-first order.
				file.setLastModified(System.currentTimeMillis());
				data = HttpClient.readAll(new FileInputStream(file));
			} else {
				data = download(url);
				// A reply other than 200 gives null, which is neither cached nor shown.
				if (data == null) {
					return null;
				}
				if (file != null) {
					dir.mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				}
			}
			return decodeSampled(data);
		} catch (Exception e) {
			// Any I/O or decode exception is logged and becomes null, just like a failed download.
			Log.e(TAG, "fetch " + url, e);
			return null;
		}
	}

	private byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return HttpClient.readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private Bitmap decodeSampled(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// If the width or height is 0 or less, the image is decoded at full size.
		if (imageWidth > 0 && imageHeight > 0) {
			// Doubles the sample while the halved image still covers both target sides. For
			// 1600x1200 and a 400x300 target, 2 gives 800x600, 4 gives 400x300, and 8 would give
			// 200x150, so sample ends at 4.
			while (options.outWidth / (sample * 2) >= imageWidth
					&& options.outHeight / (sample * 2) >= imageHeight) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	class LoadTask implements Runnable {
		private final String url;
		private final WeakReference<ImageView> viewRef;

		LoadTask(String url, ImageView view) {
			this.url = url;
			this.viewRef = new WeakReference<ImageView>(view);
		}

		@Override
		public void run() {
			synchronized (pauseLock) {
				// Loops so that a spurious wakeup or a new pause keeps the task waiting, while
				// exitTasksEarly ends the wait at once.
				while (pauseWork && !exitTasksEarly) {
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			// Checked after the pause so that tasks for views that were rebound or collected while
			// waiting skip the network.
			if (exitTasksEarly || !isWanted(viewRef.get(), url)) {
				return;
			}
			Bitmap bitmap = fetch(url);
			if (bitmap != null) {
				if (memCache != null) {
					// Cached even if the view no longer wants it, so a later loadImage for the
					// same URL is a cache hit.
					memCache.put(url, bitmap);
				}
				handler.post(new ShowRunnable(url, viewRef, bitmap));
			}
		}
	}

	class ShowRunnable implements Runnable {
		private final String url;
		private final WeakReference<ImageView> viewRef;
		private final Bitmap bitmap;

		ShowRunnable(String url, WeakReference<ImageView> viewRef, Bitmap bitmap) {
			this.url = url;
			this.viewRef = viewRef;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			ImageView view = viewRef.get();
			// Rechecked on the main thread because the view may have been bound to another URL
			// after the task checked.
			if (exitTasksEarly || !isWanted(view, url)) {
				return;
			}
			view.setImageBitmap(bitmap);
			// Starts fully transparent and fades to opaque over 200 ms.
			if (fadeIn) {
				view.setAlpha(0f);
				view.animate().alpha(1f).setDuration(200);
			}
		}
	}

	static class BitmapCache extends LruCache<String, Bitmap> {
		BitmapCache(int maxKb) {
			super(maxKb);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Size in kilobytes, with a minimum of 1 so tiny bitmaps still count against the
			// limit.
			return Math.max(bitmap.getByteCount() / 1024, 1);
		}
	}

	static class OldestFirst implements Comparator<File> {
		@Override
		public int compare(File a, File b) {
			return Long.compare(a.lastModified(), b.lastModified());
		}
	}
}
