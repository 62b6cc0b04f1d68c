/*
 * Starts the app from its launcher and checks that each of the four tabs has its title, selects
 * its own index and shows the screen its spec names. A second test checks that destroying the main
 * screen without its exit dialog unregisters its title-bar receiver.
 */
package com.obnero.apkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnero.apkmanager.ui.DataApkActivity;
import com.obnero.apkmanager.ui.SdcardApkActivity;
import com.obnero.apkmanager.ui.WifiTranferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsFromTheLauncherWithFourTabsThatEachOpenTheirScreen() throws Exception {
		MainActivity main = (MainActivity) Host.launch();

		assertTrue(((TextView) main.findViewById(R.id.title_top_content_apk)).getText().toString()
				.startsWith("Apps: "));
		String[] titles = { "Apps", "SD card", "Wi-Fi", "More" };
		Class<?>[] screens = { DataApkActivity.class, SdcardApkActivity.class, WifiTranferActivity.class,
				DataApkActivity.class };
		for (int i = 0; i < 4; i++) {
			RelativeLayout tab = (RelativeLayout) main.findViewById(main.tabIds[i]);
			// The title is the tab layout's second child.
			assertEquals(titles[i], ((TextView) tab.getChildAt(1)).getText().toString());
			Activity screen = Host.openTab(main, i);
			assertEquals(i, main.tabHost.getCurrentTab());
			assertEquals(screens[i], screen.getClass());
			assertTrue(screen.findViewById(R.id.local_app_list).isShown());
		}
	}

	@Test
	public void goingWithoutTheExitDialogLetsGoOfTheTitleBarReceiver() throws Exception {
		org.robolectric.android.controller.ActivityController<MainActivity> controller =
				org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Going straight through pause, stop and destroy skips the exit dialog, and the receiver
		// must still be unregistered afterwards.
		controller.pause().stop().destroy();
		for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper
				: org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertTrue(wrapper.broadcastReceiver != main.receiver);
		}
	}
}
