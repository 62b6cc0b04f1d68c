/*
 * Builds an email screen that attaches APK files and sends them in the background. On creation,
 * initViews wires the buttons, then loadAttachments reads the AppInfo list from the launching
 * intent and adds one row per app. Each row also appends a store link to bodyText and its path to
 * filePaths, and fillDefaultContent then writes the message body. filePaths is the shared state:
 * the add-attachment dialog lists only database apps whose paths are not in it, and removing a row
 * drops its path. Sending validates the address, hands the fields and filePaths to SendEmailTask,
 * and closes the screen.
 */
package com.obnero.apkmanager.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.apkmanager.R;
import com.obnero.apkmanager.ad.AdController;
import com.obnero.apkmanager.ad.AdLoader;
import com.obnero.apkmanager.actions.ShareUtils;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.task.SendEmailTask;
import com.obnero.apkmanager.parse.BitmapCache;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.apkmanager.mail.EmailValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享邮件
 * 
 */
public class EmailActivity extends BaseActivity implements View.OnClickListener {
	private Button sendButton = null;
	private Button cancelButton = null;
	private AutoCompleteTextView receiverInput = null;
	private EditText subjectInput = null;
	private EditText contentInput = null;

	private LinearLayout attachmentLayout = null;
	private LayoutInflater inflater = null;
	private Context context;

	/**
	 * Paths of the attached APKs in the order they were added; SendEmailTask receives this list,
	 * and the add-attachment query uses it to exclude apps.
	 */
	private List<String> filePaths = null;

	private AppDbHelper appDatabase = null;

	private ImageView showMenuButton = null;
	private ImageView sortButton = null;
	private ImageView wifiReceiverButton = null;
	private ImageView searchButton = null;

