/*
 * Feeds a list view with up to maxCount postcards and lets each row download or delete that
 * postcard's image files. getView builds each row and gives its views ids of 10000 to 50000 plus
 * the row position, so the background task and the handler can find them again through the
 * activity. The shared preferences file "pre" records downloaded postcards as "download"+id and
 * the applied one as "applyed". A download tap starts an AsyncTask whose getPostCardAllImageFile
 * adds up the remote sizes, writes the missing files and sends percentages to handler;
 * onPostExecute then marks the row as downloaded. Download and delete look up postcards by
 * position in PostCardManager.getPostCardInstance().postcards, not in this adapter's list, so the
 * two must keep the same order.
 */
package com.quaravex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.mobileclient.R;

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

public class PostCardListAdapter extends BaseAdapter
{

    /**
     * getCount never reports more rows than this; setMaxCount and addMaxCount change it and
     * redraw.
     */
    private int maxCount = 10; // 显示的最大消息数
    private Activity context;
    private ArrayList<PostCard> list;
    
    /**
     * -1 means no row is selected.
     */
    private int toolPos=-1;
    /**
     * Each getView call overwrites these, so outside a click they refer to the row built last.
     */
    Button downLoadBtn=null;
    ProgressBar progressBar=null;
    private ImageView deleteBtnimg=null;
    private AlertDialog deleteAlertDialog;
    /**
     * Holds the last percentage the handler received.
     */
    public int loading_process = 0;
    int count = 0;//保存当前已经下载的总长度的更新
    int countLen = 0; //下载文件的总长度
    String[] fileUrls;
    int loadingPos; // 正在下载的一行，随进度消息交给handler
    
    /**
     * 构造器
     * @param context
     * @param list
     */
    public PostCardListAdapter(Activity context, ArrayList<PostCard> list)
    {
        this.context = context;
        this.list = list;
    }

    public int getCount()
    {
        // With 25 postcards and maxCount 10 this gives 10 rows; with 4 postcards it gives 4.
        return (list.size() < maxCount)?list.size():maxCount;
    }

    public boolean isMaxCount(){
    	// True only when some postcards are hidden; 10 postcards with maxCount 10 gives false.
    	return (list.size() > maxCount)?true:false;
    }
    
    public Object getItem(int position)
    {
        return list.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }
    public int getMaxCount()
    {
        return maxCount;
    }
    public void setToolPos(int tool){
    	// Passing the selected position again clears it: setToolPos(3) twice leaves toolPos at -1.
    	if (toolPos == tool)toolPos = -1;
		else 
			toolPos = tool;
    	notifyDataSetChanged();
    }
    public void setMaxCount(int maxCount)
    {
        this.maxCount = maxCount;
        notifyDataSetChanged();
    }
    public void addMaxCount(int add)
    {
        this.maxCount += add;
        notifyDataSetChanged();
    }
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call and convertView is never reused.
        View itemView = context.getLayoutInflater().inflate(R.layout.postcard_item, null);
        //设置每一项的内容
        PostCard info = list.get(position);
        //加载图片
        ImageView image = (ImageView)itemView.findViewById(R.id.post_card_item_img);
        final  ImageView iv_apply=(ImageView)itemView.findViewById(R.id.iv_apply);
        deleteBtnimg = (ImageView)itemView.findViewById(R.id.delete_btn);
        // The first call for a postcard decodes its preview on the UI thread; later calls return
        // the cached bitmap.
        info.loadFirstImg();
        if (info.getFirstImg() == null)
        {
            image.setImageResource(R.drawable.default_img_mxp_android);
        }
        else
        {
            image.setImageBitmap(info.getFirstImg());
        }
        downLoadBtn=(Button)itemView.findViewById(R.id.downLoadBtn);
        progressBar = (ProgressBar)itemView.findViewById(R.id.progressBar);
        final TextView mxpName=(TextView)itemView.findViewById(R.id.mxp_name);
        mxpName.setText(info.name);
        // These ids let findViewById reach row views by position later; row 3 gets progress bar
        // 10003 and download button 20003, and the ranges stay apart while position is below
        // 10000.
        mxpName.setId(40000 + position);
        downLoadBtn.setId(20000 + position);
        progressBar.setId(10000 + position);
        iv_apply.setId(30000+ position);
    	deleteBtnimg.setId(50000 + position);
    	
        SharedPreferences sp = context.getSharedPreferences("pre",Context.MODE_PRIVATE);
        boolean downloadFlag = sp.getBoolean("download" + info.id,false);
        String applyId = sp.getString("applyed", "");
        
