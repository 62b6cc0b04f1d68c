/*
 * Serves the chosen apps' APK files through HttpServer and shows a QR code holding the sender's
 * Wi-Fi name, its IP address and each app's name and file name. onCreate builds the server from
 * the apps' paths, starts it, then encodes describe's JSON into a 480-pixel bitmap. A failure in
 * any of these steps shows an error and closes the screen. onDestroy stops the server.
 */
package com.obnero.wifiap.server;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.server.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the chosen apps over Wi-Fi: serves their APK files with HttpServer and shows a QR code of
 * what a receiver needs, the sender's Wi-Fi name and address and each app's name and file.
 */
public class WifiApServerActivity extends Activity {
	private HttpServer server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpower_wifi_ap_server_activity_layout);
		@SuppressWarnings("unchecked")
		ArrayList<AppInfo> apps = (ArrayList<AppInfo>) getIntent().getSerializableExtra("choose_app_file_list");
		// Without the extra, the server starts with no files and the QR code lists an empty apps
		// array.
		if (apps == null) {
			apps = new ArrayList<AppInfo>();
		}
		ArrayList<String> paths = new ArrayList<String>();
		for (AppInfo app : apps) {
			paths.add(app.appPath);
		}
		server = new HttpServer(paths);
		try {
			server.start();
			String text = describe(apps);
			((ImageView) findViewById(R.id.qrcode)).setImageBitmap(encode(text, 480));
			((TextView) findViewById(R.id.title)).setText(R.string.qrcode_tips);
		} catch (IOException e) {
			ToastUtils.showMessageRes(this, R.string.error_message);
			finish();
		} catch (JSONException e) {
			ToastUtils.showMessageRes(this, R.string.error_message);
			finish();
		} catch (WriterException e) {
			ToastUtils.showMessageRes(this, R.string.error_message);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		server.stop();
	}

	/** The QR code's text: {"ssid", "host", "apps": [{"name", "file"}]}. */
	private String describe(ArrayList<AppInfo> apps) throws JSONException {
		WifiInfo wifi = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo();
		JSONObject sender = new JSONObject();
		// The quotes that getSSID puts around the name are removed, so the receiver gets the plain
		// name to compare and quote again.
		sender.put("ssid", wifi.getSSID().replace("\"", ""));
		// getIpAddress gives an int, which is formatted as dotted IPv4 text for the receiver to
		// download from.
		sender.put("host", Formatter.formatIpAddress(wifi.getIpAddress()));
		JSONArray files = new JSONArray();
		for (AppInfo app : apps) {
			// Only the file name is sent, not the full path, and the receiver requests each file
			// from host by this name.
			files.put(new JSONObject().put("name", app.appName).put("file", new File(app.appPath).getName()));
		}
		sender.put("apps", files);
		return sender.toString();
	}

	static Bitmap encode(String text, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets app names with characters outside Latin-1 be encoded.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// BitMatrix is indexed as (x, y), while the pixel array is row-major: pixel (x, y)
				// sits at y * size + x, so with size 480 the point (2, 1) goes to index 482.
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}
