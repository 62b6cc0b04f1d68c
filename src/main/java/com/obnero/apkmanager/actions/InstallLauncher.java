package com.obnero.apkmanager.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.ui.InstallActivity;

import java.util.ArrayList;

public class InstallLauncher {
	
    /**
     * Starts InstallActivity with only the entries whose chosen flag is set. If the size total is
     * zero, a toast is shown instead.
     */
    public static void installChosen (Context context,ArrayList<AppInfo> itemAppInfo) {
        
    	com.b.a.b_2.a(context,"UMENG_EVENT_BATCH_INSTALL");
    	
    	if (ApkSizeCalculator.calcTotalSize(context, itemAppInfo) == 0) {
    		ToastUtils.showMessageRes(context, R.string.not_choose_app);	
    	} else {
    		Bundle bundle = new Bundle();
            ArrayList<AppInfo> tempList = new ArrayList<AppInfo>();
            
            // save selected items
            for (int i=0;i<itemAppInfo.size();i++) {
            	if (itemAppInfo.get(i).chosen) {
            		tempList.add(itemAppInfo.get(i));	
            	}
            }
            
            // "chooseList" is the same key installOne uses, and both pass an ArrayList of AppInfo.
            // Every AppInfo goes into the intent, so it must be serializable.
            bundle.putSerializable("chooseList", tempList);
            
            // No activity starts when nothing is chosen.
            if (tempList.size() != 0) {
                Intent toMain = new Intent(context,InstallActivity.class);
                toMain.putExtras(bundle);
                context.startActivity(toMain);
            } 
    	}
    }
    
    /**
     * Same hand-off as installChosen, but with a one-item list and no chosen check.
     */
    public static void installOne (Context context,AppInfo appInfo) {
        
    	com.b.a.b_2.a(context,"UMENG_EVENT_INSTALL");
    	
    	Intent intent = new Intent(context,InstallActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<AppInfo> toPass = new ArrayList<AppInfo>();
        toPass.add(appInfo);
        bundle.putSerializable("chooseList", toPass);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
	
}
