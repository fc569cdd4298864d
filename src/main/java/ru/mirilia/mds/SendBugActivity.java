/*
 * Shows the messages collected by Logger and, on the send button, opens a chooser for an email
 * addressed to support with those messages appended after a fixed greeting. Each send also logs a
 * SendEmailWithLogs analytics event.
 */
package ru.mirilia.mds;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.mirilia.mds.tools.FirebaseHelper;
import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.Logger;

public class SendBugActivity extends Activity implements View.OnClickListener {
	private static final String EMAIL_SUBJ = "[MDS] Сообщение о проблеме";
	private static final String EMAIL_TITLE = "Почтовый клиент...";
	private static final String EMAIL_BODY_START = "Здравствуйте, разработчики!\nМое описание проблемы:   \n\n\nНиже отладочные сообщения:\n";
	private static final String EMAIL_RECIPIENT = "support@app.example";

	public SendBugActivity() {
	}

	public void onClick(final View v) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setData(Uri.parse("mailto:"));
		// The message/rfc822 type makes the chooser offer apps that handle email messages.
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL_RECIPIENT});
		email.putExtra(Intent.EXTRA_SUBJECT, EMAIL_SUBJ);
		// The body carries the log as it is at the moment of the tap, which may hold more lines
		// than the text shown on screen.
		email.putExtra(Intent.EXTRA_TEXT, EMAIL_BODY_START + Logger.getInstance().getMessages().toString());
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, EMAIL_TITLE));
		FirebaseHelper.getInstance().logEvent("SendEmailWithLogs", new Bundle());
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.getPr().getString("theme", getString(R.string.defaultTheme));
		// The theme is set before setContentView so the layout is inflated with it.
		setTheme(R.style.AppTheme);
		setContentView(R.layout.activity_sendbug);
		((TextView) findViewById(R.id.textView)).setText(Logger.getInstance().getMessages().toString());
		findViewById(R.id.btnSendEmail).setOnClickListener(this);
	}
}
