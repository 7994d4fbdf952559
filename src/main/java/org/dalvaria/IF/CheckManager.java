/*
 * Checks a remote endpoint for an app update and, when one is reported, downloads an APK and opens
 * the system installer for it. checkUpdate calls execPHP, which reads the response on a new thread
 * into bufferStr and then calls isUpdate on that thread. isUpdate parses the response, stores the
 * link in downLoadURL and starts downloadApkThread. That thread writes the file to
 * files/download/localName and posts DOWNLOAD_FINISH to mHandler, which runs installApk on the
 * handler's thread. mSavePath and localName are shared, so the download and the installer use the
 * same file.
 */
package org.dalvaria.IF;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class CheckManager {
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	HashMap<String, String> mHashMap;
	/* 下载保存路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	/**
	 * Name of the downloaded APK file, used by the download thread, installApk and checkApk.
	 */
	private String localName = "cn1";
	/* 更新进度条 */
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private String downLoadURL;
	public String bufferStr;
	private boolean needDownload = true;

	/* 上下文 */
	private Context mContext;

	/* 处理下载消息，下载结束后安装 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// DOWNLOAD is posted after every read but only breaks; DOWNLOAD_FINISH is the only message
		// that acts.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				break;
			case DOWNLOAD_FINISH:
				/* 下载完成，安装 */
				installApk();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	public CheckManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		String httpScript = "https://update.example/gameservice/api/get_mi_cn_ver.php";
		execPHP(httpScript);
	}

	/**
	 * The whole response is joined without line breaks into bufferStr before isUpdate runs; an
	 * IOException is printed and the check ends with no result.
	 */
	public void execPHP(final String scriptName) {
		System.out.println("zym cn execPHP");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String line;
					System.out.println("zym cn execPHP begin");
					Log.d("tag10", scriptName);
					URL myURL = new URL(scriptName);
					URLConnection myURLConnection = myURL.openConnection();
					Log.d("tag11", scriptName);
					if (myURLConnection == null)
						Log.d("tag12", scriptName);
					myURLConnection.connect();
					Log.d("tag13", scriptName);
					InputStream in = myURLConnection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					System.out.println("listener started");
					StringBuffer buffer = new StringBuffer();
					while ((line = reader.readLine()) != null) {
						System.out.println(line);
						buffer.append(line);
					}
					reader.close();
					bufferStr = buffer.toString();
					isUpdate();

				} catch (IOException e) {
					System.out.println("zym cn execPHP listener started err");
					e.printStackTrace();
				}
			}
		}).start();
	};

	/**
	 * Expects JSON whose "update" field is itself a JSON string holding booleans "prompt" and
	 * "updates" and a string "url"; a missing or mistyped field throws and returns false. For
	 * example {"update":"{\"prompt\":false,\"updates\":true,\"url\":\"...\"}"} starts a download,
	 * and the method returns true whenever parsing succeeds, even if updates is false.
	 */
	private boolean isUpdate() {
		if (bufferStr == null || "".equals(bufferStr)) {
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(bufferStr);
			String updateStr = jsonObject.getString("update");
			JSONObject updateJsonObject = new JSONObject(updateStr);
			updateJsonObject.getBoolean("prompt");
			boolean updates = updateJsonObject.getBoolean("updates");
			downLoadURL = updateJsonObject.getString("url");
			Log.d("tag2", bufferStr.toString());
			Log.d("tag3", updateStr.toString());
			Log.d("tag7", downLoadURL.toString());

			if (updates) {
				Log.d("wei_updates", "updates");
				Log.d("wei_installed", "Notinstalled");
				downloadApk();
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 比较版本名称
	 */
	private boolean checkVersionName(String newVer, String oldVer) {
		// Checks the first three dot-separated parts in order and returns true at the first part
		// where newVer is larger, so 2.1.0 against 1.9.9 is true and 1.2.3 against 1.2.3 is false;
		// fewer than three parts throws.
		String[] vers = newVer.split("\\.");
		String[] versOld = oldVer.split("\\.");
		if (Integer.parseInt(vers[0]) > Integer.parseInt(versOld[0])) {
			return true;
		}
		if (Integer.parseInt(vers[1]) > Integer.parseInt(versOld[1])) {
			return true;
		}
		if (Integer.parseInt(vers[2]) > Integer.parseInt(versOld[2])) {
			return true;
		}
		return false;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		// 显示下载对话框
		showDownloadDialog();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		downloadApk();
	}

	/**
	 * 下载apK文件
	 */
	private void downloadApk() {
		/* 开启新线程下载软件 */
		new downloadApkThread().start();
	}

	/**
	 * 下载文件线程
	 */
	private class downloadApkThread extends Thread {

		@Override
		public void run() {
			try {
				Log.d("tagdownloadApkThread", "1");
				/* 判断sd卡是否存在 */
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Log.d("tagdownloadApkThread", "2");
					String sdpath = mContext.getFilesDir()
							+ "/";
					mSavePath = sdpath + "download";

					if (true == needDownload) { // update
						Log.d("tagdownloadApkThread", "3");
						URL url = new URL(downLoadURL);
						Log.d("tag1", url.getPath());
						/* 创建连接 */
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						InputStream is = null;
						FileOutputStream fos = null;
						// The finally block closes the file and the stream and disconnects, even
						// when a read or write throws.
						try {
						conn.connect();
						/* 获取文件大小 */
						int length = conn.getContentLength();
						/* 创建输入流 */
						is = conn.getInputStream();

						File file = new File(mSavePath);
						/* 判断文件目录是否存在 */
						if (!file.exists()) {
							file.mkdir();
						}
						File apkFile = new File(mSavePath, localName);
						fos = new FileOutputStream(apkFile);

						int count = 0;
						/* 缓存 */
						byte buf[] = new byte[1024];
						/* 写入到文件中 */
						do {
							int numread = is.read(buf);
							count += numread;
							/* 计算进度条位置 */
							progress = (int) (((float) count / length) * 100);
							/* 更新进度 */
							mHandler.sendEmptyMessage(DOWNLOAD);
							// A read of zero or fewer bytes ends the loop and posts
							// DOWNLOAD_FINISH; if cancelUpdate ends the loop instead, that message
							// is not sent.
							if (numread <= 0) {
								/* 下载完成 */
								Log.d("tagdownloadApkThread", "5");
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
								break;
							}
							/* 写入文件 */
							fos.write(buf, 0, numread);
						} while (!cancelUpdate);
						} finally {
							if (fos != null) {
								fos.close();
							}
							if (is != null) {
								is.close();
							}
							conn.disconnect();
						}
					} else { // not need update
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		Log.d("tagdownloadApkThread", "6");
		// Returns silently if the download did not produce the file.
		File apkfile = new File(mSavePath, localName);
		if (!apkfile.exists()) {
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		// The APK is exposed through a FileProvider URI with the authority packageName +
		// ".fileprovider" instead of a file URI, and the read grant lets the installer open it.
		install.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkfile),
				"application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(install);
	}

	/**
	 * Returns true when no downloaded APK exists, when its archive info cannot be read, or when
	 * checkVersionName finds newVer larger than its version name. It also sets mSavePath as a side
	 * effect.
	 */
	private boolean checkApk(String newVer) {
		String sdpath = mContext.getFilesDir() + "/";
		mSavePath = sdpath + "download";

		File apkFile = new File(mSavePath, localName);
		if (!apkFile.exists()) {
			return true;
		}
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkFile.toString(),
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			int oldVerCode = info.versionCode;
			String oldVerName = info.versionName;
			if (checkVersionName(newVer, oldVerName) == false) {
				return false;
			}
		}
		return true;
	}
}
