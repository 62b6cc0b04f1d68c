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
            File[] apks = dir.listFiles(new ApkRenameFilter());
            if (apks != null) {
                for (int i = 0; i < apks.length; i++) {
                    File apk = apks[i];
                    // Keeps the text before the marker and the _SIZE part before it, so
                    // App_PleaseRenameMeExtensionToApk becomes App.apk and My_App-v1_SIZE5_...
                    // becomes My_App-v1.apk. A name that begins with the marker gives the bare
                    // name .apk.
                    String[] nameParts = apk.getName().split("(_SIZE\\d+)?_PleaseRenameMeExtensionToApk", -1);
                    if (nameParts.length > 1) {
                        // The result of renameTo is ignored, so a clash with an existing name
                        // leaves the file as it was.
                        apk.renameTo(new File(StoragePaths.bluetoothPath + nameParts[0] + ".apk"));
                    }
                }
            }
        }
        return null;
    }
}
