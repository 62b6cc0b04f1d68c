/*
 * Lets the user browse folders, starting at external storage, and hands the chosen absolute path
 * back to the caller. show() is the one place that moves to a folder: it sets current, updates the
 * path label and rebuilds folders, the list the adapter reads. Item taps, the up button and
 * confirm all work from whatever show() last set.
 */
package com.obnero.apkmanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.apkmanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks a folder on external storage for SettingActivity: a tap enters a folder, up goes to the
 * parent, confirm returns result code 1 with the folder, ending in "/", under "selected_dir".
 * Cancel returns nothing.
 */
public class DirectoryChooserActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * The folder on screen. Only show() sets it, and taps, up and the returned path all start from
	 * it.
	 */
	File current;
	/**
	 * The adapter reads this very list, so it is changed in place and never replaced.
	 */
	private final ArrayList<String> folders = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView selectedText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpower_directory_chooser_activity);
		selectedText = (TextView) findViewById(R.id.txtvSelectedFolder);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, folders);
		ListView list = (ListView) findViewById(R.id.directoryList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.btnNavUp).setOnClickListener(this);
		findViewById(R.id.btnConfirm).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File folder) {
		current = folder;
		selectedText.setText(folder.getAbsolutePath());
		folders.clear();
		// listFiles() gives null for a folder that can't be read or isn't a directory. The list is
		// then left empty rather than failing.
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory() && !child.isHidden()) {
					folders.add(child.getName());
				}
			}
		}
		// Sorting a copy and refilling the same list keeps the adapter's reference valid. Names
		// are ordered ignoring case.
		String[] sorted = folders.toArray(new String[0]);
		Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		folders.clear();
		folders.addAll(Arrays.asList(sorted));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the sorted folders list, the same one the adapter shows, so it names
		// the tapped child.
		show(new File(current, folders.get(position)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNavUp:
			// At the file system root the parent is null and the button does nothing.
			if (current.getParentFile() != null) {
				show(current.getParentFile());
			}
			break;
		case R.id.btnConfirm:
			// The result code is 1, not RESULT_OK, so callers must test for 1. Example: a folder
			// /sdcard/Download comes back as "/sdcard/Download/".
			setResult(1, new Intent().putExtra("selected_dir", current.getAbsolutePath() + "/"));
			finish();
			break;
		case R.id.btnCancel:
			// Finishing without setResult leaves the result as RESULT_CANCELED with no data.
			finish();
			break;
		}
	}
}
