/*
 * Drives the e-mail sharing screen from the Apps tab through to a delivered message. The setup
 * installs two user apps and one system app, chooses every listed row, opens the share entry of
 * the drawer and starts the EmailActivity it requests. Tests read the attachment rows and the body
 * field, change the attachments through the attach dialog, and send. Delivery goes to the
 * in-memory Mailbox of mock-javamail, and the outcome is read from the notification the send
 * posts. The last test checks EmailValidator and Base64Encoder on their own.
 */
package com.obnero.apkmanager.ui;

import static com.obnero.apkmanager.ui.InstalledAppsTest.pick;
import static com.obnero.apkmanager.ui.InstalledAppsTest.rows;
import static com.obnero.apkmanager.ui.InstalledAppsTest.startedScreen;
import static com.obnero.apkmanager.ui.InstalledAppsTest.tapDrawer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.apkmanager.Host;
import com.obnero.apkmanager.MainActivity;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.mail.Base64Encoder;
import com.obnero.apkmanager.mail.EmailValidator;
import com.obnero.apkmanager.struct.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jvnet.mock_javamail.Mailbox;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeUtility;

@RunWith(RobolectricTestRunner.class)
public class EmailTest {
	private Application app;
	private EmailActivity email;

	/** From the Apps tab: Alpha and Beta chosen, shared to the anonymous e-mail screen. */
	@Before
	public void shareTwoAppsByEmail() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Mock mailboxes are static and outlive a test, so messages and error flags from earlier
		// tests are cleared first.
		Mailbox.clearAll();
		Host.install("alpha", Host.DATA_APPS, true);
		Host.install("beta", Host.DATA_APPS, true);
		Host.install("sys", Host.SYSTEM_APPS, true);
		MainActivity main = (MainActivity) Host.launch();
		DataApkActivity apps = (DataApkActivity) Host.openTab(main, 0);
		// The Apps tab lists only Alpha and Beta, so these two become the attachments.
		for (AppInfo info : rows(apps.listView)) {
			info.chosen = true;
		}
		// Drawer item 4 opens the share dialog, and its item 1 leads to the e-mail screen;
		// startedScreen then builds that screen from the intent it was sent.
		tapDrawer(apps, 4);
		pick(1);
		email = (EmailActivity) startedScreen();
	}

	/**
	 * One child view per attached app, in attach order, so index 2 is the app added last.
	 */
	private LinearLayout attachments() {
		return (LinearLayout) email.findViewById(R.id.attachment);
	}

	private String attachedName(int i) {
		return ((TextView) attachments().getChildAt(i).findViewById(R.id.email_doc_name)).getText().toString();
	}

	@Test
	public void anonymousShareAttachesTheChosenAppsWithTheirStoreLinks() {
		// Only the two chosen user apps are attached; each row shows a byte size and the app icon.
		assertEquals(2, attachments().getChildCount());
		for (int i = 0; i < 2; i++) {
			assertTrue(((TextView) attachments().getChildAt(i).findViewById(R.id.size)).getText().toString()
					.endsWith("B"));
			assertNotNull(attachments().getChildAt(i).findViewById(R.id.email_icon).getBackground());
		}
		String body = ((EditText) email.findViewById(R.id.content)).getText().toString();
		// The body starts with the fixed sending text, followed by a store link for each attached
		// package.
		assertTrue(body.startsWith(app.getString(R.string.sending_content)));
		assertTrue(body.contains("details?id=com.example.alpha"));
		assertTrue(body.contains("details?id=com.example.beta"));
	}

	/**
	 * The dialog offers only apps not yet attached, so with Alpha and Beta attached it lists Sys
	 * alone. Marking that row chosen and confirming attaches it.
	 */
	private void addFromDialog() throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = (ListView) dialog.findViewById(R.id.unchoose_app_list);
		assertEquals(1, choices.getCount());
		((AppListAdapter) choices.getAdapter()).getApps().get(0).chosen = true;
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
	}

	@Test
	public void moreAttachmentsComeFromTheAttachButtonOrMenuAndDeleteRemovesOne() throws Exception {
		email.findViewById(R.id.btn_show_menu).performClick();
		addFromDialog();
		assertEquals(3, attachments().getChildCount());
		assertEquals("Sys", attachedName(2));
		// Attaching an app also appends its store link to the body.
		assertTrue(((EditText) email.findViewById(R.id.content)).getText().toString()
				.contains("details?id=com.example.sys"));

		// Deleting the third attachment puts Sys back among the dialog's choices, which is why the
		// menu route below can add it again.
		attachments().getChildAt(2).findViewById(R.id.email_delete).performClick();
		assertEquals(2, attachments().getChildCount());
		// Menu item id 1 opens the same attach dialog as btn_show_menu.
		email.onOptionsItemSelected(new RoboMenuItem(1));
		addFromDialog();
		assertEquals("Sys", attachedName(2));
	}

	@Test
	public void aMalformedAddressIsRefusedOnTheField() throws Exception {
		EditText to = (EditText) email.findViewById(R.id.email_receiver);
		// With no @ sign EmailValidator rejects the address, so the error is set on the field
		// before any sending starts.
		to.setText("friend.example.com");
		email.findViewById(R.id.send).performClick();
		Host.settle();
		assertEquals(app.getString(R.string.error_receiver_email_format), to.getError().toString());
		assertFalse(email.isFinishing());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification at all shows that no send was tried and the screen stayed open.
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	/**
	 * Sends to address and returns the title of the first notification, which reports the result.
	 * On a valid address the screen closes whether delivery succeeds or not.
	 */
	private String sendTo(String address) throws Exception {
		((EditText) email.findViewById(R.id.email_receiver)).setText(address);
		email.findViewById(R.id.send).performClick();
		Host.settle();
		assertTrue(email.isFinishing());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification result = shadowOf(notifications).getAllNotifications().get(0);
		return shadowOf(result).getContentTitle().toString();
	}

	@Test
	public void sendMailsTheHtmlBodyAndEachApkAndNotifiesSent() throws Exception {
		assertEquals(app.getString(R.string.send_email_succeful), sendTo("friend@example.com"));

		Mailbox box = Mailbox.get("friend@example.com");
		assertEquals(1, box.size());
		Message mail = box.get(0);
		assertEquals("friend@example.com", mail.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("sender@mail.example", mail.getFrom()[0].toString());
		assertEquals(app.getString(R.string.subject), mail.getSubject());
		Multipart parts = (Multipart) mail.getContent();
		// One HTML body part plus one part per attached APK gives 1 + 2 = 3.
		assertEquals(3, parts.getCount());
		assertTrue(parts.getBodyPart(0).getContentType().startsWith("text/html"));
		assertTrue(parts.getBodyPart(0).getContent().toString().contains("details?id=com.example.alpha"));
		for (int i = 1; i < 3; i++) {
			Part apk = parts.getBodyPart(i);
			// The file name may be MIME-encoded, so it is decoded before naming the file under
			// DATA_APPS whose bytes the part must match exactly.
			String name = MimeUtility.decodeText(apk.getFileName());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			apk.getDataHandler().writeTo(bytes);
			assertArrayEquals(Files.readAllBytes(new File(Host.DATA_APPS, name).toPath()), bytes.toByteArray());
		}
	}

	@Test
	public void aRefusedSendIsNotifiedAsFailed() throws Exception {
		// setError makes the mock transport refuse delivery to this address, so the send reaches
		// its failure notification instead of the success one.
		Mailbox.get("friend@example.com").setError(true);
		assertEquals(app.getString(R.string.send_email_fail), sendTo("friend@example.com"));
	}

	@Test
	public void validatorAndEncoderRules() {
		assertTrue(EmailValidator.isValid("a.b-c+d@mail.example.org"));
		// Each case breaks one rule: empty, no @, no dot after @, two @ signs, a space, nothing
		// before @, nothing after the last dot. Null must return false rather than throw.
		for (String bad : new String[] { "", "plain", "a@b", "a@@b.com", "a b@c.com", "@c.com", "a@c.", null }) {
			assertFalse(String.valueOf(bad), EmailValidator.isValid(bad));
		}
		// Lengths 0 to 6 cover every padding case: one leftover byte gives two = signs, two
		// leftover bytes give one, a multiple of three gives none.
		String[][] vectors = { { "", "" }, { "f", "Zg==" }, { "fo", "Zm8=" }, { "foo", "Zm9v" },
				{ "foob", "Zm9vYg==" }, { "fooba", "Zm9vYmE=" }, { "foobar", "Zm9vYmFy" } };
		for (String[] vector : vectors) {
			assertEquals(vector[1], new Base64Encoder().encodeToString(vector[0].getBytes(StandardCharsets.US_ASCII)));
		}
		// 58 bytes make 20 groups of three, the last one padded, so 80 characters. A line break
		// must follow the 76th, and with breaks removed the text must equal java.util.Base64's
		// output.
		byte[] long58 = new byte[58];
		String encoded = new Base64Encoder().encodeToString(long58);
		assertEquals(76, encoded.indexOf('\n'));
		assertEquals(java.util.Base64.getEncoder().encodeToString(long58), encoded.replace("\n", ""));
		// Non-ASCII text is encoded from its UTF-8 bytes like any other input.
		assertEquals("5paH5Lu2LmFwaw==", new Base64Encoder().encodeToString("文件.apk".getBytes(StandardCharsets.UTF_8)));
	}
}
