/*
 * Robolectric tests of the Wi-Fi transfer, sender to receiver, over loopback. On the Wi-Fi tab the
 * user checks installed apps. The sender screen then shows a QR code. The receiver reads that code
 * from a camera frame built out of the bitmap, joins the network and downloads each apk into the
 * receiver box. The other tests cover the connection timeout, the five-app cap, URL building and
 * HttpDownloader's error codes and progress reports. Setup fills app and main for every test.
 * send() records the sender controller so that teardown can close it.
 */
package com.obnero.apkmanager.ui;

import static com.obnero.apkmanager.ui.InstalledAppsTest.startedScreen;
import static com.obnero.apkmanager.ui.InstalledAppsTest.tapDrawer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.Host;
import com.obnero.apkmanager.MainActivity;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.download.DownloadBase;
import com.obnero.download.DownloadManager;
import com.obnero.http.HttpDownloader;
import com.obnero.server.HttpServer;
import com.obnero.wifiap.client.WifiApClientActivity;
import com.obnero.wifiap.server.WifiApServerActivity;
import com.obnero.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiTransferTest {
	private Application app;
	private MainActivity main;
	/**
	 * Set only by send(); stays null in tests that never show a sender, which is why teardown
	 * checks it.
	 */
	private ActivityController<WifiApServerActivity> sender;

	@Before
	public void onTheSendersWifi() throws Exception {
		app = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("\"ApkShare\"");
		shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// These two apks are what the Wi-Fi tab lists; the first test expects exactly 2 entries.
		Host.install("alpha", Host.DATA_APPS, true);
		Host.install("beta", Host.DATA_APPS, true);
		main = (MainActivity) Host.launch();
		Host.openTab(main, 0);
	}

	@After
	public void stopSending() {
		if (sender != null) {
			sender.pause().stop().destroy();
		}
	}

	/**
	 * Taps the first drawer entry and takes the intent that tap started. It runs the sender
	 * through setup() (create, start, resume) and keeps the controller for teardown.
	 */
	private WifiApServerActivity send(WifiTranferActivity wifi) throws Exception {
		tapDrawer(wifi, 0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		sender = Robolectric.buildActivity(WifiApServerActivity.class, intent).setup();
		return sender.get();
	}

	private static Bitmap qr(WifiApServerActivity server) {
		// The cast only holds while the qrcode view shows a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) server.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
	}

	/** The camera's frame (NV21) of what it sees: the sender's QR code on its screen. */
	private static byte[] frame(Bitmap seen) {
		int width = seen.getWidth();
		int height = seen.getHeight();
		// NV21 is a full-size Y plane followed by interleaved VU at quarter resolution. For a
		// 100x100 bitmap that is 10000 luma bytes plus 5000 chroma bytes, 15000 in all.
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = seen.getPixel(x, y);
				// Luma is the plain RGB average. White gives 255, stored as byte -1, which
				// decoders read back as unsigned 255.
				nv21[y * width + x] = (byte) ((Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3);
			}
		}
		// A chroma of 128 is neutral, so the frame is pure grayscale.
		java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
		return nv21;
	}

	@Test
	public void twoApksMoveFromTheWifiTabToTheReceiverBoxOverLoopback() throws Exception {
		WifiTranferActivity wifi = (WifiTranferActivity) Host.openTab(main, 2);
		GridView grid = (GridView) wifi.findViewById(R.id.local_app_list);
		assertEquals(2, grid.getCount());
		for (int i = 0; i < 2; i++) {
			// Each getView call with a null convertView builds a new cell, so the name check and
			// the click act on that cell's own views.
			android.view.View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(wifi.wifiAdapter.getApps().get(i).appName,
					((TextView) cell.findViewById(R.id.name)).getText().toString());
			cell.findViewById(R.id.ic).performClick();
		}
		Host.settle();
		// After settling, the first menu item's count shows the two checked apps.
		assertEquals(2, ((com.obnero.menu.WifiMenuAdapter) ((GridView) wifi.findViewById(R.id.menu)).getAdapter())
				.getItems().get(0).count);
		Bitmap code = qr(send(wifi));

		wifi.findViewById(R.id.wifi_receiver).performClick();
		CaptureActivity capture = (CaptureActivity) startedScreen();
		// The camera is a private field, so it is read by reflection to drive its preview
		// callback.
		java.lang.reflect.Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Parameters parameters = camera.getParameters();
		// The preview size must match the bitmap so that the frame's byte length and layout fit
		// what the capture screen decodes.
		parameters.setPreviewSize(code.getWidth(), code.getHeight());
		camera.setParameters(parameters);
		// An all-zero frame is a black image with no code in it, so the capture screen must stay
		// open.
		shadowOf(camera).invokePreviewCallback(new byte[code.getWidth() * code.getHeight() * 3 / 2]);
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(code));
		assertTrue(capture.isFinishing());

		// The receiver is not on the sender's Wi-Fi yet: it joins it, then the scan results come.
		WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Kept so that the ApkShare connection can be restored once the receiver has started while
		// connected elsewhere.
		WifiInfo joined = manager.getConnectionInfo();
		WifiInfo elsewhere = ShadowWifiInfo.newInstance();
		shadowOf(elsewhere).setSSID("\"Elsewhere\"");
		shadowOf(manager).setConnectionInfo(elsewhere);
		WifiApClientActivity receiver = (WifiApClientActivity) startedScreen();
		shadowOf(manager).setConnectionInfo(joined);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		TextView status = (TextView) receiver.findViewById(R.id.download_info);
		// The download runs on other threads, so this sleeps in real time, up to 200 x 50 ms = 10
		// s, and settles the main looper on each pass.
		for (int i = 0; i < 200 && !status.getText().toString().equals(app.getString(R.string.download_finish)); i++) {
			Thread.sleep(50);
			Host.settle();
		}
		// Moving the clock 31 s ahead would show the timeout dialog, as the next test proves. Its
		// absence shows that a finished transfer ends the timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.download_finish), status.getText().toString());
		assertEquals(100, ((android.widget.ProgressBar) receiver.findViewById(R.id.circle_progress)).getProgress());
		for (String name : new String[] { "alpha.apk", "beta.apk" }) {
			// Each received file must match its source byte for byte.
			assertArrayEquals(Files.readAllBytes(new File(Host.DATA_APPS, name).toPath()),
					Files.readAllBytes(new File(AppShareApplication.receiverBoxPath, name).toPath()));
		}

		SdcardApkActivity sd = (SdcardApkActivity) Host.openTab(main, 1);
		sd.findViewById(R.id.reciver_box).performClick();
		ReceiverBoxActivity box = (ReceiverBoxActivity) startedScreen();
		List<String> names = InstalledAppsTest.names((ListView) box.findViewById(R.id.local_app_list));
		// containsAll, because the box may hold other entries too.
		assertTrue(names.containsAll(List.of("Alpha", "Beta")));
	}

	@Test
	public void noConnectionInTimeEndsWithTheTimeoutDialog() throws Exception {
		// The code names the network Elsewhere while the device stays on ApkShare, so the receiver
		// never connects.
		Intent scanned = new Intent(app, WifiApClientActivity.class).putExtra("qrcode",
				"{\"ssid\":\"Elsewhere\",\"host\":\"127.0.0.1\",\"apps\":[{\"name\":\"Alpha\",\"file\":\"alpha.apk\"}]}");
		WifiApClientActivity receiver = Robolectric.buildActivity(WifiApClientActivity.class, scanned).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(timeout.isShowing());
		// The negative button of the timeout dialog must finish the receiver.
		timeout.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertTrue(receiver.isFinishing());
	}

	/**
	 * Adds a database row of type 4 with its own copy of the beta apk. For "C" that is package
	 * com.example.c and file C.apk.
	 */
	private AppInfo stored(String name, AppDbHelper database) throws Exception {
		AppInfo info = new AppInfo();
		info.appName = name;
		info.packageName = "com.example." + name.toLowerCase();
		info.appPath = Host.put("beta", name + ".apk").getPath();
		info.type = 4;
		database.insertAppInfo(info);
		return info;
	}

	@Test
	public void rulesFiveAppCapUrlsDownloadErrorsAndTheQrText() throws Exception {
		AppDbHelper database = AppDbHelper.getInstance(app);
		// These four rows plus the two installed apks give the 6 grid entries asserted below.
		for (String name : new String[] { "C", "D", "E", "F" }) {
			stored(name, database);
		}
		WifiTranferActivity wifi = (WifiTranferActivity) Host.openTab(main, 2);
		GridView grid = (GridView) wifi.findViewById(R.id.local_app_list);
		assertEquals(6, grid.getCount());
		for (int i = 0; i < 6; i++) {
			// The sixth click goes over the cap of five: it is refused with the toast and the
			// count stays at 5.
			grid.performItemClick(null, i, i);
		}
		assertEquals(app.getString(R.string.suggest_max_send_count), ShadowToast.getTextOfLatestToast());
		assertEquals(5, wifi.wifiAdapter.getCheckedCount());
		// Clicking an already checked entry unchecks it, so 4 remain in the QR code.
		grid.performItemClick(null, 0, 0);
		assertEquals(4, wifi.wifiAdapter.getCheckedCount());

		// zxing decodes the sender's bitmap straight from its ARGB pixels, without the camera
		// path.
		JSONObject text = new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				luminance(qr(send(wifi)))))).getText());
		assertEquals("ApkShare", text.getString("ssid"));
		assertEquals("127.0.0.1", text.getString("host"));
		assertEquals(4, text.getJSONArray("apps").length());
		assertTrue(text.getJSONArray("apps").getJSONObject(0).getString("file").endsWith(".apk"));

		// buildUrl puts port 36063 after the host and then /file. With no file and some parameters
		// it joins them with & after ?.
		assertEquals("http://10.0.0.9:36063/a.apk", DownloadBase.buildUrl("10.0.0.9", "a.apk", null));
		assertEquals("http://h:36063?x=1&y=2", DownloadBase.buildUrl("h", null, new String[] { "x=1", "y=2" }));
		// A 404 from the app's own server and a refused connection both report code 1; a string
		// that is not a URL reports 2.
		assertEquals(1, download("http://127.0.0.1:" + HttpServer.PORT + "/missing.apk"));
		assertEquals(1, download("http://127.0.0.1:1/closed.apk"));
		assertEquals(2, download("no url at all"));

		// Without storage at the start the Wi-Fi tab has nothing to send.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
		WifiTranferActivity bare = (WifiTranferActivity) Host.openTab(main, 2);
		// Clears the intents left over from send(), so a null below means this tap started
		// nothing.
		shadowOf(app).clearNextStartedActivities();
		tapDrawer(bare, 0);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void downloadsKeepTheAddressLeaveTheQueryOutOfTheNameAndReportLengthsRight() throws Exception {
		// A space and a plus sign in the name check that the percent-encoded request path is
		// decoded back to this file.
		File spaced = Host.put("beta", "My App+.apk");
		HttpServer server = new HttpServer(List.of(spaced.getPath()));
		server.start();
		try {
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			assertEquals(0, download("http://127.0.0.1:" + HttpServer.PORT + "/My%20App%2B.apk", got, 0,
					new ArrayList<long[]>()));
			assertArrayEquals(Files.readAllBytes(spaced.toPath()), got.toByteArray());

			// A one-slot array lets the anonymous callback hand its result back to the test
			// thread.
			final String[] saved = { null };
			DownloadManager.getInstance().download("127.0.0.1", "My%20App%2B.apk", new String[] { "v=1" },
					new HttpDownloader.DownloadCallback() {
						public void onStart() {
						}

						public void onError(int errCode) {
							saved[0] = "error " + errCode;
						}

						public void onProgress(int percent, long bytes, long speed) {
						}

						public void onComplete(String filePath) {
							saved[0] = filePath;
						}
					});
			// Waits at most 100 x 50 ms = 5 s for either callback.
			for (int i = 0; i < 100 && saved[0] == null; i++) {
				Thread.sleep(50);
			}
			// The saved name is decoded and leaves out the v=1 query.
			assertEquals(new File(AppShareApplication.receiverBoxPath, "My App+.apk").getPath(), saved[0]);
		} finally {
			server.stop();
		}

		// A server that sends no length and ignores ranges.
		com.sun.net.httpserver.HttpServer whole = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A length of 0 in sendResponseHeaders makes the JDK server send a chunked body with no
		// Content-Length, and it ignores any Range header.
		whole.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("0123456789".getBytes());
			exchange.close();
		});
		whole.start();
		try {
			String url = "http://127.0.0.1:" + whole.getAddress().getPort() + "/x.apk";
			List<long[]> progress = new ArrayList<long[]>();
			assertEquals(0, download(url, new ByteArrayOutputStream(), 0, progress));
			for (long[] report : progress) {
				// Even with no total length, neither percent nor bytes may go negative.
				assertTrue(report[0] >= 0 && report[1] >= 0);
			}
			// The last report counts all 10 body bytes.
			assertEquals(10, progress.get(progress.size() - 1)[1]);
			ByteArrayOutputStream resumed = new ByteArrayOutputStream();
			// Resuming at offset 4 against a server that answers 200 with the whole body reports
			// error 1 and writes nothing.
			assertEquals(1, download(url, resumed, 4, progress));
			assertEquals(0, resumed.size());
		} finally {
			whole.stop(0);
		}
	}

	private static RGBLuminanceSource luminance(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// The stride equals the width, so rows lie back to back as RGBLuminanceSource expects.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
	}

	private static int download(String url) {
		return download(url, new ByteArrayOutputStream(), 0, new ArrayList<long[]>());
	}

	/**
	 * Downloads url from offset into out and returns the error code HttpDownloader reports, or 0;
	 * progress gets each report's percent and bytes.
	 */
	private static int download(String url, java.io.OutputStream out, long offset, final List<long[]> progress) {
		// Stays 0 unless onError fires. Reading it right after download() relies on that call
		// returning only once the transfer is over.
		final int[] error = { 0 };
		HttpDownloader downloader = new HttpDownloader(url);
		downloader.setListener(new HttpDownloader.DownloadListener() {
			public void onStart() {
			}

			public void onError(int errorCode) {
				error[0] = errorCode;
			}

			public void onProgress(int percent, long bytes, long speed) {
				progress.add(new long[] { percent, bytes });
			}

			public void onComplete() {
			}
		});
		downloader.download(out, offset);
		return error[0];
	}
}
