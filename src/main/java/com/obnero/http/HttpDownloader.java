package com.obnero.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Basic HTTP Downloader.
 */
public class HttpDownloader {
    
    /**
     * Both timeouts are in milliseconds and are applied in the constructor, so a silent server
     * fails a connect or a single read after 5 seconds.
     */
    private final int connectTimeout = 5000;
    private final int readTimeout = 5000;
    private URL url = null;
    private HttpURLConnection connection = null;
    private long contentLength = 0;
    private long downloadedBytes = 0;
    private DownloadListener listener = null;
    private boolean cancelled = false;
    
    /**
     * Listener interface for download progress.<br/>
     * <br/>
     * basic information(errors, download progress, etc) is returned here.
     * */
    public interface DownloadListener {
        
        /**
         * Download Started
         * */
        public void onStart();
        
        /**
         * Called when a error is found.
         * @param errorCode error code.
         * <ul>
         * <li><b>1</b> Network Error.</li>
         * <li><b>2</b> No connection or I/O Error.</li>
         * </ul>
         * */
        public void onError(int errorCode);
        
        /**
         * Progress update.
         * @param percent current download percent.(calculated by floor)
         * @param bytes bytes downloaded.
         * @param speed download speed. 
         * */
        public void onProgress(int percent, long bytes, long speed);
        
        /**
         * download complete
         * */
        public void onComplete();
    }

    /**
     * Developer should call this method to create a <b>HttpDownloader</b>
     * 
     * @param address url to download
     * */
    public HttpDownloader(String address) {
        // Any failure while opening leaves connection null. download() then reports
        // onError(2) instead of the constructor throwing. The address is used as given: decoding
        // it would turn "+" and escapes such as %2F into other characters.
        try {
                this.url = new URL(address);
                this.connection =
                    (HttpURLConnection) this.url.openConnection();
                this.connection.setConnectTimeout(connectTimeout);
                this.connection.setReadTimeout(readTimeout);
        } catch (MalformedURLException e) {             
        } catch (Exception e) {
        }
    }
    
    /**
     * Set Progress Listener.
     * */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
    
    /**
     * Downloads the whole resource, starting from byte 0.
     */
    public void download(OutputStream os) {
        download(os, 0);
    }

    /**
     * Download Resources from server.
     * 
     * @param os output stream
     * */
    public void download(OutputStream os, long offset) {
        if (this.connection == null) {
            if (this.listener != null) {
                this.listener.onError(2);
            }
            return;
        }

        try {
            this.connection.setRequestMethod("GET");
            // A Range header is sent only for a positive offset. downloadedBytes starts at the
            // offset so progress counts bytes already held. Example: offset 1000 with a remaining
            // body of 3000 gives contentLength 4000.
            if (offset > 0) {
                this.connection.setRequestProperty("RANGE", "bytes="
                        + offset + "-");
                downloadedBytes = offset;
            }
        } catch (ProtocolException e) {
        }

        transfer(os);
    }

    private void transfer(OutputStream os) {
        if (this.listener != null) {
            this.listener.onStart();
        }

        try {
                // This system property is JVM-wide, so it also affects every other
                // HttpURLConnection in the process.
                System.setProperty("http.keepAlive", "false");
            this.connection.connect();
            int responseCode = this.connection.getResponseCode();
            
            // Any status outside 2xx, or a whole body (not 206) sent for a range, becomes an
            // IOException, so it reaches onError(1) along with connect failures. A length the
            // server does not send (-1) stays unknown as -1.
            if (responseCode >= 200 && responseCode < 300 && (this.downloadedBytes == 0 || responseCode == 206)) {
	            long length = this.connection.getContentLengthLong();
	            this.contentLength = length < 0 ? -1 : this.downloadedBytes + length;
            } else {
            	throw new IOException("Server respond " + responseCode);
            }
        } catch (Exception e) {
            if (this.listener != null) {
                this.listener.onError(1);
            }
            return;
        }

        // A cancelled download returns with no further callback, neither onError nor onComplete.
        if (cancelled) {
            return;
        }

        InputStream is = null;
        try {
            is = this.connection.getInputStream();

            if (cancelled) {
                return;
            }

            byte[] readBytes = new byte[4096];
            int currentBytes = 0;
            long lastTimeStamp = System.currentTimeMillis();
            long lastBytes = 0;
            long curStamp = 0;

            while ((currentBytes = is.read(readBytes)) != -1) {
                if (cancelled) {
                    return;
                }

                os.write(readBytes, 0, currentBytes);

                downloadedBytes += currentBytes;
                curStamp = System.currentTimeMillis();
                lastBytes += currentBytes;

                if (this.listener != null) {
                    // Progress fires at most once per 100 ms. Speed is the window's byte count
                    // times 10, read as bytes per second as if the window were exactly 100 ms:
                    // 40960 bytes gives 409600.
                    if (curStamp - lastTimeStamp >= 100) {
                        // The int cast floors the percentage, so 99.9 reports 99. It stays 0 while
                        // the length is unknown.
                        int percent = contentLength <= 0 ? 0
                                : (int) (downloadedBytes * 100.0f / contentLength);
                        this.listener.onProgress(percent,
                                downloadedBytes, lastBytes * (1000 / 100));

                        lastTimeStamp = curStamp;
                        lastBytes = 0;
                    }
                }
                if (cancelled) {
                    return;
                }
            }

            // The final update always reports 100 percent, every byte held and zero speed.
            if (this.listener != null) {
                this.listener.onProgress(100, downloadedBytes, 0);
            }

            if (this.connection != null) {
                this.connection.disconnect();
            }

        } catch (Exception e) {
            // Failures of os.write also end here, so write errors report code 2 as well.
            if (this.listener != null) {
                this.listener.onError(2);
            }
            return;
        } finally {
            // Runs on every exit from the try, including the cancelled returns and the error path.
            this.connection.disconnect();
        }

        // os is never closed in this class. The caller owns it and must close it, for example in
        // onComplete.
        if (this.listener != null) {
            this.listener.onComplete();
        }
    }

	/**
	 * Caller-facing variant of DownloadListener whose completion carries the stored file path.
	 */
	public interface DownloadCallback {
		public void onStart();
		
		public void onError(int errCode);
		
		/**
         * Progress update.
         * @param percent current download percent.(calculated by floor)
         * @param bytes bytes downloaded.
         * @param speed download speed.
         * */
		public void onProgress(int percent, long bytes, long speed);
		
		/**
		 * Called when the task complete.
		 * @param filePath The path where target file stored in.
		 * */
		public void onComplete(String filePath);
	}
}
