/*
 * Groups reports under one message and keeps an optional preview bitmap. loadFirstImg decodes the
 * file named by img under a storage path into firstImg, and getFirstImg returns it, or null until
 * a decode succeeds.
 */
package com.quaravex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import fentavex.android.common.FileHelper;

import java.io.File;
import java.util.ArrayList;

public class Reports {
	public String title="";
	public String mid="";//msgid
	public String addtime;
	public int count=1;
	public String content="";
	public String img="";
	
	public int[] num=new int[7];
	
	private Bitmap firstImg=null;
	
	
	public ArrayList<Report> reports=new ArrayList<Report>();
	
    public void loadFirstImg(String path) {
        if (this.img != null) {
            String filePath = FileHelper.getSdCardPath(path + this.img);
            File fs = new File(filePath);
            // Files over 204800 bytes (200 × 1024) are skipped, leaving firstImg as it was; a
            // missing file reports length 0 and passes this check.
            if (fs.length() > 204800) {

                Log.d("test", "[loadFirstImg()] 文件太大：" + filePath);
                return;
            }
            try {
                firstImg = BitmapFactory.decodeFile(filePath);
            } catch (Exception ee) {
            	
            }
        }
    }
    public void loadFirstImg() {
    	this.loadFirstImg("//QuaravexClient//");
    	
    }
    public Bitmap getFirstImg()
    {
    	return firstImg;
    }	
	

}