	/**
	 * Starts as a lone newline so the body still ends with one when no app list arrives;
	 * loadAttachments empties it before any link is appended.
	 */
	private StringBuffer bodyText = new StringBuffer("\n");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = EmailActivity.this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newpower_email_activity);
		appDatabase = AppDbHelper.getInstance(EmailActivity.this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database helper obtained in onCreate.
		appDatabase.closeDatabase();
	}

	public void initViews() {
		inflater = LayoutInflater.from(this);
		attachmentLayout = (LinearLayout) findViewById(R.id.attachment);
		sendButton = (Button) findViewById(R.id.send);
		sendButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		receiverInput = (AutoCompleteTextView) findViewById(R.id.email_receiver);
		subjectInput = (EditText) findViewById(R.id.email_subject);
		contentInput = (EditText) findViewById(R.id.content);
		showMenuButton = (ImageView) findViewById(R.id.btn_show_menu);
		showMenuButton.setOnClickListener(this);
		searchButton = (ImageView) findViewById(R.id.iv_bar_search);
		searchButton.setOnClickListener(this);
		sortButton = (ImageView) findViewById(R.id.iv_bar_sort);
		sortButton.setOnClickListener(this);
		wifiReceiverButton = (ImageView) findViewById(R.id.iv_bar_wifi_receiver);
		wifiReceiverButton.setOnClickListener(this);
		// Attachments must be loaded before the body is filled, because fillDefaultContent reads
		// the bodyText that each attachment extends.
		loadAttachments();
		fillDefaultContent();
	}

	final void fillDefaultContent() {
		if (contentInput != null) {
			// The message is the sending_content string followed by the collected links. It is
			// written here, and again once more attachments are added.
			final String content = new StringBuilder().append(context.getString(R.string.sending_content)).append(bodyText.toString()).toString();
			contentInput.setText(content);
		}
	}

	private void loadAttachments() {
		// Created before the extras are checked, so sends and queries get an empty list rather
		// than null when the intent carries no app list.
		filePaths = new ArrayList<String>();
		Bundle b = getIntent().getExtras();
		if (b != null) {
			@SuppressWarnings("unchecked")
			ArrayList<AppInfo> appInfos = (ArrayList<AppInfo>) b.getSerializable("choose_app_file_list");
			if (appInfos != null) {
				// Dropping the initial newline means each link brings its own separators: two apps
				// give "\nlinkA\n\nlinkB\n".
				bodyText = new StringBuffer();
				for (int i = 0; i < appInfos.size(); i++) {
					addAttachment(appInfos.get(i));
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the id onOptionsItemSelected matches to open the add-attachment dialog.
		menu.add(Menu.NONE, 1, 0, getResources().getString(R.string.attachments));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		// 增加附件
			case 1: {
				// The clause is built for as many placeholders as there are attached paths, and
				// the same array fills them, so already attached apps are left out; the sort lists
				// the newest entries first and breaks ties by the higher versionCode.
				String where = AppDbHelper.buildPathNotInClause(getFilePaths().length);
				ArrayList<AppInfo> infos = appDatabase.queryAppInfos(where, getFilePaths(), "time desc , versionCode desc");
				showChooseDialog(infos);
				break;
			}
		}
		// Returns true for every item, including items this switch does not handle.
		return true;
	}

	public void showChooseDialog(final ArrayList<AppInfo> infos) {
		View chooseView = inflater.inflate(R.layout.newpower_attachment_unchoose_list, null);
		ListView unchosenList = (ListView) chooseView.findViewById(R.id.unchoose_app_list);
		AppListAdapter listAdapter = new AppListAdapter(this, infos);
		unchosenList.setAdapter(listAdapter);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(R.string.all_checking_documents));
		alertDialog.setView(chooseView);
		// Both listeners get this activity: the positive one gets the full list, whose chosen
		// flags addSelectedAttachments reads, and the negative one gets the adapter.
		alertDialog.setPositiveButton(getResources().getString(R.string.add_attachments), new EmailSendClickListener(EmailActivity.this, infos));
		alertDialog.setNegativeButton(getResources().getString(R.string.exit_dialog_cancal), new EmailCancelClickListener(EmailActivity.this, listAdapter));
		alertDialog.show();
	}

	/**
	 * Adds only the entries whose chosen flag is set, in list order.
	 */
	final void addSelectedAttachments(ArrayList<AppInfo> infos) {
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i).chosen) {
				addAttachment(infos.get(i));
			}
		}
	}

	private void addAttachment(AppInfo info) {
		// With a non-null root, inflate attaches the new row to attachmentLayout and returns that
		// same layout, so the new row is its last child, which the four lookups below rely on.
		attachmentLayout = (LinearLayout) inflater.inflate(R.layout.newpower_email_item, attachmentLayout);
		TextView name = (TextView) attachmentLayout.getChildAt(attachmentLayout.getChildCount() - 1).findViewById(R.id.email_doc_name);
		TextView size = (TextView) attachmentLayout.getChildAt(attachmentLayout.getChildCount() - 1).findViewById(R.id.size);
		ImageView icon = (ImageView) attachmentLayout.getChildAt(attachmentLayout.getChildCount() - 1).findViewById(R.id.email_icon);
		final ImageButton deleteButton = (ImageButton) attachmentLayout.getChildAt(attachmentLayout.getChildCount() - 1).findViewById(R.id.email_delete);
		// The tag carries the AppInfo so the delete branch of onClick can find which path to
		// remove.
		deleteButton.setTag(info);
		deleteButton.setOnClickListener(this);
		name.setText(info.appName);
		size.setText(Formatter.formatFileSize(this, info.memory));
		// Icons are looked up under packageName_versionCode; for example, package com.example.app
		// with version 12 gives "com.example.app_12".
		icon.setBackgroundDrawable(BitmapCache.loadDrawable(context, new StringBuilder().append(info.packageName).append("_").append(info.versionCode).toString()));
		bodyText.append("\n").append(ShareUtils.buildStoreLink(info.appName, info.packageName)).append("\n");
		filePaths.add(info.appPath);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send:
				final String address = receiverInput.getText().toString().trim();
				// An invalid address keeps the screen open, focuses the field and shows the error,
				// and nothing is sent.
				if (!EmailValidator.isValid(address)) {
					receiverInput.requestFocus();
					receiverInput.setError(getString(R.string.error_receiver_email_format));
					break;
				}
				String subjectInputText = subjectInput.getText().toString().trim();
				if (TextUtils.isEmpty(subjectInputText)) {
					// An empty subject falls back to the field's hint text.
					subjectInputText = subjectInput.getHint().toString();
				}
				// The task receives the filePaths list itself, and the activity finishes right
				// after starting it, so sending continues after the screen has closed.
				new SendEmailTask(this, address, subjectInputText, contentInput.getText().toString().trim(), filePaths).execute();
				ToastUtils.showMessage(context, getString(R.string.sending_email));
				finish();
				break;
			case R.id.cancel:
				finish();
				break;
			case R.id.email_delete:
				AppInfo deleteInfo = (AppInfo) v.getTag();
				// Only the first occurrence of the path is removed, so if the same path was
				// attached twice, one copy stays.
				if (filePaths.contains(deleteInfo.appPath)) {
					filePaths.remove(deleteInfo.appPath);
				}
				// Rows are matched by comparing each row's delete button with the clicked view,
				// and only the first match is removed.
				for (int i = 0; i < attachmentLayout.getChildCount(); i++) {
					final View deleteButton = attachmentLayout.getChildAt(i).findViewById(R.id.email_delete);
					if (deleteButton != null) {
						if (v.equals(deleteButton)) {
							attachmentLayout.removeViewAt(i);
							break;
						}
					}
				}	
				break;
			case R.id.iv_bar_search:
				com.b.a.b_2.a(this, "UMENG_EVENT_NAV_SEARCH");
				startActivity(new Intent(this, SearchActivity.class));
				break;
			case R.id.btn_show_menu:
				// Runs the same query as the options menu item, so the dialog lists only apps that
				// are not yet attached.
				String where = AppDbHelper.buildPathNotInClause(getFilePaths().length);
				ArrayList<AppInfo> infos = appDatabase.queryAppInfos(where, getFilePaths(), "time desc , versionCode desc");
				showChooseDialog(infos);
				break;
			case R.id.iv_bar_sort:
				com.b.a.b_2.a(this, "UMENG_EVENT_RECOMMEND_APP_TOP");
				new AdLoader(this).start();
				break;
			case R.id.iv_bar_wifi_receiver:
				com.b.a.b_2.a(this, "UMENG_EVENT_RECOMMEND_APP_MENU");
				new AdController(this).show();
				break;
		}
	}

	/**
	 * Copies filePaths into an array of the same size and order, because the query takes its
	 * arguments as a String array; an empty list gives an empty array.
	 */
	private String[] getFilePaths() {
		final int length = filePaths.size();
		String[] paths = new String[length];
		for (int i = 0; i < length; i++) {
			paths[i] = filePaths.get(i);
		}
		return paths;
	}

	@Override
	public void onResume() {
		super.onResume();
		com.b.a.b_2.b(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.b.a.b_2.a(this);
	}

}
