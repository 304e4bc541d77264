/*
 * Reads, writes and deletes image files by full path. None of the methods throws, so a failure
 * shows up only as a null Bitmap, a logged error or a file left in place.
 */
package quiz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片文件的读取、保存与删除
 */
public class ImageUtil {
	/** 外部存储根目录 */
	public static String baseDir = Environment.getExternalStorageDirectory().getPath();

	/** 按采样率读取图片文件，读不出时返回null */
	public static Bitmap decodeFile(String path, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize shrinks each dimension by that factor, so 4 turns a 400x300 file into
		// 100x75; 1 or less keeps full size.
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 以JPEG保存图片，必要时创建目录 */
	public static void saveBitmap(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e("ImageUtil", "saveBitmap " + path, e);
		}
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
