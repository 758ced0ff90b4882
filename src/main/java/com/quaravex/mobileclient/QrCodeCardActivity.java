/*
 * Shows a QR code card for one stored group. onCreate reads "pos", loads the group list from
 * DatabaseManager, shows the name in two text views, and decodes the group icon from external
 * storage, falling back to the launcher icon. It then scales the icon to 40×40. Create2DCode
 * encodes a link holding the group's wiquanid as a 300×300 QR matrix and paints the scaled icon
 * into its centre. Back, by button or key, starts CircleDataActivity with the same pos and
 * finishes.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.quaravex.wicircle.sqlite.AndroidSQLiteOpenHelper;
import com.quaravex.wicircle.sqlite.DatabaseManager;
import com.quaravex.wicircle.sqlite.WiQuanData;

import fentavex.android.common.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QrCodeCardActivity extends Activity {
	/**
	 * Half the side of the centre icon: the icon is scaled to 40×40, and the centre window spans
	 * 39 pixels each way.
	 */
	private static final int IMAGE_HALFWIDTH = 20;// 宽度值，影响中间图片大小
	private ImageView groupImageView;
	private TextView groupNameTextView,groupName2;
	private ImageView qrcodeImg;
	private ImageView qrcodeBack;
	private Bitmap bitmap;
	int pos;
	int[] pixels = new int[40 * 40];

	DatabaseManager dbManager = new DatabaseManager(this);
	AndroidSQLiteOpenHelper dbHelper = new AndroidSQLiteOpenHelper(this);

	private List<WiQuanData> sqlData = new ArrayList<WiQuanData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.circle_qrcode_card);

		Intent intent = this.getIntent();
		pos = intent.getExtras().getInt("pos");
		groupImageView = (ImageView) findViewById(R.id.qrcode_card);
		groupNameTextView = (TextView) findViewById(R.id.qrcode_card_tv);
		groupName2 = (TextView) findViewById(R.id.qrcode_card_tips_tv2);
		// pos must index this list; an out-of-range pos throws on the next line.
		sqlData = dbManager.getWiQuanDatas();
		groupNameTextView.setText(sqlData.get(pos).name);
		groupName2.setText(sqlData.get(pos).name);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		try {
	

			String filePath = FileHelper.getSdCardPath("//QuaravexWiQuan//"
					+ sqlData.get(pos).icon);
			File file = new File(filePath);
			// Only logs a large file; decoding goes ahead either way.
			if (file.length() > (200 * 1024)) { // 大于200K
				Log.d("test", "[DetailsActivity] 文件太大：" + filePath);

			}
			bitmap = BitmapFactory.decodeFile(filePath, opt);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
			}

			groupImageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Matrix m = new Matrix();
		// Scales each axis to 40 pixels; for example, an 80×120 icon gets sx 0.5 and sy about
		// 0.333, giving 40×40.
		float sx = (float) 2 * IMAGE_HALFWIDTH / bitmap.getWidth();
		float sy = (float) 2 * IMAGE_HALFWIDTH / bitmap.getHeight();
		m.setScale(sx, sy);// 设置缩放比例
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, false);// 建立新的bitmap，其内容是对原bitmap的缩放后的图
		qrcodeBack = (ImageView) findViewById(R.id.circle_qrcode_back);

		qrcodeBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Back();
			}
		});

		String wiQuanId = sqlData.get(pos).wiquanid;
		String strCode = "http://www.qrlink.example/?WiQuanId=" + wiQuanId;
		try {

			Bitmap t = Create2DCode(strCode);
			qrcodeImg = (ImageView) findViewById(R.id.qrcode_card_img);
			qrcodeImg.setImageBitmap(t);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the scaled 40×40 bitmap field, so it must run after onCreate has scaled it. Pixels
	 * stay 0 (transparent) where the matrix is false, dark modules become opaque black, and the
	 * centre window takes the icon's pixels instead.
	 */
	private Bitmap Create2DCode(String str) throws WriterException {

		// 生成二维矩阵,编码时指定大小
		BitMatrix matrix = new MultiFormatWriter().encode(str,
				BarcodeFormat.QR_CODE, 300, 300);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int halfW = width / 2;
		int halfH = height / 2;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {

				// With a width of 300, halfW is 150, so x runs from 131 to 169. The icon column x
				// - 150 + 20 then runs from 1 to 39, which stays inside the 40-pixel icon.
				if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
						&& y > halfH - IMAGE_HALFWIDTH
						&& y < halfH + IMAGE_HALFWIDTH) {

					pixels[y * width + x] = bitmap.getPixel(x - halfW
							+ IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);

				}

				else if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Back();

		}
		return super.onKeyDown(keyCode, event);
	}

	private void Back() {

		// Starts CircleDataActivity again with the same pos instead of returning a result, then
		// finishes this screen.
		Intent i = new Intent(QrCodeCardActivity.this,
				CircleDataActivity.class);
		i.putExtra("pos", pos);
		startActivity(i);
		QrCodeCardActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);

		QrCodeCardActivity.this.finish();

	}

}
