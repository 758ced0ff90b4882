package com.quaravex.admin;

import android.os.Handler;
import android.os.Message;

import com.quaravex.common.MsgManager;
import com.quaravex.common.ResFile;

import fentavex.android.common.FileHelper;
import fentavex.android.common.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Downloads each admin resource file not already on the SD card, then sends what=1 to the handler.
 */
public class AdminDown implements Runnable{
	Handler handler;
	 List<ResFile> downlist;
	public AdminDown(Handler h){
		this.handler=h;
	}
	@Override
	public void run() {
		  downlist = MsgManager.getAdminInstance().getResFiles();
		  System.out.println("下载列表条数"+downlist.size());
		 for(int i=0;i<downlist.size();i++){
			 String path=FileHelper.getSdCardPath("QuaravexClient"+downlist.get(i).getLocalPath());
			 System.out.println(downlist.get(i).getLocalPath());
			 File file=new File(path);
			 // Entries that resolve outside the QuaravexClient directory are skipped and never
			 // downloaded.
			 if(!isInsideBase(file)){
				 continue;
			 }
		     if(!file.exists()){ 	
			 HttpHelper.downFileandwrite(downlist.get(i).getUrl(),path);
		     }
	      }
	      Message m= new Message();
		  m.what=1;
	      handler.sendMessage(m);
	}

	private static boolean isInsideBase(File file){
		try{
			String base=new File(FileHelper.getSdCardPath("QuaravexClient")).getCanonicalPath();
			String target=file.getCanonicalPath();
			// The separator stops a sibling such as "QuaravexClient2" from matching. A path that
			// can't be resolved counts as outside.
			return target.startsWith(base+File.separator);
		}catch(IOException e){
			return false;
		}
	}
	
}
