/*
 * Asks the user whether to update the app and, on confirmation, downloads the APK in the
 * background and opens the system installer on it. The constructor shows the confirm dialog right
 * away, and its confirm button starts a VersionDownloadTask with the stored URL. The task's
 * callbacks share the outer progressDialog field: onPreExecute creates it, downloadApk sets its
 * maximum, and each chunk read advances it. A non-null saved path passed to onPostExecute triggers
 * installApk, which uses the stored context to launch the install screen.
 */
package pts.LianShang.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pts.LianShang.widget.MyDiaLog;

/**
 * 异步下载apk
 */
public class DownLoadApkAsyn {

	private ProgressDialog progressDialog;
	private String appUrl;// 下载链接
	private String appName;// appName
	private String appInfo;// 更新描述
	private Context mAct;

	public DownLoadApkAsyn(Context mAct, String appName, String appUrl,
			String appInfo) {
		super();
		this.mAct = mAct;
		this.appUrl = appUrl;
		this.appName = appName;
		this.appInfo = appInfo;
		// The dialog appears as soon as the object is constructed, so the context passed in must
		// be able to show a dialog at that moment.
		showUpdateDialog(mAct);
	}

	public void showUpdateDialog(Context context) {
		String title = "提示";
		String str = appName + "发现新版本,确定更新吗？";
		// A non-empty update description replaces the default prompt text instead of being
		// appended to it.
		if (!StringUtils.isEmpty(appInfo))
			str = appInfo;
		final MyDiaLog mDialog = new MyDiaLog(context, title, str, "立即下载",
				"下次再说");

		mDialog.setLocation(MyDiaLog.LOCATION_CENTER);

		mDialog.show();
		mDialog.setClicklistener(new MyDiaLog.ClickListenerInterface() {
			@Override
			public void doCancel() {

				mDialog.dismiss();
			}

			@Override
			public void doConfirm() {
				// Each confirm creates a new task, since an AsyncTask instance can be executed
				// only once.
				VersionDownloadTask task = new VersionDownloadTask();
				task.execute(appUrl);
				mDialog.dismiss();
			}
		});

	}

	// 解析url，并得到文件名
	public String getName(String path_url) {
		// Takes everything after the last '=', so "x?file=a.apk" gives "a.apk"; with no '=' the
		// index becomes -1 + 1 = 0 and the whole string is returned.
		int index = path_url.lastIndexOf("=") + 1;
		String name = path_url.substring(index);
		return name;
	}

	// 下载文件
	class VersionDownloadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {// 后台任务开始执行之前的准备工作
			progressDialog = new ProgressDialog(mAct, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("下载");
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {// 后台任务执行完之后被调用
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A null result covers both a non-200 response and any exception caught in
			// doInBackground; in either case nothing is installed.
			if (result != null) {
				installApk(result);
			}
			super.onPostExecute(result);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {// 相应调用publishProgress(progress)时的进度更新，
			// Progress is cumulative: each call adds the byte count of one chunk, for example
			// 1024, to the current value instead of setting an absolute position.
			progressDialog
					.setProgress(progressDialog.getProgress() + values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			String file_path = null;
			String path_url = params[0];
			try {
				// Any failure during connect, read or write is logged and swallowed here, so the
				// task completes with a null path instead of crashing.
				file_path = downloadApk(path_url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return file_path;
		}

		// 下载apk
		public String downloadApk(String path_url) throws Exception {
			URL url = new URL(path_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			conn.connect();
			String realFileUrl = SystemUtils.FileMdr;
			if (conn.getResponseCode() == 200) {
				int length = conn.getContentLength();
				// The maximum is the server's Content-Length, which the progress increments from
				// onProgressUpdate are measured against.
				progressDialog.setMax(length);
				InputStream is = conn.getInputStream();
				File mdk = new File(SystemUtils.FileMdr);
				if (!mdk.exists()) {
					mdk.mkdirs();
				}
				// 使用apk的名字作为下载完后存储的名字
				String fileName = path_url.substring(
						path_url.lastIndexOf("/") + 1, path_url.length());
				realFileUrl += fileName;
				File myTempFile = new File(mdk, fileName);
				FileOutputStream os = new FileOutputStream(myTempFile);
				byte[] buffer = new byte[1024];
				int len = 0;
				// The finally block closes both streams and the connection even if a read or write
				// throws; the exception then propagates to doInBackground.
				try {
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
						publishProgress(len);
					}
				} finally {
					os.close();
					is.close();
					conn.disconnect();
				}
				return realFileUrl;
			}
			conn.disconnect();
			return null;// 没有下载到文件，不安装
		}
	}

	// 安装apk文件
	public void installApk(String file_path) {
		Intent intent = new Intent();
		Log.i("file_path", file_path);
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		File file = new File(file_path);
		Uri uri = Uri.fromFile(file);
		// This MIME type makes the view intent open the package installer for the downloaded file.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mAct.startActivity(intent);
	}
}