        // Downloaded rows hide the download button and progress bar and show the delete icon.
        if(downloadFlag){//显示删除的图片
        	downLoadBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            deleteBtnimg.setVisibility(View.VISIBLE);
        }
        
        // For the applied postcard the delete icon is INVISIBLE, keeping its layout space while
        // hiding it.
        if(info.id.equals(applyId)){//显示已应用的图片
        	iv_apply.setVisibility(View.VISIBLE);
        	deleteBtnimg.setVisibility(View.INVISIBLE);
            this.notifyDataSetChanged();
        }
        downLoadBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// onPostExecute and the progress handler find this row's views by its ids, so a
				// redraw or a tap on another row while the download runs does not move them.
				getPostCardImageFile(position);
				// The lookups go inside this row's own view, so the shared fields point at the
				// tapped row instead of the last one built.
				downLoadBtn = (Button)itemView.findViewById(20000 + position);
		        progressBar = (ProgressBar)itemView.findViewById(10000 + position);
		        deleteBtnimg = (ImageView)itemView.findViewById(50000 + position);
		        downLoadBtn.setText("准备下载...");
		        downLoadBtn.setVisibility(View.INVISIBLE);
			}
		});
        /**
         * 点击删除按钮时显示删除弹出框
         */
        deleteBtnimg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The row position is captured when the row is built and later indexes the
				// manager's postcard list.
				showDeleteDialog(position);
			}
		});
        return itemView;
    }
    
    /**
     * 显示删除弹出框的函数
     */
    private void showDeleteDialog(int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// show() runs first so the dialog window exists, then its content is replaced by the
		// custom layout whose buttons are found in the dialog.
		deleteAlertDialog = builder.show();
		deleteAlertDialog.getWindow().setContentView(R.layout.delete_postcard_window);
		Button deleteButton = (Button)deleteAlertDialog.findViewById(R.id.delete_btn);
		Button cancelButton = (Button)deleteAlertDialog.findViewById(R.id.cancle_btn);
		/**
		 * 注册删除按钮和取消按钮
		 */
		deleteButton.setOnClickListener(new DeleteDialogOnClickListener(pos));
		// Both buttons get the same listener class, which tells them apart by the clicked view's
		// id.
		cancelButton.setOnClickListener(new DeleteDialogOnClickListener(pos));
	}
    /**
     * 删除弹出框的删除按钮和取消按钮
     */
    class DeleteDialogOnClickListener implements View.OnClickListener{
    	int pos;
    	
    	public DeleteDialogOnClickListener(int pos){
    		this.pos = pos;
    	}
		public void onClick(View v) {
			// Cancel closes the dialog without touching files or preferences.
			switch (v.getId()) {
			case R.id.cancle_btn:
				deleteAlertDialog.cancel();
				break;
			case R.id.delete_btn:
				//删除明信片的本地文件
				
				PostCard postcard = PostCardManager.getPostCardInstance().postcards.get(pos);
				// Each card path is mapped under QuaravexClient on the SD card; only files that
				// exist and resolve inside that directory are deleted, so a path such as
				// "../x.jpg" is skipped.
				for(int j=0;j<postcard.cards.size();j++){
					final String path = postcard.cards.get(j);
					String filePath = FileHelper.getSdCardPath("//QuaravexClient//"+path);
	                File file = new File(filePath);
	                if(file.exists() && isInsideDir(FileHelper.getSdCardPath("//QuaravexClient//"), filePath)){
	                	 file.delete();
	                }
				}
				SharedPreferences sp = context.getSharedPreferences("pre",Context.MODE_PRIVATE);
				sp.edit().remove("download" + postcard.id).commit();
				
				Toast.makeText(context, "删除成功！如需再次应用此套明信片可重新下载！", Toast.LENGTH_SHORT).show();
				deleteAlertDialog.dismiss();
				PostCardListAdapter.this.notifyDataSetChanged();
				break;
			}
			
		}
    	
    }
    
    
    /**
    * 异步下载明信片图片
    */
    private void getPostCardImageFile(final int position )
    {	
    	// doInBackground runs off the main thread and onPostExecute runs back on it, where the
    	// views and preferences are updated.
    	new AsyncTask<Integer,Void,String>(){

			@Override
			protected String doInBackground(Integer... params) {
				// The result is the postcard id when every missing file was written, otherwise "".
				return getPostCardAllImageFile(params[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				if ("".equals(result)) { // 有文件没下载成功：重绘后这一行仍显示下载按钮
					PostCardListAdapter.this.notifyDataSetChanged();
					return;
				}
				// The views are found again through the activity by the row ids set in getView.
				View downLoadBtn = context.findViewById(20000 + position);
				View progressBar = context.findViewById(10000 + position);
				View deleteBtnimg = context.findViewById(50000 + position);
				if (downLoadBtn != null) { // 这一行不在屏幕上时由重绘显示
					downLoadBtn.setVisibility(View.GONE);
	        		progressBar.setVisibility(View.GONE);
	        		deleteBtnimg.setVisibility(View.VISIBLE);
				}
        		
        		PostCardListAdapter.this.notifyDataSetChanged();
        		
        		SharedPreferences sp = context.getSharedPreferences("pre",Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = sp.edit();
        		// The key matches the one getView reads; an id of "7" stores "download7" as true.
        		editor.putBoolean("download" + result, true);
        		editor.commit();
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
    		
    	}.execute(position);
    }
    /**
     * Synchronized because count, countLen and fileUrls are shared fields reset on every call.
     * Loading starts at k=1, so fileUrls[0] stays null and the first card's size is never added
     * to countLen. That card is still downloaded below when missing.
     */
    public synchronized String  getPostCardAllImageFile(int position) {
    	
    	String idStr = "";
    	PostCard tmp = null;
    	// position indexes the manager's list, the same list the delete dialog uses.
    	tmp = PostCardManager.getPostCardInstance().postcards.get(position);//点击时下载相应的明信片
    	idStr = tmp.id;
    	// sendMsg puts loadingPos into every progress message so the handler updates this row.
    	loadingPos = position;
    	
    	fileUrls = null;
    	count = 0;
    	countLen = 0;
    	fileUrls = new String[tmp.cards.size()];
        // For each card from k=1 on, fileUrls[k] gets the URL of the ResFile whose local path
        // matches; the last match wins, and a card with no match leaves its slot null.
        for(int k=1;k<tmp.cards.size();k++){//跳过第一张图
        	String localStr = tmp.cards.get(k);
        	for(int i=0;i<PostCardManager.getPostCardInstance().getResFiles().size();i++){
            	if(localStr.equals(PostCardManager.getPostCardInstance().getResFiles().get(i).getLocalPath())){
            		String path = PostCardManager.getPostCardInstance().getResFiles().get(i).getUrl();
            		fileUrls[k] = path;
            	}
            }
        }
        // The total is summed before any download so every percentage uses the same countLen.
        getAllFileLength(fileUrls);
        
    	// The second pass handles every card, including the first; the break at the end means only
    	// the first ResFile with a matching local path is used.
    	for(int j=0;j<tmp.cards.size();j++){
        	String local = tmp.cards.get(j);
            for(int i=0;i<PostCardManager.getPostCardInstance().getResFiles().size();i++){
            	if(!local.equals(PostCardManager.getPostCardInstance().getResFiles().get(i).getLocalPath())){
            		continue;
            	}
            	String path = FileHelper.getSdCardPath("QuaravexClient"+PostCardManager.getPostCardInstance().getResFiles().get(i).getLocalPath());
                // A path that does not resolve inside QuaravexClient is skipped for this card
                // without clearing idStr.
                if(!isInsideDir(FileHelper.getSdCardPath("QuaravexClient"), path)){
                	break;
                }
                File file = new File(path);
                // Files already on disk are not fetched again, so a retry only downloads what is
                // still missing.
                if(!file.exists()){
                	String flag = downFileandwrite(PostCardManager.getPostCardInstance().getResFiles().get(i).getUrl(),path);
                	// idStr stays the postcard id unless a file failed; files already on disk
                	// count as downloaded.
                	if (!"yes".equals(flag)){
                		idStr = "";
                	}
                }
                break;
            }
        }
        // Returns "" if any download failed; a postcard whose own id is "" also returns "".
        return idStr;
    }
    /**
     * Canonical paths resolve ".." and links. Requiring the separator stops a sibling such as
     * "QuaravexClient2" from matching, and the base directory itself returns false.
     */
    private static boolean isInsideDir(String baseDir, String filePath) {
    	try {
    		String base = new File(baseDir).getCanonicalPath();
    		String target = new File(filePath).getCanonicalPath();
    		// Example: base /sdcard/QuaravexClient and file /sdcard/QuaravexClient/../x resolve to
    		// /sdcard/x, which gives false.
    		return target.startsWith(base + File.separator);
    	} catch (IOException e) {
    		// If either path cannot be resolved, the file is treated as outside the directory.
    		return false;
    	}
    }
    /**
     * 获取网络文件的总长度
     */
    private void getAllFileLength(String[] urls){
    	float length;
    	HttpClient client = new DefaultHttpClient();
    	// Starts at 1 to match fileUrls, whose slot 0 is never filled.
    	for (int i = 1; i < urls.length; i++) {
			try {
				HttpGet get = new HttpGet(urls[i]);
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity(); 
				// HttpEntity reports -1 when the server sends no length, and that value is added
				// to countLen as it is.
				length = entity.getContentLength();
				countLen += length;
				get.abort(); // 只要长度：放开连接，下一个请求才能用它
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
    	
    }
    /*** 
     * 获取网络文件输出到SD卡保存文件 
     * @param urlStr 
     * @param fileName 
     * @return 
     */ 
    public String downFileandwrite(String urlStr,String fileName){ 
          
        InputStream inputStream=null; 
        OutputStream outputStream=null; 
        File file = new File(fileName);//SD卡+文件名
        
       
        try { 
        	
        	// Creates any missing parent directories so the FileOutputStream can open.
        	FileHelper.createDirForFile(fileName);//判断本地文件的路径是否存在，不存在就新建

            outputStream = new FileOutputStream(file); //输出流

            // A null stream from a failed connection makes read throw below; that is caught, the
            // file is deleted and "no" returned.
            inputStream = getInputStreamFromUrl(urlStr);//输入
            byte buffer[] = new byte[1024];
            
            int len = 0;
            while((len = inputStream.read(buffer))!=-1){
            	outputStream.write(buffer,0, len);
            	// count keeps growing across every file of one postcard because it is reset only
            	// in getPostCardAllImageFile; 150 KB of a 600 KB total gives 25.
            	count += len;
            	// If countLen is 0 the float division is infinite or NaN and the cast gives
            	// Integer.MAX_VALUE or 0, both of which the handler ignores.
            	sendMsg(1, (int)(count * 100.0f / countLen));
            }
            outputStream.flush();
            
        } catch (Exception e) { 
            e.printStackTrace(); 
            file.delete(); // 不留下空的或不完整的文件，下次重新下载
            return "no";
        } 
        finally{ 
            try { 
                // A null inputStream makes close throw here, which is caught and printed.
                inputStream.close(); 
            } 
            catch (Exception e) { 
                e.printStackTrace(); 
            } 
            if (outputStream != null) {
                try { 
                    outputStream.close(); 
                } 
                catch (Exception e) { 
                    e.printStackTrace(); 
                } 
            }
        } 
        // "yes" means the whole stream was copied to the file.
        return "yes";
      } 
      /** 
      * 根据URL得到输入流 
      * @param urlStr 
      * @return 
      */  
      public static InputStream getInputStreamFromUrl(String urlStr){ 
          InputStream inputStream=null; 
          URL url; 
          HttpURLConnection urlConn; 
          try { 
              url = new URL(urlStr);  
              urlConn = (HttpURLConnection) url.openConnection(); 
              inputStream = urlConn.getInputStream();   
          }  
          catch (Exception e) { 
              e.printStackTrace(); 
          }      
          return inputStream; 
      }
      
      private void sendMsg(int flag, int c){
 		 // arg1 carries the percentage and arg2 the row position the handler uses to find the
 		 // views.
 		 Message msg = new Message();
 		msg.what = flag;
 		msg.arg1 = c;
 		msg.arg2 = loadingPos;
 		handler.sendMessage(msg);
 	}
	     
	    
	/**
	 * With no looper argument the Handler binds to the thread that creates the adapter, so
	 * messages sent from the background task are handled there.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			
			case 1:
				loading_process = msg.arg1;
				ProgressBar progressBar = (ProgressBar) context.findViewById(10000 + msg.arg2);
				Button downLoadBtn = (Button) context.findViewById(20000 + msg.arg2);
				// Only values strictly between 0 and 100 for a row on screen update the view; 0,
				// 100 and above are ignored.
				if(loading_process>0&&loading_process<100&&progressBar!=null&&downLoadBtn!=null)
				{
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(loading_process);
					// This empty message has arg1 0, so when it arrives loading_process becomes 0
					// and the range check skips any update.
					handler.sendEmptyMessageDelayed(1, 500);
					
					downLoadBtn.setText(loading_process+"%");
				}
				
				break;
			}
		}
	};       

    
    
    /**
     * The list is replaced without a redraw; the caller has to call notifyDataSetChanged.
     */
    public void setList(ArrayList<PostCard> list){
    	this.list = list;
    }
    public List<PostCard> getList(){
    	return list;
    }
}
