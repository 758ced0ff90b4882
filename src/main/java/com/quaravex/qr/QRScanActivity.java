/*
 * Scans camera frames until one QR code is read, then leaves. surfaceCreated opens the default
 * camera, records the preview size and asks for a single preview frame. onPreviewFrame wraps that
 * frame for decode and, when nothing is found, asks for the next single frame, so frames are
 * examined one at a time. The first successful decode sets isHandled, shows the text and starts
 * JoinWircleSucceedActivity when the text carries a non-empty WiQuanId parameter, otherwise
 * OpenQRScanLink. Destroying the surface releases the camera.
 */
package com.quaravex.qr;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Patterns;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quaravex.mobileclient.JoinWircleSucceedActivity;
import com.quaravex.mobileclient.R;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码：摄像头预览的每一帧交给 decode(LuminanceSource) 用 zxing 识别。
 * 带 WiQuanId 参数的团团圈二维码（QrCodeCardActivity 生成）转到 JoinWircleSucceedActivity 加入圈子，
 * 其他内容转到 OpenQRScanLink 显示并可打开链接。
 */
public class QRScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * One reader is reused for every frame; its hints are set once in onCreate and it is reset
	 * after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;
	private int previewWidth;
	private int previewHeight;
	private TextView resultTv;
	private boolean isHandled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);

		// Limiting formats to QR codes and asking for a harder search trades speed for fewer
		// missed codes per frame.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);

		resultTv = (TextView) findViewById(R.id.QRScan_result_tv);
		findViewById(R.id.QRScan_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		SurfaceView preview = (SurfaceView) findViewById(R.id.QRScan_preview_view);
		preview.getHolder().addCallback(this);
	}

	/**
	 * 识别一帧图像。识别出二维码时按内容跳转并返回 true；没有识别出时返回 false。
	 */
	public boolean decode(LuminanceSource source) {
		// Once a result has been handled, further calls report success without decoding, so a
		// later frame cannot start a second screen.
		if (isHandled) {
			return true;
		}
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return false;
		} finally {
			// Runs on success and failure alike, clearing state that decodeWithState kept from
			// this frame.
			reader.reset();
		}
		isHandled = true;
		handleResult(result.getText());
		return true;
	}

	private void handleResult(String text) {
		resultTv.setText(text);
		URLAnalysis urlAnalysis = new URLAnalysis();
		urlAnalysis.analysis(text);
		String wiQuanId = urlAnalysis.getParam("WiQuanId");
		Intent intent;
		if (wiQuanId != null && wiQuanId.length() > 0) {
			// 团团圈二维码：加入圈子
			intent = new Intent(this, JoinWircleSucceedActivity.class);
			intent.putExtra("WiQuanId", wiQuanId);
		} else {
			intent = new Intent(this, OpenQRScanLink.class);
			intent.putExtra("Link", text);
			// isLink tells the next screen whether the whole text matches the platform's web URL
			// pattern.
			intent.putExtra("isLink", Patterns.WEB_URL.matcher(text).matches());
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The crop is the full preview with no horizontal flip; the default NV21 preview format
		// begins with the luminance plane that this source reads.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth,
				previewHeight, 0, 0, previewWidth, previewHeight, false);
		// After a successful decode no new callback is requested, so no further frames are
		// delivered.
		if (!decode(source) && camera != null) {
			// 没有识别出，取下一帧
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() gives the first back-facing camera and returns null when the device
			// has none.
			camera = Camera.open();
			if (camera == null) {
				resultTv.setText("无法打开摄像头");
				return;
			}
			camera.setPreviewDisplay(holder);
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			resultTv.setText("无法打开摄像头");
			// On any failure the camera is released so this activity does not keep holding it.
			closeCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before release so no frame reaches onPreviewFrame for a
			// released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
