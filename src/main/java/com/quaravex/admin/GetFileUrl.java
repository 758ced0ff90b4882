package com.quaravex.admin;

import com.quaravex.common.MsgManager;
import com.quaravex.common.ResFile;

import fentavex.android.common.FileHelper;
import fentavex.android.common.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Fetches the file for the first ResFile whose local path matches, under QuaravexClient on the SD
 * card, and skips it if already present.
 */
public class GetFileUrl {
	public static void getUrl(String local){
		String path;
		List<ResFile> downlist = MsgManager.getAdminInstance().getResFiles();
		for(int i = 0;i<downlist.size();i++){
			if(local.equals(downlist.get(i).getLocalPath())){
				path = FileHelper.getSdCardPath("QuaravexClient"+downlist.get(i).getLocalPath());
				
				File file = new File(path);
				// A path that resolves outside the base directory, e.g. through "..", is not
				// downloaded.
				if(!isInBase(file)){
					break;
				}
				if(!file.exists()){
					HttpHelper.downFileandwrite(downlist.get(i).getUrl(), path);
					System.out.println(path);
					System.out.println(file.length());
				}
				break;
			}
		}
	}

	private static boolean isInBase(File file){
		try{
			String base = new File(FileHelper.getSdCardPath("QuaravexClient")).getCanonicalPath();
			String target = file.getCanonicalPath();
			// Adding the separator stops a sibling such as "QuaravexClientX" from passing the prefix
			// check.
			return target.startsWith(base + File.separator);
		}catch(IOException e){
			return false;
		}
	}
}
