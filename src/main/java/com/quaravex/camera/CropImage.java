/*
 * onCreate reads the intent extras and loads a size-capped copy of the picture with loadBitmap. It
 * then takes the centered region from cropRect and scales it if asked. The result waits in
 * mCropped until a button is pressed. onSaveClicked later uses mSaveUri, mOutputFormat and
 * mCropped, so it relies on onCreate having set all three. Without a readable picture or an
 * "output" Uri, the activity cancels before any view is wired.
 */
package com.quaravex.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaravex.mobileclient.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪图片：读入 intent data 指向的图片，按 aspectX/aspectY（或 outputX/outputY 的比例）取居中的最大区域，
 * 没有比例时保留整张图；给了 outputX/outputY 时缩放到该尺寸。点“保存”把结果按 outputFormat（默认 JPEG）
 * 写到 "output" 指向的 Uri，并返回 RESULT_OK；点“取消”返回 RESULT_CANCELED，不写文件。
 */
public class CropImage extends NoSearchActivity {
	/** 读入的图片最长边不超过这个值，以免占用太多内存 */
	private static final int MAX_SIDE = 1024;

	private Uri mSaveUri = null;
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
	private Bitmap mCropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		int aspectX = 0;
		int aspectY = 0;
		int outputX = 0;
		int outputY = 0;
		if (extras != null) {
			mSaveUri = (Uri) extras.getParcelable("output");
			String format = extras.getString("outputFormat");
			if (format != null) {
				try {
					// valueOf needs the exact enum constant name, such as "PNG". Any other text
					// falls back to JPEG.
					mOutputFormat = Bitmap.CompressFormat.valueOf(format);
				} catch (IllegalArgumentException e) {
					mOutputFormat = Bitmap.CompressFormat.JPEG;
				}
			}
			// getInt gives 0 for a missing key, and 0 later counts as "no ratio" or "no scaling".
			aspectX = extras.getInt("aspectX");
			aspectY = extras.getInt("aspectY");
			outputX = extras.getInt("outputX");
			outputY = extras.getInt("outputY");
		}

		Bitmap bitmap = loadBitmap(intent.getData());
		if (bitmap == null || mSaveUri == null) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Without its own ratio, the output size serves as the ratio. For example, outputX 200 and
		// outputY 100 crop a 2:1 region, so the later scale does not stretch the image.
		if (aspectX <= 0 || aspectY <= 0) {
			aspectX = outputX;
			aspectY = outputY;
		}
		Rect r = cropRect(bitmap.getWidth(), bitmap.getHeight(), aspectX, aspectY);
		mCropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		if (outputX > 0 && outputY > 0) {
			mCropped = Bitmap.createScaledBitmap(mCropped, outputX, outputY, true);
		}

		((ImageView) findViewById(R.id.image)).setImageBitmap(mCropped);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveClicked();
			}
		});
		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/** 居中的裁剪区域：给了比例时取该比例的最大区域，否则取整张图 */
	static Rect cropRect(int width, int height, int aspectX, int aspectY) {
		if (aspectX <= 0 || aspectY <= 0) {
			return new Rect(0, 0, width, height);
		}
		int w = width;
		// The height is first fitted to the full width. If that height is too tall, the width is
		// fitted to the full height instead. For example, 800x600 at 1:1 gives h=800>600, so h=600
		// and w=600, and the rect is (100,0,700,600). The long arithmetic keeps width*aspectY from
		// overflowing.
		int h = (int) ((long) width * aspectY / aspectX);
		if (h > height) {
			h = height;
			w = (int) ((long) height * aspectX / aspectY);
		}
		// An extreme ratio can round a side to 0. For example, 100x100 at 1000:1 gives h=0, which
		// becomes 1 here, so createBitmap never gets an empty size.
		w = Math.max(w, 1);
		h = Math.max(h, 1);
		int left = (width - w) / 2;
		int top = (height - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	private Bitmap loadBitmap(Uri uri) {
		if (uri == null) {
			return null;
		}
		InputStream is = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			is = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			int sample = 1;
			// The sample doubles until both sides fit MAX_SIDE. For example, 3000x2000 becomes
			// 3000 at 1, 1500 at 2, then 750x500 at 4, so sample is 4.
			while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
				sample *= 2;
			}
			// Fresh options turn inJustDecodeBounds off again. The stream is reopened because the
			// bounds pass has already read the first one.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			is = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(is, null, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {}
		}
	}

	private void onSaveClicked() {
		OutputStream os = null;
		try {
			// For file Uris, the parent folders are made first so the output file can be created.
			// Other schemes are left to the content resolver.
			if ("file".equals(mSaveUri.getScheme())) {
				File parent = new File(mSaveUri.getPath()).getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
			}
			os = getContentResolver().openOutputStream(mSaveUri);
			mCropped.compress(mOutputFormat, 75, os);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		} finally {
			try {
				if (os != null) os.close();
			} catch (Exception e) {}
		}
		// The returned intent carries the save Uri's text as its action.
		setResult(RESULT_OK, new Intent(mSaveUri.toString()));
		finish();
	}
}
