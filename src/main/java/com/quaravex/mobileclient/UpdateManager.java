/*
 * checkUpdate or checkUpdateOnStart compares versions in isUpdate and asks the user. Accepting
 * opens the progress dialog, which starts downloadApk on a worker thread. The worker reports
 * through mHandler on the main looper: DOWNLOAD updates the bar, DOWNLOAD_FINISH dismisses the
 * dialog and calls installApk, and DOWNLOAD_FAIL dismisses it and shows a toast. The worker and
 * the UI share progress, cancelUpdate and apkFile. Because the check shows dialogs and toasts, it
 * is meant to be called from the UI thread.
 */
package com.quaravex.mobileclient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import fentavex.android.common.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：比较 /appdown/android.txt 给出的版本号与本机版本号，有新版本时询问用户，
 * 下载安装包（显示进度），下载完成后交给系统安装程序。
 */
public class UpdateManager {
	/**
	 * These message codes are posted by the download thread. The handler runs them on the main
	 * thread, so the views are touched only there.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private final Context mContext;
	private final String versionCode;
	private final String versionName;
	private final String versionURL;

	/** 安装包保存的目录 */
	private final String mSavePath = FileHelper.getSdCardPath("//QuaravexClient//download");
	private File apkFile;
	private int progress;
	/**
	 * It is volatile because the cancel button sets it on the UI thread while the download loop
	 * reads it on the worker.
	 */
	private volatile boolean cancelUpdate = false;

	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// The handler reads the latest progress value, not the one current when the
				// message was sent. The value is a percentage from 0 to 100.
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context, String versionCode, String versionName, String versionURL) {
		this.mContext = context;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.versionURL = versionURL;
	}

	/** 用户手动检测更新：有新版本时询问是否更新，否则提示已是最新版本 */
	public void checkUpdate() {
		if (isUpdate()) {
			showNoticeDialog();
		} else {
			Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	/** 启动时自动检测更新：只在有新版本时询问 */
	public void checkUpdateOnStart() {
		if (isUpdate()) {
			showNoticeDialog();
		}
	}

	/** 服务器版本号大于本机版本号时需要更新；版本号不是数字时抛出 NumberFormatException */
	private boolean isUpdate() {
		// The server text is trimmed and compared as an integer with the installed versionCode.
		// For example, " 12" against an installed 11 asks for an update.
		int serverCode = Integer.parseInt(versionCode.trim());
		int currentCode;
		try {
			currentCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// If the app's own package info cannot be read, no update is offered.
			return false;
		}
		return serverCode > currentCode;
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新");
		builder.setMessage("检测到新版本 " + versionName.trim() + "，立即更新吗？");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("稍后更新", null);
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The flag stops the read loop at its next check. download then returns false, so
				// a cancelled download ends as DOWNLOAD_FAIL.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(download() ? DOWNLOAD_FINISH : DOWNLOAD_FAIL);
			}
		}).start();
	}

	/** 下载安装包；成功下载完整文件时返回 true，取消或出错时返回 false */
	private boolean download() {
		String url = versionURL.trim();
		// The file name is the part after the last '/', for example "client.apk". An empty name,
		// or one with ".." or a backslash, becomes "update.apk", which keeps the file directly
		// under mSavePath.
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.length() == 0 || name.contains("..") || name.contains("\\")) {
			name = "update.apk";
		}
		apkFile = new File(mSavePath, name);
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.connect();
			// A status other than 200 returns before any folder or file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// The length is -1 when the server sends none, and then no progress messages are
			// posted.
			int length = conn.getContentLength();
			is = conn.getInputStream();
			new File(mSavePath).mkdirs();
			fos = new FileOutputStream(apkFile);
			int count = 0;
			byte[] buf = new byte[1024];
			int numread;
			while (!cancelUpdate && (numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				count += numread;
				if (length > 0) {
					// For example, 512000 of 2048000 bytes gives 25.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
			}
			// A cancel seen at any point, even after the last chunk, counts as failure.
			return !cancelUpdate;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {}
			try {
				if (is != null) is.close();
			} catch (Exception e) {}
		}
	}

	/** 把下载好的安装包交给系统安装程序 */
	private void installApk() {
		if (!apkFile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is needed because mContext need not be an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
