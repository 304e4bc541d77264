/*
 * Runs an in-app upgrade. After setUpdateInfo supplies the package URL and text, startUpdate shows
 * the text, and confirming opens a progress dialog and starts a download thread. That thread
 * writes the package to a cache file and posts progress and the final result through a main-looper
 * Handler, so views change only on the UI thread. onDownloaded closes the dialog and either toasts
 * a failure or hands the file to the system installer. The dialog, bar and file fields are set in
 * showDownloadDialog before the thread starts, and the posted runnables rely on that.
 */
package update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welverex.stu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 提示更新说明，确认后下载新安装包并交给系统安装
 */
public class UpdateInstaller {
	private static final int TIMEOUT = 10000;
	private static final String APK_NAME = "update.apk";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String apkUrl;
	private String description;
	private AlertDialog progressDialog;
	private ProgressBar progressBar;
	private File apkFile;

	public UpdateInstaller(Context context) {
		this.context = context;
	}

	public void setUpdateInfo(String url, String description) {
		this.apkUrl = url;
		this.description = description;
	}

	/** 显示更新说明 */
	public void startUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		builder.setMessage(description);
		builder.setPositiveButton("立即更新", new UpdateConfirmListener());
		builder.setNegativeButton("以后再说", new UpdateLaterListener());
		builder.create().show();
	}

	/** 显示下载进度并在后台下载 */
	void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.update_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("正在下载");
		builder.setView(view);
		// Not cancelable, so the dialog stays open until onDownloaded dismisses it.
		builder.setCancelable(false);
		progressDialog = builder.create();
		progressDialog.show();
		File dir = context.getExternalCacheDir();
		// Internal cache is used when getExternalCacheDir returns null; the fixed name means each
		// download overwrites the previous file.
		apkFile = new File(dir != null ? dir : context.getCacheDir(), APK_NAME);
		new Thread(new DownloadRunnable()).start();
	}

	void onDownloaded(boolean ok) {
		progressDialog.dismiss();
		if (!ok) {
			Toast.makeText(context, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	class UpdateConfirmListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			showDownloadDialog();
		}
	}

	class UpdateLaterListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	class DownloadRunnable implements Runnable {
		@Override
		public void run() {
			boolean ok = false;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apkFile);
					byte[] buf = new byte[8192];
					int count = 0;
					int lastPercent = -1;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						count += n;
						// Long arithmetic keeps count * 100 from overflowing an int on big files,
						// e.g. 4,096,000 of 8,192,000 bytes gives 50; an unknown length of -1
						// keeps progress at 0.
						int percent = length > 0 ? (int) (count * 100L / length) : 0;
						// Posting only when the percent changes caps updates at about 101 per
						// download, instead of one per 8 KB read.
						if (percent != lastPercent) {
							lastPercent = percent;
							handler.post(new ProgressRunnable(percent));
						}
					}
					out.close();
					in.close();
					ok = true;
				}
			} catch (Exception e) {
				Log.e("UpdateInstaller", "download " + apkUrl, e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			// ok is true only when a 200 body was fully written; the result is posted after
			// disconnect on every path that does not throw an Error.
			handler.post(new DoneRunnable(ok));
		}
	}

	class ProgressRunnable implements Runnable {
		private final int percent;

		ProgressRunnable(int percent) {
			this.percent = percent;
		}

		@Override
		public void run() {
			progressBar.setProgress(percent);
		}
	}

	class DoneRunnable implements Runnable {
		private final boolean ok;

		DoneRunnable(boolean ok) {
			this.ok = ok;
		}

		@Override
		public void run() {
			onDownloaded(ok);
		}
	}
}
