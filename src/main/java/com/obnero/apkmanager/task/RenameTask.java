package com.obnero.apkmanager.task;

import android.os.AsyncTask;

import com.obnero.apkmanager.StoragePaths;
import com.obnero.apkmanager.parse.StorageUtils;

import java.io.File;

public class RenameTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (StorageUtils.isExternalStorageReady()) {
            File dir = new File(StoragePaths.bluetoothPath);
            // listFiles returns null when the folder is missing or unreadable, and that case is
            // skipped.
            File[] apks = dir.listFiles(new ApkRenameFilter(this));
            if (apks != null) {
                for (int i = 0; i < apks.length; i++) {
                    File apk = apks[i];
                    // Keeps the text before the marker and the _SIZE part before it, so
                    // App_PleaseRenameMeExtensionToApk becomes App.apk and My_App-v1_SIZE5_...
                    // becomes My_App-v1.apk. A name that begins with the marker gives the bare
                    // name .apk.
                    String[] temp = apk.getName().split("(_SIZE\\d+)?_PleaseRenameMeExtensionToApk", -1);
                    if (temp.length > 1) {
                        File nameapk = new File(StoragePaths.bluetoothPath + temp[0] + ".apk");
                        // The result of renameTo is ignored, so a clash with an existing name
                        // leaves the file as it was.
                        apk.renameTo(nameapk);
                    }
                }
            }
        }
        return null;
    }
}
