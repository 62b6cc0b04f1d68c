/*
 * Sends one email with attachments in the background and reports the outcome in the notification
 * area. A notification under a random id is shown before sending; the result travels through
 * publishProgress as success or fail, and onProgressUpdate replaces that notification, under the
 * same id, with a result message that opens MainActivity when tapped.
 */
package com.obnero.apkmanager.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obnero.apkmanager.MainActivity;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.actions.NotificationHelper;
import com.obnero.apkmanager.mail.AppMailMessage;
import com.obnero.apkmanager.mail.MailSender;

import java.util.List;

/**
 * 发送邮件异步执行任务
 * <p>
 * 发送完成后显示发送结果通知栏信息，点击打开主界面
 */
public class SendEmailTask extends AsyncTask<Void, String, Void> {

    private Context context;
    private String account, password, recipient;
    private List<String> attachmentPaths;
    /**
     * Shared by the sending and result notifications so the result replaces the first;
     * Math.random() * 1000 gives a value from 0 to 999.
     */
    int notificationId = 0;

    public SendEmailTask(Context context,
                         String account, String password, String recipient, List<String> attachmentPaths) {
        this.context = context;
        this.account = account;
        this.password = password;
        this.recipient = recipient;
        this.attachmentPaths = attachmentPaths;
        notificationId = (int) (Math.random() * 1000);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        String tips = context.getResources().getString(R.string.sending_email_notfiy);

        NotificationHelper.showMainNotification(context, notificationId, R.drawable.icon, tips);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return sendMail(voids);
    }

    protected Void sendMail(Void... voids) {
        AppMailMessage appMailMessage = new AppMailMessage(account, password, recipient, attachmentPaths);
        MailSender sender = new MailSender(appMailMessage);

        try {
            sender.send();
            // The outcome is reported as progress, so it reaches the UI thread while the task is
            // still running; onPostExecute is not overridden.
            publishProgress("success");
        } catch (Exception e) {
            publishProgress("fail");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        showSendResult(values);
    }

    protected void showSendResult(String... values) {
        super.onProgressUpdate(values);
        // After cancellation the result is not shown and the sending notification stays.
        if (!isCancelled()) {
            String msg = "";
            // Any value other than success, including fail, shows the failure text.
            if ("success".equals(values[0])) {
                msg = context.getResources().getString(R.string.send_email_succeful);
            } else {
                msg = context.getResources().getString(R.string.send_email_fail);
            }

            Intent intent = new Intent(context, MainActivity.class);
            NotificationHelper.showIntentNotification(context, notificationId, R.drawable.icon, msg, intent);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
