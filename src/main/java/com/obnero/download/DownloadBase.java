package com.obnero.download;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.server.HttpServer;

import java.io.File;
import java.io.OutputStream;

public abstract class DownloadBase implements Runnable {

    /**
     * Read once when the class loads, so later changes to receiverBoxPath do not change it.
     */
    protected static String downloadDir = AppShareApplication.receiverBoxPath + File.separator;
    
    protected String url;
    protected OutputStream output;
    protected DownloadHandle httpDownloader = null;
    
    public interface DownloadHandle {

    }
    
    /**
     * build download url using specified host/path and params.
     * @param host server host
     * @param path file path on the server
     * @param params paramter list
     * @return url string
     * */
    public static String buildUrl(String host, String path, String[] params) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://");
        sb.append(host);
        sb.append(':');
        sb.append(HttpServer.PORT);
        if (path != null) {
            sb.append('/');
            sb.append(path);
        }
        if (params != null) {
            sb.append('?');
            for (int i = 0; i < params.length; i++) {
                sb.append(params[i]);
                if (i < params.length - 1) {
                    sb.append('&');
                }
            }
        }
        
        return sb.toString();
    }
}
