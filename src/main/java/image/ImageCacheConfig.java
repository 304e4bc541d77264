/*
 * Holds the two settings read by ImageLoader.addImageCache: a disk cache directory under the app
 * cache directory, and the share of maximum heap for the memory cache, defaulting to 0.1.
 */
package image;

import android.content.Context;

import java.io.File;

/**
 * 图片缓存的设置：磁盘缓存目录与内存缓存占堆的比例
 */
public class ImageCacheConfig {

	public static class Builder {
		public File diskCacheDir;
		float memCacheSizePercent = 0.1f;

		/** 磁盘缓存放在 <应用缓存目录>/<name> */
		public Builder(Context context, String name) {
			diskCacheDir = new File(context.getCacheDir(), name);
		}

		/** 内存缓存占最大堆内存的比例 */
		public void setMemCacheSizePercent(float percent) {
			memCacheSizePercent = percent;
		}
	}
}
