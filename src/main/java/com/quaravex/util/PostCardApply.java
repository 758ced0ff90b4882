/*
 * Picks a random postcard image from the currently applied postcard set and either sets it as a
 * view's background or returns it as a bitmap. Both methods reload postcard.xml from external
 * storage, read the applied id from the "pre" preferences, collect the cards whose isrunnings
 * entry matches the requested state, and decode one chosen at random with RGB_565 to save memory.
 */
package com.quaravex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.quaravex.common.PostCardManager;

import fentavex.android.common.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class PostCardApply {

	public static void Apply(Context context, View view, String isRunning) {
		PostCardManager.getPostCardInstance().loadXml(FileHelper.getSdCardPath("//QuaravexClient//postcard.xml"));
		
		// An empty id means no postcard has been applied, and nothing is done.
		String postcardId = context.getSharedPreferences("pre", Context.MODE_PRIVATE).getString("applyed", "");
		ArrayList<String> pathList=new ArrayList<String>();
		
		//取明信片出来
		BitmapFactory.Options opt =new BitmapFactory.Options();
		opt.inPreferredConfig=Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		
		if (!"".equals(postcardId)) {
			com.quaravex.common.PostCard c;
			for (int i = 0; i < PostCardManager.getPostCardInstance().postcards.size(); i++) {
				c = PostCardManager.getPostCardInstance().postcards.get(i);
				if (postcardId.equals(c.id)) {
					
					// isrunnings and cards are parallel lists: the card at j is collected when the
					// state at j matches.
					for (int j = 0; j < c.isrunnings.size(); j++) {
						String iRunning = c.isrunnings.get(j);
						if (isRunning.equals(iRunning)) {
							String path = c.cards.get(j);
							pathList.add(path);
						}
					}
					// With no matching card, nextInt(0) below would throw, so the search stops
					// here.
					if(pathList.size()==0) {
						break;
					}
					int randomPostcard=new Random().nextInt(pathList.size());
					String path=pathList.get(randomPostcard);
					String filePath = FileHelper.getSdCardPath("//QuaravexClient//"+path);
					
					//检查
					File file=new File(filePath);
					// Files over 409600 bytes (400 KB) are not decoded; the loop moves on to the
					// next postcard entry.
					if(file.length()>409600L){
						Log.d("test", "[DetailsActivity] 文件太大："+filePath);
						continue;
					}
					Bitmap bitmap = BitmapFactory.decodeFile(filePath,opt);
					if (null != bitmap) {
						Drawable bd = new BitmapDrawable(bitmap);
						view.setBackgroundDrawable(bd);
						continue;
					}
					// Reached when decoding returned null; the search stops and the background is
					// left unchanged.
					break;
				}
			}
		}

	}

	/**
	 * 
	 * @param context
	 * @param type  4个选择之一:室内_下雪,室内_不下雪,室外_晴天,室外_不是晴天
	 * @return 明信片图片，没有时返回null
	 */
	public static Bitmap Apply(Context context, String type) {
		PostCardManager.getPostCardInstance().loadXml(FileHelper.getSdCardPath("//QuaravexClient//postcard.xml"));
		
		String postcardId = context.getSharedPreferences("pre", Context.MODE_PRIVATE).getString("applyed", "");
		ArrayList<String> pathList=new ArrayList<String>();
		
		//取明信片出来
		BitmapFactory.Options opt =new BitmapFactory.Options();
		opt.inPreferredConfig=Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		
		if (!"".equals(postcardId)) {
			com.quaravex.common.PostCard c;
			for (int i = 0; i < PostCardManager.getPostCardInstance().postcards.size(); i++) {
				c = PostCardManager.getPostCardInstance().postcards.get(i);
				if (postcardId.equals(c.id)) {
					
					for (int j = 0; j < c.isrunnings.size(); j++) {
						String iRunning = c.isrunnings.get(j);
						if (type.equals(iRunning)) {
							String path = c.cards.get(j);
							pathList.add(path);
						}
					}
					if(pathList.size()==0) {
						break;
					}
					int randomPostcard=new Random().nextInt(pathList.size());
					String path=pathList.get(randomPostcard);
					String filePath = FileHelper.getSdCardPath("//QuaravexClient//"+path);
					
					//检查
					File file=new File(filePath);
					// An oversized file is only logged; the loop continues, and without another
					// matching entry null is returned.
					if(file.length()>409600L){
						Log.d("test", "[DetailsActivity] 文件太大："+filePath);
					}else{
						Bitmap bitmap = BitmapFactory.decodeFile(filePath,opt);
						return bitmap;
					}
				}
			}
		}
		return null;
	}
}
