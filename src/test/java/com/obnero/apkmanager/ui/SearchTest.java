/*
 * Exercises the search screen over stored apps: an installed user app and system app, card
 * archives, a backup and a received copy. Setup sets modification times on some files, opens both
 * tabs, then opens search from the bar button. type submits a keyword the way the keyboard's
 * search key does and settles. paths reads search.results in order, and marked collects the text
 * runs coloured to highlight the keyword.
 */
package com.obnero.apkmanager.ui;

import static com.obnero.apkmanager.ui.InstalledAppsTest.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.Host;
import com.obnero.apkmanager.MainActivity;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.struct.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private Application app;
	private SearchActivity search;

	@Before
	public void storeAppsAndOpenSearch() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.install("alpha", Host.DATA_APPS, true);
		Host.install("sys", Host.SYSTEM_APPS, true);
		// The times order the "lph" results: alpha2 at 2e9, the received copy at 1.5e9, the
		// installed alpha at 1e9, newest first.
		new File(Host.DATA_APPS, "alpha.apk").setLastModified(1_000_000_000L);
		Host.put("alpha2", "download/alpha2.apk").setLastModified(2_000_000_000L);
		// The quote archive is named "Bob's Tool", as the searches below show, and tests an
		// apostrophe in keywords and names.
		Host.put("quote", "download/quote.apk");
		Host.put("beta", "apkshare/backup/Beta_1.0.apk");
		Host.put("alpha", "apkshare/receivebox/alpha.apk").setLastModified(1_500_000_000L);
		MainActivity main = (MainActivity) Host.launch();
		Host.openTab(main, 0);
		Host.openTab(main, 1);
		main.findViewById(R.id.iv_bar_search).performClick();
		search = (SearchActivity) startedScreen();
	}

	private void type(String keyword) throws Exception {
		EditText box = (EditText) search.findViewById(R.id.contact);
		box.setText(keyword);
		// IME_ACTION_SEARCH runs the search as the keyboard's search key would; setting the text
		// alone isn't used to search.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.settle();
	}

	private List<String> paths() {
		List<String> paths = new ArrayList<String>();
		for (AppInfo info : search.results) {
			paths.add(info.appPath);
		}
		return paths;
	}

	private static String marked(TextView view) {
		Spanned text = (Spanned) view.getText();
		StringBuilder marked = new StringBuilder();
		// Each coloured run is appended with a '|' after it, so "lph|" means exactly one marked
		// run, and it is "lph".
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			marked.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append('|');
		}
		return marked.toString();
	}

	@Test
	public void findsStoredAppsByNameNewestFirstWithTheKeywordMarked() throws Exception {
		type("lph");
		assertEquals(List.of(new File(Host.SDCARD, "download/alpha2.apk").getPath(),
				new File(Host.SDCARD, "apkshare/receivebox/alpha.apk").getPath(),
				new File(Host.DATA_APPS, "alpha.apk").getPath()), paths());
		TextView title = (TextView) search.findViewById(R.id.search_title);
		assertTrue(title.isShown());
		// The title counts the results and marks the keyword, and so does each row's name.
		assertEquals("3 results for lph", title.getText().toString());
		assertEquals("lph|", marked(title));
		ListView list = (ListView) search.findViewById(R.id.search_list);
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name);
		assertEquals("lph|", marked(name));

		type("bob's");
		assertEquals(1, search.results.size());
		assertEquals("Bob's Tool", search.results.get(0).appName);
	}

	@Test
	public void noMatchShowsTheHintAndABlankKeywordAsksForOne() throws Exception {
		// No match shows the hint area with the keyword quoted and hides the list.
		type("zzz");
		View noResult = search.findViewById(R.id.search_no_result_area);
		assertTrue(noResult.isShown());
		assertEquals("Nothing matches \"zzz\"",
				((TextView) search.findViewById(R.id.search_no_result_hint)).getText().toString());
		assertFalse(search.findViewById(R.id.search_list).isShown());

		// A keyword of only spaces toasts input_key and leaves the previous no-result area in
		// place.
		type("   ");
		assertEquals(app.getString(R.string.input_key), ShadowToast.getTextOfLatestToast());
		assertTrue(noResult.isShown());

		type("lph");
		assertTrue(search.findViewById(R.id.search_list).isShown());
		((EditText) search.findViewById(R.id.contact)).setText("");
		assertFalse(search.findViewById(R.id.search_list).isShown());
		assertFalse(search.findViewById(R.id.search_title).isShown());
		assertFalse(noResult.isShown());
	}

	/** Taps the result whose path starts with path and counts the items of the menu it opens. */
	private int menuSize(String name, String path) throws Exception {
		type(name);
		ListView list = (ListView) search.findViewById(R.id.search_list);
		int row = 0;
		// Walks to the first result with the prefix; with none, get runs past the end and throws
		// IndexOutOfBoundsException.
		while (!search.results.get(row).appPath.startsWith(path)) {
			row++;
		}
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Host.settle();
		return ShadowAlertDialog.getLatestAlertDialog().getListView().getCount();
	}

	@Test
	public void aRowOpensTheMenuItsPathCallsForAndADeleteDropsIt() throws Exception {
		// The menu a row opens depends on where its file lives: 10 items under /data/, 9 under
		// /system/, 5 in the receiver box, 6 on the card, and 5 in the backup folder.
		assertEquals("app menu", 10, menuSize("alpha", "/data/"));
		assertEquals("list menu", 9, menuSize("sys", "/system/"));
		assertEquals("provider menu", 5, menuSize("alpha", AppShareApplication.receiverBoxPath));
		assertEquals("installed menu", 6, menuSize("alpha", Host.SDCARD + "/download/"));

		assertEquals(5, menuSize("beta", AppShareApplication.backupPath));
		// Item 1 on the backup row deletes the file, and its result drops out, leaving the beta
		// search empty.
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.settle();
		assertFalse(new File(AppShareApplication.backupPath, "Beta_1.0.apk").exists());
		assertEquals(0, search.results.size());
	}

	@Test
	public void queryRulesQuoteCaseAndOrder() throws Exception {
		// A lone quote matches only Bob's Tool, and the uppercase keyword finds the same three
		// alpha files as "lph".
		type("'");
		assertEquals(1, search.results.size());
		assertEquals("Bob's Tool", search.results.get(0).appName);
		type("ALPHA");
		assertEquals(3, search.results.size());

		com.obnero.apkmanager.provider.AppDbHelper database =
				com.obnero.apkmanager.provider.AppDbHelper.getInstance(app);
		// Versions 7 and 9 (the step is 2) share a name, package and the newest time, 3e9; with
		// times equal, the higher version comes first.
		for (int version = 7; version <= 9; version += 2) {
			AppInfo same = new AppInfo();
			same.appName = "Twin";
			same.packageName = "com.example.twin";
			same.versionCode = version;
			same.appPath = Host.put("beta", "twin" + version + ".apk").getPath();
			same.createTime = 3_000_000_000L;
			same.type = 4;
			database.insertAppInfo(same);
		}
		type("twin");
		assertEquals(9, search.results.get(0).versionCode);
		assertEquals(7, search.results.get(1).versionCode);
	}
}
