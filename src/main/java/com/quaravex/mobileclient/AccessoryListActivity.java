/*
 * Shows the attachments of one message as a list whose rows can be downloaded to external storage
 * and then opened in another app. onCreate picks the message from one of four sources by the
 * "type" extra and indexes it with "pos", and accessoryDisplay turns its parallel fileTags/files
 * lists into Accessory rows for the adapter. A download runs in an AsyncTask: it reloads the post
 * manager's XML, finds the resource by local path, writes it under the message's file tag, and on
 * success stores the file's base name as true in the "Accessory" preferences. getView reads that
 * flag to choose between the download and open buttons, and progress reaches the row through the
 * adapter's Handler.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaravex.common.DataHelper;
import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;
import com.quaravex.util.Accessory;

import fentavex.android.common.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AccessoryListActivity extends Activity{
	
	AccessoryListAdapter adapter;
	/**
	 * Position of the row whose download is running; onPostExecute and the progress handler use it
	 * to find the row, so a second download started before the first ends redirects the first
	 * one's updates.
	 */
	public int btnpos;
	ArrayList<Accessory> accessory = new ArrayList<Accessory>();
	private ListView acessoryListView;
	private ImageView accessoryBack;
	/**
	 * "yes" or "no" result of the last download attempt in getAccessoryFile.
	 */
	private String flag;
	private int pos;
	private  AlertDialog shareTipsDialog;

	private Msg msg = null;
	private int type = 0;
	/**
	 * Display name of the file being downloaded, taken from the matching message's fileTags; it
	 * becomes the saved file's name.
	 */
	private String fileTag;
	/**
	 * Relative path (folder of the stored path plus the file tag) set by the open button before
	 * openAccessory builds the full path from it.
	 */
	private String newaccessorypath;

	/**
	 * Values of the "type" extra; each selects the message list that the "pos" extra indexes into.
	 */
	public static final int Type_Post = 0;
	public static final int Type_Favorites = 1;
	public static final int Type_Search = 2;
	public static final int Type_WiQuanMsg = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accessory_list);
		
		 acessoryListView = (ListView) findViewById(R.id.accessory_listview);
		 
		 Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// With no extras, or a type outside 0 to 3, msg stays null and the list gets no
			// adapter.
			if (intent != null && bundle != null) {
				pos  = bundle.getInt("pos");
				type = bundle.getInt("type");
				if (type == Type_Post) {
					msg = MsgManager.getLocalInstance().msgs.get(pos);
					accessoryDisplay();
				}else if (type == Type_Favorites) {
					msg = MsgManager.getFavoritesInstance().msgs.get(pos);
					accessoryDisplay();
				}else if (type == Type_Search) {
					msg = DataHelper.msgsList.get(pos);
					accessoryDisplay();
				}else if (type == Type_WiQuanMsg) {
					msg = MsgManager.getWiQuanMsgInstance().msgs.get(pos);
					accessoryDisplay();
				}
			}
		 
		 accessoryBack = (ImageView) findViewById(R.id.accessory_list_back);
		 accessoryBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
	}
	/**
	 * Builds one row per index of msg.fileTags and pairs it with msg.files at the same index, so
	 * files must be at least as long as fileTags. The icon comes from the first substring test
	 * that matches anywhere in the path, in the order shown: "/a/report.docx" hits the "doc" test,
	 * and a path matching none gets the cabinet icon.
	 */
	private void accessoryDisplay(){
		for (int i = 0; i < msg.fileTags.size(); i++) {
			Accessory access = new Accessory();
			access.setTitle(msg.fileTags.get(i));
			access.setFilePath(msg.files.get(i));
			if (msg.files.get(i).contains("doc")||msg.files.get(i).contains("docx")) {
				access.setImage(R.drawable.doc);
			}else if (msg.files.get(i).contains("ppt")||msg.files.get(i).contains("pptx")) {
				access.setImage(R.drawable.ppt);
			}else if (msg.files.get(i).contains("mp3")) {
				access.setImage(R.drawable.music);
			}else if (msg.files.get(i).contains("pdf")) {
				access.setImage(R.drawable.pdf);
			}else if (msg.files.get(i).contains("txt")) {
				access.setImage(R.drawable.txt);
			}else if (msg.files.get(i).contains("mp4")) {
				access.setImage(R.drawable.video);
			}else if (msg.files.get(i).contains("xls")||msg.files.get(i).contains("xlsx")) {
				access.setImage(R.drawable.xls);
			}else if (msg.files.get(i).contains("jpg")||msg.files.get(i).contains("png")||msg.files.get(i).contains("gif")||msg.files.get(i).contains("jpeg")) {
				access.setImage(R.drawable.img);
			}else if (msg.files.get(i).contains("umd")) {
				access.setImage(R.drawable.umd);
			}else {
				access.setImage(R.drawable.cabinet);
			}
			accessory.add(access);
			
		}
		adapter = new AccessoryListAdapter(accessory,this);
		acessoryListView.setAdapter(adapter);
	}
	/**
	 * Adapter over the rows; it also holds the download and progress logic.
	 */
	private class AccessoryListAdapter extends BaseAdapter {
		private List<Accessory> Accessorys;
		Context mContext;
		LayoutInflater inflater;
		ProgressBar progressBar = null;
		/**
		 * Last percentage received by the handler.
		 */
		public int loading_process = 0;
		/**
		 * Content length reported by the server for the current download; downFileandwrite divides
		 * by it to get percentages.
		 */
		int count = 0;

		public AccessoryListAdapter(List<Accessory> accessory,Context context) {
			Accessorys = accessory;
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return Accessorys.size();
		}

		@Override
		public Object getItem(int position) {
			return Accessorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int listViewPos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.accessory_list_item,parent, false);
				holder = new ViewHolder();
				holder.titleName = (TextView) convertView.findViewById(R.id.accessory_name);
				holder.downloadBtn = (Button) convertView.findViewById(R.id.accessory_download_btn);
				holder.openBtn = (Button) convertView.findViewById(R.id.accessory_open_btn);
				holder.img = (ImageView) convertView.findViewById(R.id.accessory_img);
				holder.progressbar = (ProgressBar) convertView.findViewById(R.id.accessory_progressBar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SharedPreferences sp = getApplicationContext().getSharedPreferences("Accessory",Context.MODE_PRIVATE);
			final String namepath = Accessorys.get(listViewPos).getFilePath();
			// The preference key is the file name without folder or extension: "/files/abc123.pdf"
			// gives "abc123". The path needs a '.' after its last '/'.
			String name = namepath.substring(namepath.lastIndexOf('/')+1, namepath.lastIndexOf('.'));
			boolean downloadFalg =sp.getBoolean(name, false);
			
			// A stored true means an earlier download succeeded, so only the open button is shown.
			if(downloadFalg){
				holder.downloadBtn.setVisibility(View.GONE);
				holder.progressbar.setVisibility(View.GONE);
				holder.openBtn.setVisibility(View.VISIBLE);
			}else {
				holder.downloadBtn.setVisibility(View.VISIBLE);
				holder.progressbar.setVisibility(View.GONE);
				holder.openBtn.setVisibility(View.GONE);
			}
			

			Accessory accessory = Accessorys.get(listViewPos);
			holder.titleName.setText(accessory.getTitle());
			holder.img.setImageResource(accessory.getImage());
			
			holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// getChildAt takes an index among the visible children, hence the subtraction
					// of the first visible position.
					View row = acessoryListView.getChildAt(listViewPos - acessoryListView.getFirstVisiblePosition());
					row.findViewById(R.id.accessory_progressBar).setVisibility(View.VISIBLE);
					row.findViewById(R.id.accessory_download_btn).setVisibility(View.INVISIBLE);
					row.findViewById(R.id.accessory_open_btn).setVisibility(View.INVISIBLE);
					
					getAccessory(namepath,listViewPos);
				}
			});
			
			holder.openBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads msg directly rather than the Accessory row, relying on the rows having
					// been built in the same index order.
					String accessoryPath = msg.files.get(listViewPos);
					// suffix includes the dot, e.g. ".pdf". A tag that already contains it is used
					// as the file name; otherwise the suffix is appended, so file "/up/x1.pdf"
					// with tag "Report" gives "/up/Report.pdf", the same name getAccessoryFile
					// writes.
					String suffix = accessoryPath.substring(accessoryPath.lastIndexOf("."),accessoryPath.length());
					if(msg.fileTags.get(listViewPos).contains(suffix)){
						newaccessorypath = accessoryPath.substring(0, accessoryPath.lastIndexOf("/")+1)+msg.fileTags.get(listViewPos);
						openAccessory();
					}else {
						newaccessorypath = accessoryPath.substring(0, accessoryPath.lastIndexOf("/")+1)+msg.fileTags.get(listViewPos)+suffix;
						openAccessory();
					}
				}
				private void openAccessory(){
					// Same QuaravexClient folder under external storage that the download writes
					// into.
					String path = Environment.getExternalStorageDirectory().getPath()+"//QuaravexClient"+newaccessorypath;
					Intent it = new Intent(Intent.ACTION_VIEW);  
					Uri uri = Uri.parse("file://"+path);
					// The MIME type comes from the text after the last dot; an extension missing
					// from this chain leaves the intent without data or type.
					String index = path.substring(path.lastIndexOf('.')+1, path.length());
					if("apk".equals(index)){
						it.setDataAndType(uri, "application/vnd.android.package-archive");  
					}else if("doc".equals(index)){
						it.setDataAndType(uri, "application/msword");  
					}else if("docx".equals(index)){
						it.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");  
					}else if("xls".equals(index)){
						it.setDataAndType(uri, "application/vnd.ms-excel");
					}else if("xlsx".equals(index)){ it.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
					}else if("pdf".equals(index)){
						it.setDataAndType(uri, "application/pdf");
					}else if("ppt".equals(index)){
						it.setDataAndType(uri, "application/vnd.ms-powerpoint");
					}else if("pptx".equals(index)){
						it.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
					}else if("mp3".equals(index)){
						it.setDataAndType(uri, "audio/x-mpeg");
					}else if("txt".equals(index)){
						it.setDataAndType(uri, "text/plain");
					}else if("mp4".equals(index)){
						it.setDataAndType(uri, "video/mp4");
					}else if("jpg".equals(index)){
						it.setDataAndType(uri, "image/jpeg");
					}else if("gif".equals(index)){
						it.setDataAndType(uri, "image/gif");
					}else if("png".equals(index)){
						it.setDataAndType(uri, "image/png");
					}else if("jpeg".equals(index)){
						it.setDataAndType(uri, "image/jpeg");
					}
					
					// If no app handles the intent, startActivity throws and the tips dialog is
					// shown instead.
					try {
						startActivity(it);  //启动系统程式进行查看 
					} catch (Exception e) {
						e.printStackTrace();
						showAccessoryTips();
					} 
				}
				// The dialog is shown first so that its window exists before its content view is
				// replaced; the confirm button is then looked up in that layout.
				private void showAccessoryTips(){
					AlertDialog.Builder builder = new AlertDialog.Builder(AccessoryListActivity.this);  
					shareTipsDialog = builder.show();  
					shareTipsDialog.getWindow().setContentView(R.layout.accessory_tips_window);
					Button confirmButton = (Button) shareTipsDialog.findViewById(R.id.confirm_btn);
					confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareTipsDialog.cancel();
					}
				});
				}
			});
			
			return convertView;
		}

		/**
		 * The lookup and download run off the main thread; only onPostExecute touches views and
		 * preferences.
		 */
		private void getAccessory(String path,int position) {
			btnpos = position;
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					// Reloads the post list from the local XML so that getAccessoryFile searches
					// current data.
					MsgManager.getPostInstance().loadXml(
							FileHelper.getSdCardPath("//QuaravexClient//msgs.xml"));
					String idStr = getAccessoryFile(params[0]);
					return idStr;
				}

				@Override
				protected void onPostExecute(String result) {
					// the row may have scrolled off: then getView shows its state when it comes back
					View row = acessoryListView.getChildAt(btnpos - acessoryListView.getFirstVisiblePosition());
					if (row != null) {
						row.findViewById(R.id.accessory_progressBar).setVisibility(View.GONE);
						row.findViewById(R.id.accessory_download_btn).setVisibility(View.GONE);
						row.findViewById(R.id.accessory_open_btn).setVisibility(View.VISIBLE);
					}
					// Makes the list call getView again for its visible rows.
					notifyDataSetChanged();
					// "" when the download failed: the row is not marked, getView offers the download again
					if (result.length() > 0) {
						SharedPreferences sp = getApplicationContext().getSharedPreferences("Accessory",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// Same base-name key that getView computes, so the row shows the open
						// button from then on.
						String newResult = result.substring(result.lastIndexOf('/')+1, result.lastIndexOf('.'));
						editor.putBoolean(newResult, true);
						editor.commit();
					}
					super.onPostExecute(result);
				}
			}.execute(path);
		}

		/**
		 * Returns path when the file already exists or was written, else "". The first pass sets
		 * fileTag to the tag of the last post-message file equal to path; with no match fileTag
		 * keeps its earlier value. The second pass handles only the first resource whose local
		 * path equals path, then stops either way.
		 */
		public synchronized String getAccessoryFile(String path) {
			String idStr = "";
			for (int i = 0; i < MsgManager.getPostInstance().msgs.size(); i++) {
				//	获取本地xml文件
				Msg tmp = MsgManager.getPostInstance().msgs.get(i);
				String local = path;
				//	遍历xml文件
				for (int j = 0; j < tmp.files.size(); j++) {
					//	当本地路径相同时
					if (local.equals(tmp.files.get(j))) {
						fileTag = tmp.fileTags.get(j);
					}
				}
			}

			for (int i = 0; i < MsgManager.getPostInstance().getResFiles()
					.size(); i++) {
				if (path.equals(MsgManager.getPostInstance().getResFiles()
						.get(i).getLocalPath())) {
					String filepath = FileHelper.getSdCardPath("QuaravexClient"
							+ MsgManager.getPostInstance().getResFiles().get(i)
									.getLocalPath());
					String newfilepath = MsgManager.getPostInstance().getResFiles().get(i)
							.getUrl();
					// A separate request before the download, only to fill count.
					getAllFileLength(newfilepath);
					String suffix = filepath.substring(filepath.lastIndexOf("."),filepath.length());
					String folder = filepath.substring(0, filepath.lastIndexOf("/")+1);
					// Saved under the tag rather than the server-side name; the suffix handling
					// matches the open button's.
					String filenewpath = folder+fileTag;
					if(filenewpath.contains(suffix)){
						File file = new File(filenewpath);
						if (file.exists()) {
							flag = "yes";
						} else if (isInsideFolder(folder, filenewpath)) {
							flag = downFileandwrite(MsgManager.getPostInstance()
									.getResFiles().get(i).getUrl(),filenewpath);
						} else {
							flag = "no";
						}
					}else {
						filenewpath = filenewpath+suffix;
						File file = new File(filenewpath);
						if (file.exists()) {
							flag = "yes";
						} else if (isInsideFolder(folder, filenewpath)) {
							flag = downFileandwrite(MsgManager.getPostInstance()
									.getResFiles().get(i).getUrl(),filenewpath);
						} else {
							flag = "no";
						}
					}
					if("yes".equals(flag)){
						idStr = path;
						break;
					}
					break;
					
				}
			}

			return idStr;
		}

		/**
		 * Compares canonical paths; the appended separator keeps a sibling such as "/a/bc" from
		 * matching base "/a/b". An IOException counts as outside.
		 */
		private boolean isInsideFolder(String folder, String fileName) {
			try {
				String base = new File(folder).getCanonicalPath() + File.separator;
				return new File(fileName).getCanonicalPath().startsWith(base);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * On either exception the trace is printed and count keeps its previous value.
		 */
		private void getAllFileLength(String path) {
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpGet request = new HttpGet(path);
				HttpResponse response = httpclient.execute(request);
				HttpEntity entity = response.getEntity();
				count = (int) entity.getContentLength();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Copies the stream into fileName 1 KB at a time and posts a percentage after each chunk:
		 * with count 10240, three full chunks give 30. Any exception deletes the partial file and
		 * returns "no".
		 */
		public String downFileandwrite(String urlStr,String fileName) {
			InputStream inputStream = null;
			File file = new File(fileName);
			try {
				FileHelper.createDirForFile(fileName);
				OutputStream outputStream = new FileOutputStream(file);
				inputStream = getInputStreamFromUrl(urlStr);
				byte[] buffer = new byte[1024];
				int len = 0;
				int newCount = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
					newCount += len;
					sendMsg(1, (int) (newCount * 100.0F / count));
				}
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
				return "no";
			} finally {
				try {
					inputStream.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return "yes";
		}

		/**
		 * Returns null when the connection fails; the read in downFileandwrite then throws and the
		 * attempt ends as "no".
		 */
		public InputStream getInputStreamFromUrl(String urlStr) {
			InputStream inputStream = null;
			try {
				URL url = new URL(urlStr);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				inputStream = urlConn.getInputStream();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return inputStream;
		}

		/**
		 * Created on the thread that builds the adapter, the main thread, so handleMessage can
		 * change views while sendMsg runs in the background.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					loading_process = msg.arg1;
					View row = acessoryListView.getChildAt(btnpos - acessoryListView.getFirstVisiblePosition());
					// Only values strictly between 0 and 100 update the bar. The delayed empty
					// message carries arg1 0, so it resets loading_process and goes no further.
					if (loading_process > 0 && loading_process < 100 && row != null) {
						row.findViewById(R.id.accessory_progressBar).setVisibility(View.VISIBLE);
						((ProgressBar) row.findViewById(R.id.accessory_progressBar)).setProgress(loading_process);
						handler.sendEmptyMessageDelayed(1, 500);
					}
					break;
				}
			}
		};

		private void sendMsg(int flag, int size) {
			Message msg = new Message();
			msg.what = flag;
			msg.arg1 = size;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Holds one row's views; stored as the row's tag.
	 */
	public final class ViewHolder {
		public TextView titleName;
		public Button downloadBtn;
		public Button openBtn;
		public ImageView img;
		public ProgressBar progressbar;
	}
}
