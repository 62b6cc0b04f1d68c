/*
 * Scans QR codes from the camera preview. onResume opens the default camera and streams its frames
 * to onPreviewFrame, surfaceCreated attaches the preview to the layout's surface, and onPause
 * detaches the callback and releases the camera. Each frame is decoded whole; the first one that
 * reads starts WifiApClientActivity with its text and closes the scanner.
 */
package com.obnero.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.wifiap.client.WifiApClientActivity;

import java.io.IOException;

/**
 * The QR code scanner: the camera's preview frames are decoded one by one until a QR code reads;
 * its text goes to WifiApClientActivity under "qrcode".
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpower_activity_capture);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (RuntimeException e) {
			// Camera.open throws a RuntimeException when the camera is busy or absent, so the
			// scanner closes with a message.
			ToastUtils.showMessageRes(this, R.string.ceamer_error);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release, so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera frameCamera) {
		Camera.Size size = frameCamera.getParameters().getPreviewSize();
		// The frame's leading width × height bytes are its luminance plane, read here uncropped
		// from (0, 0) and without mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			startActivity(new Intent(this, WifiApClientActivity.class).putExtra("qrcode", result.getText()));
			finish();
		} catch (ReaderException e) {
			// no QR code in this frame: the next one is tried
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The preview display is attached only when onResume has already opened the camera.
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
