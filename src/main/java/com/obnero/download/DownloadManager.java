/*
 * Builds a URL from host, path and parameters via DownloadBase.buildUrl and queues a DownloadTask
 * on one shared single-thread executor, so downloads run one at a time in submission order.
 */
package com.obnero.download;

import com.obnero.http.HttpDownloader;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloadManager {
    
    private static DownloadManager instance = null;
    private Executor executor = null;
    
    private DownloadManager() {
        executor = Executors.newSingleThreadExecutor();
    }
    
    /**
     * Synchronized lazy creation, so concurrent first callers all get the same instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }
    
    public void download(String remoteHost,
            String remoteFilePath,
            String[] params, HttpDownloader.DownloadCallback callback) {
        String url = DownloadBase.buildUrl(remoteHost, remoteFilePath, params);
        executor.execute(new DownloadTask(url, callback));
    }
    
}
