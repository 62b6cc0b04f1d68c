/*
 * Shows the thanks screen without a title bar, sends helpme clicks to this activity's onClick, and
 * calls Logger.checkLogFile once when created.
 */
package com.obnero.apkmanager.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.Logger;

public class ThanksActivity extends BaseActivity implements View.OnClickListener {

	private Button helpButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.newpower_thanks_activity);
		helpButton = (Button) findViewById(R.id.helpme);
		helpButton.setOnClickListener(this);

		Logger.checkLogFile();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.helpme:
			break;
		default:
			break;
		}
	}
}
