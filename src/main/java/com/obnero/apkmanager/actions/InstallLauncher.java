/*
 * Starts InstallActivity with a list of apps to install, either the chosen entries of a list or a
 * single app. Both paths put an ArrayList<AppInfo> under the same "chooseList" key, so the
 * activity gets one shape for one app or many.
 */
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
	
    public static void installChosen (Context context,ArrayList<AppInfo> apps) {
        
    	com.b.a.b_2.a(context,"UMENG_EVENT_BATCH_INSTALL");
    	
    	// When calcTotalSize returns 0, the call ends with the not_choose_app message and no
    	// activity is started.
    	if (ApkSizeCalculator.calcTotalSize(context, apps) == 0) {
    		ToastUtils.showMessageRes(context, R.string.not_choose_app);	
    	} else {
    		Bundle bundle = new Bundle();
            ArrayList<AppInfo> chosenApps = new ArrayList<AppInfo>();
            
            // save selected items
            for (int i=0;i<apps.size();i++) {
            	// Only entries whose chosen flag is set are copied, and they keep their order from
            	// the input list.
            	if (apps.get(i).chosen) {
            		chosenApps.add(apps.get(i));	
            	}
            }
            
            bundle.putSerializable("chooseList", chosenApps);
            
            // A second guard: if no entry has chosen set, nothing starts even though the total was
            // nonzero.
            if (chosenApps.size() != 0) {
                Intent intent = new Intent(context,InstallActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } 
    	}
    }
    
    public static void installOne (Context context,AppInfo appInfo) {
        
    	com.b.a.b_2.a(context,"UMENG_EVENT_INSTALL");
    	
    	Intent intent = new Intent(context,InstallActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<AppInfo> toPass = new ArrayList<AppInfo>();
        // A one-element list keeps the single-app path in the same format as the batch path.
        toPass.add(appInfo);
        bundle.putSerializable("chooseList", toPass);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
	
}
