package com.obnero.apkmanager.ui;

import android.app.Activity;
import android.os.Bundle;

import com.obnero.apkmanager.R;

/**
 * Picks a folder on external storage.
 */
public class DirectoryChooserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpower_directory_chooser_activity);
	}
}
