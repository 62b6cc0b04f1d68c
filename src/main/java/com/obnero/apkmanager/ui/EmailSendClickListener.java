package com.obnero.apkmanager.ui;

import android.content.DialogInterface;

import com.obnero.apkmanager.struct.AppInfo;

import java.util.ArrayList;

class EmailSendClickListener implements DialogInterface.OnClickListener{
	
	final EmailActivity activity;
	
	private final ArrayList<AppInfo> apkList;
	
	EmailSendClickListener(EmailActivity activity, final ArrayList<AppInfo> apkList) {
		this.activity = activity;
		this.apkList = apkList;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// addSelectedAttachments runs before fillDefaultContent, so the body has their links. The button
		// index is ignored.
		activity.addSelectedAttachments(apkList);
		activity.fillDefaultContent();
		
	}

}
