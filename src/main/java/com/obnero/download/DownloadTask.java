/*
 * Prepares one download. The constructor takes the file name from the URL's last path segment,
 * deletes any existing file of that name in the receive-box directory and opens an appending
 * stream. run() then hands that stream to HttpDownloader, with a listener that relays events to
 * the callback.
 */
package com.obnero.download;

import com.obnero.http.HttpDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Download Task.
 * 
 */
public class DownloadTask extends DownloadBase {

    File targetFile;
    HttpDownloader.DownloadCallback callback;

    public DownloadTask(String url, HttpDownloader.DownloadCallback callback) {
        // The address goes to the downloader as given; only the file name is decoded, and the
        // query is not part of it.
        this.url = url;
        this.callback = callback;
        
        // For a URL ending in /a/My%20App.apk?x=1, the query is dropped, the rest is decoded, and
        // the last segment, My App.apk, becomes the file name.
        String[] urlParts = decodeUrl(url.split("\\?")[0]).split(File.separator);
        String filename = urlParts[urlParts.length - 1];
        
        targetFile = new File(downloadDir + filename);
        File parent = targetFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        
        if (targetFile.exists()) {
            targetFile.delete();
        }
        
        try {
            output = new FileOutputStream(targetFile, true);
        } catch (FileNotFoundException e) {
            
        }
    }

    protected String decodeUrl(String url) {
        String decoded = null;
        try {
            decoded = URLDecoder.decode(url, "UTF8");
        } catch (UnsupportedEncodingException e) {
        }
        return decoded;
    }

    @Override
    public void run() {
        HttpDownloader downloader = new HttpDownloader(url);
        
        downloader.setListener(new DownloadTaskListener(this));
        downloader.download(output);
    }
}
