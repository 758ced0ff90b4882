/*
 * Shows the daily and cumulative network traffic counters kept in the shared AppConfig singleton,
 * plus the total size of the cache files under the client's Files folder on the SD card, and lets
 * the user reset either one. showData is the single refresh point: it runs once at creation and
 * again after each reset, and it resets the daily counter whenever the stored date differs from
 * today. Clearing the cache deletes the folder tree through delFolder and delAllFile, which call
 * each other recursively, and also empties two SharedPreferences stores. GetFiles walks the same
 * folder so its file sizes can be summed. The isIn... helpers each scan one MsgManager message
 * list for attachment names that appear in a given path.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravex.common.AppConfig;
import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;

import fentavex.android.common.DateTimeHelper;
import fentavex.android.common.FileHelper;
import fentavex.android.common.ToastHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NetFlowActivity extends Activity {
	private ImageView backButton = null;
	private Button clearFlowButton = null;
	private Button clearCacheButton = null;

	private TextView dayFlowTextView = null;
	private TextView monthFlowTextView = null;
	private TextView cacheTextView = null;

	private ProgressDialog loading_bar;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_flow);

		dayFlowTextView = (TextView) findViewById(R.id.net_flow_day_txt);
		monthFlowTextView = (TextView) findViewById(R.id.net_flow_month_txt);
		cacheTextView = (TextView) findViewById(R.id.net_flow_cache_txt);

		backButton = (ImageView) findViewById(R.id.net_flow_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Called after finish so the closing screen uses the right_in/right_out animation
				// pair instead of the default one.
				NetFlowActivity.this.overridePendingTransition(
						R.anim.right_in, R.anim.right_out);
			}
		});

		clearFlowButton = (Button) findViewById(R.id.net_flow_clear);
		clearFlowButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both counters are zeroed and saved before showData runs, so the refreshed labels
				// read 0. lastDayNetFlow is left untouched.
				AppConfig.getInstance().dayNetFlow = 0;
				AppConfig.getInstance().monthNetFlow = 0;
				AppConfig.getInstance().save();
				showData();
				ToastHelper.ShowShort(getApplicationContext(), "流量统计清除成功！");
			}
		});

		clearCacheButton = (Button) findViewById(R.id.net_flow_clear_cache);
		clearCacheButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{
					// The path field is set here only for this call; showData works from its own
					// local copy of the same path.
					path = FileHelper.getSdCardPath("//QuaravexClient//Files//");
					// delFolder catches and prints its own exceptions, so the catch below only
					// sees failures from the preferences or refresh steps.
					delFolder(path);
					SharedPreferences sp =getSharedPreferences("pre",0);
					// commit writes synchronously, so both stores are already empty when showData
					// runs.
					sp.edit().clear().commit();
					SharedPreferences sp2 =getSharedPreferences("Accessory",0);
					sp2.edit().clear().commit();
					// Once the folder is gone, listFiles returns null inside GetFiles, an empty
					// list comes back, and the cache label shows 0.
					showData();
					ToastHelper.ShowShort(getApplicationContext(), "缓存清除成功！");
				}
				catch (Exception e)
				{

					ToastHelper.ShowShort(getApplicationContext(), "缓存清除失败！");
				}
			}
		});

		showData();
	}

	   /**
	    * Empties the folder first because File.delete fails on a non-empty directory. The boolean
	    * result of delete is ignored.
	    */
	   public static void delFolder(String folderPath) {
	        try {
	            delAllFile(folderPath); //删除完里面所有内容
	            File myFilePath = new File(folderPath);
	            myFilePath.delete(); //删除空文件夹
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	   /**
	    * Returns false when the path is missing or is not a directory; otherwise it returns true
	    * only if at least one subdirectory was found, whether or not any deletion succeeded.
	    */
	   public static boolean delAllFile(String path) {
	        boolean flag = false;
	        File file = new File(path);
	        if (!file.exists()) {
	            return flag;
	        }
	        if (!file.isDirectory()) {
	            return flag;
	        }
	        String[] tempList = file.list();
	        File temp = null;
	        for (int i = 0; i < tempList.length; i++) {
	            // Adds a separator only when the path lacks a trailing one, so "a/" with "b" and
	            // "a" with "b" both become "a/b".
	            if (path.endsWith(File.separator)) {
	                temp = new File(path + tempList[i]);
	            } else {
	                temp = new File(path + File.separator + tempList[i]);
	            }
	            if (temp.isFile()) {
	                temp.delete();
	            }
	            if (temp.isDirectory()) {
	                // delFolder runs a second delAllFile pass over the folder that was just
	                // emptied, then removes the folder itself.
	                delAllFile(path+"/"+ tempList[i]);//先删除文件夹里面的文件
	                delFolder(path+"/"+ tempList[i]);//再删除空文件夹
	                flag = true;
	            }
	        }
	        return flag;
	    }
	

	/**
	 * Returns true as soon as s contains any image, video, file or icon name of any favorites
	 * message. The match is a substring test, so the name may sit anywhere in s. An empty list
	 * gives false.
	 */
	private boolean isInFavorites(String s) {
		List<Msg> msgs = MsgManager.getFavoritesInstance().msgs;
		for (Msg msg : msgs) {
			for (String img : msg.imgs) {
				if (s.contains(img)) {
					return true;
				}
			}
			for (String video : msg.videos) {
				if (s.contains(video)) {
					return true;
				}
			}
			for (String file : msg.files) {
				if (s.contains(file)) {
					return true;
				}
			}
			for (String icon : msg.icons) {
				if (s.contains(icon)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same substring test as isInFavorites, run against the local message list.
	 */
	private boolean isInPost(String s) {
		List<Msg> msgs = MsgManager.getLocalInstance().msgs;
		for (Msg msg : msgs) {
			for (String img : msg.imgs) {
				if (s.contains(img)) {
					return true;
				}
			}
			for (String video : msg.videos) {
				if (s.contains(video)) {
					return true;
				}
			}
			for (String file : msg.files) {
				if (s.contains(file)) {
					return true;
				}
			}
			for (String icon : msg.icons) {
				if (s.contains(icon)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same substring test, run against the post message list.
	 */
	private boolean isInXml(final String s) {
		List<Msg> msgs = MsgManager.getPostInstance().msgs;
		for (Msg msg : msgs) {
			for (String img : msg.imgs) {
				if (s.contains(img)) {
					return true;
				}
			}
			for (String video : msg.videos) {
				if (s.contains(video)) {
					return true;
				}
			}
			for (String file : msg.files) {
				if (s.contains(file)) {
					return true;
				}
			}
			for (String icon : msg.icons) {
				if (s.contains(icon)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same substring test, run against the local message list.
	 */
	private boolean isInLocal(String s) {
		List<Msg> msgs = MsgManager.getLocalInstance().msgs;
		for (Msg msg : msgs) {
			for (String img : msg.imgs) {
				if (s.contains(img)) {
					return true;
				}
			}
			for (String video : msg.videos) {
				if (s.contains(video)) {
					return true;
				}
			}
			for (String file : msg.files) {
				if (s.contains(file)) {
					return true;
				}
			}
			for (String icon : msg.icons) {
				if (s.contains(icon)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same substring test, run against the admin message list.
	 */
	private boolean isInAdminInstance(String s) {
		List<Msg> msgs = MsgManager.getAdminInstance().msgs;
		for (Msg msg : msgs) {
			for (String img : msg.imgs) {
				if (s.contains(img)) {
					return true;
				}
			}
			for (String video : msg.videos) {
				if (s.contains(video)) {
					return true;
				}
			}
			for (String file : msg.files) {
				if (s.contains(file)) {
					return true;
				}
			}
			for (String icon : msg.icons) {
				if (s.contains(icon)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Same substring test, run against the search message list.
	 */
	private boolean isSearchInstance(String s) {
		List<Msg> msgs = MsgManager.getSearchInstance().msgs;
		for (Msg msg : msgs) {
			for (String img : msg.imgs) {
				if (s.contains(img)) {
					return true;
				}
			}
			for (String video : msg.videos) {
				if (s.contains(video)) {
					return true;
				}
			}
			for (String file : msg.files) {
				if (s.contains(file)) {
					return true;
				}
			}
			for (String icon : msg.icons) {
				if (s.contains(icon)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same substring test, run against the WiQuan message list.
	 */
	private boolean isWiQuanMsgInstance(String s) {
		List<Msg> msgs = MsgManager.getWiQuanMsgInstance().msgs;
		for (Msg msg : msgs) {
			for (String img : msg.imgs) {
				if (s.contains(img)) {
					return true;
				}
			}
			for (String video : msg.videos) {
				if (s.contains(video)) {
					return true;
				}
			}
			for (String file : msg.files) {
				if (s.contains(file)) {
					return true;
				}
			}
			for (String icon : msg.icons) {
				if (s.contains(icon)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same substring test, run against the show-type message list.
	 */
	private boolean isShowTypeInstance(String s) {
		List<Msg> msgs = MsgManager.getShowTypeInstance().msgs;
		for (Msg msg : msgs) {
			for (String img : msg.imgs) {
				if (s.contains(img)) {
					return true;
				}
			}
			for (String video : msg.videos) {
				if (s.contains(video)) {
					return true;
				}
			}
			for (String file : msg.files) {
				if (s.contains(file)) {
					return true;
				}
			}
			for (String icon : msg.icons) {
				if (s.contains(icon)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sets TextView text, so it must run on the UI thread. It rescans the whole cache tree on
	 * every call.
	 */
	private void showData() {
		// The pattern keeps up to two decimals and groups thousands, e.g. 1234.5 gives "1,234.5"
		// and 2.0 gives "2".
		DecimalFormat df = new DecimalFormat("###,###,###.##");
		String currDate = DateTimeHelper.formatCurrTime("yyyy-MM-dd");
		// Only the day counter is reset on a date change; the month counter keeps accumulating.
		if (!currDate.equals(AppConfig.getInstance().lastDayNetFlow)) {
			// 日期改变时，将当天流量清零
			AppConfig.getInstance().dayNetFlow = 0;

			AppConfig.getInstance().lastDayNetFlow = currDate;

			AppConfig.getInstance().save();
		}

		double flow = 0;
		// Dividing twice by 1024 scales the counter down by 1048576, e.g. 1572864 becomes 1.5 and
		// is shown as "1.5M".
		flow = AppConfig.getInstance().dayNetFlow / 1024.0 / 1024.0;
		dayFlowTextView.setText("今日流量：" + df.format(flow) + "M");

		flow = AppConfig.getInstance().monthNetFlow / 1024.0 / 1024.0;
		monthFlowTextView.setText("总流量    ：" + df.format(flow) + "M");

		long sumLen = 0;
		String path = FileHelper.getSdCardPath("//QuaravexClient//Files//");
		// Only readable files are counted, because GetFiles skips entries that cannot be read.
		List<File> files = GetFiles(path, true);
		for (int i = 0; i < files.size(); i++) {
			sumLen += files.get(i).length();
		}
		flow = sumLen / 1024.0 / 1024.0;
		cacheTextView.setText("缓存文件：" + df.format(flow) + "M");
	}

	/**
	 * 功能：递归取出所有文件。
	 * 
	 * @param Path
	 *            指定的路径。
	 * 
	 * @param isIterative
	 *            是否递归（当前总是递归）。
	 * 
	 * @return List类实例。
	 * 
	 **/

	public List<File> GetFiles(String Path, boolean isIterative) {

		List<File> tmpFiles;
		// listFiles returns null when the path does not exist or is not a directory, which yields
		// an empty list rather than an error.
		File[] files = new File(Path).listFiles();

		if (files == null) {

			tmpFiles = new ArrayList<File>();

		} else {

			tmpFiles = new ArrayList<File>();

			for (int i = 0; i < files.length; i++) {

				File file = files[i];

				// An unreadable directory is skipped together with its whole subtree.
				if (file.canRead()) {

					if (file.isFile()) {

						tmpFiles.add(file);

					} else if (file.isDirectory()) {

						// isIterative is only passed along; every readable directory is descended
						// into.
						List<File> tmps = GetFiles(file.getPath(), isIterative);
						if (tmps != null && tmps.size() > 0) {

							tmpFiles.addAll(tmps);

						}

					}

				}

			}

		}
		return tmpFiles;

	}

}
