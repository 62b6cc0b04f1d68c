package com.obnero.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obnero.apkmanager.R;

/**
 * The QR code scanner.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpower_activity_capture);
	}
}
