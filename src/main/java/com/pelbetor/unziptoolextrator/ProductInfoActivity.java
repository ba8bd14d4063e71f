/*
 * Shows the app's version name and a support e-mail line. The address becomes a clickable link
 * only when some app other than the messaging package answers an ACTION_SEND text/plain intent.
 * The intent carries the address, a subject and a body listing the device manufacturer, model and
 * SDK level.
 */
package com.pelbetor.unziptoolextrator;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.zig.ActivityHook;

import java.util.ArrayList;
import java.util.Iterator;

public class ProductInfoActivity extends BaseActivity {
	@Override
	protected String getLogTag() {
		return "ProductInfoActivity";
	}
	private String supportEmail;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHook.attach(this);
		setContentView(R.layout.settings_product);

		TextView version = (TextView) findViewById(R.id.version_info);
		version.setText(getString(R.string.version_info, getAppVersion()));

		TextView help = (TextView) findViewById(R.id.help_email);
		String guideMessage = getString(R.string.help_email);
		// supportEmail has to be set before buildEmailIntent runs on the next line, because the
		// intent embeds it.
		supportEmail = getString(R.string.label_about_help_email);

		ArrayList<String> emlAppList = queryEmailApps(buildEmailIntent());

		// Only the messaging app does not count as an e-mail client
		boolean hasEmlApp = true;
		if (emlAppList.size() == 0) {
			hasEmlApp = false;
		} else if (emlAppList.size() == 1 && emlAppList.get(0).equalsIgnoreCase("com.android.mms")) {
			hasEmlApp = false;
		}

		if (hasEmlApp == false) {
			help.setText(String.format(guideMessage, supportEmail));
		} else {
			// The anchor has an empty href. The click is handled by SendEmailClickListener
			// instead.
			help.setText(Html.fromHtml(String.format(guideMessage, "<a href=\"\">" + supportEmail + "</a>")));
			help.setOnClickListener(new SendEmailClickListener(ProductInfoActivity.this));
		}
	}
	/**
	 * Returns "unknown" when the package lookup fails.
	 */
	public String getAppVersion() {
		String versionName = "unknown";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	public String buildEmailBody() {
		String emailBody = getString(R.string.label_email_body_base1);

		emailBody += getString(R.string.label_email_body_base2) + " " + Build.MANUFACTURER + "\n";
		emailBody += getString(R.string.label_email_body_base3) + " " + Build.MODEL + "\n";
		emailBody += getString(R.string.label_email_body_base4) + " " + String.valueOf(Build.VERSION.SDK_INT) + "\n";

		emailBody += "\n";

		return emailBody;
	}
	public Intent buildEmailIntent() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { supportEmail });
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.label_email_subject_customer));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, buildEmailBody());
		intent.setType("text/plain");

		return intent;
	}

	public ArrayList<String> queryEmailApps(Intent intent) {
		ArrayList<String> emailApps = new ArrayList<String>();
		PackageManager packageManager = getPackageManager();
		// Adds one entry per matching activity, so a package with two matching activities appears
		// twice.
		Iterator<ResolveInfo> itr = packageManager.queryIntentActivities(intent, 0).iterator();

		if (itr != null) {
			while (itr.hasNext()) {
				ResolveInfo info = itr.next();
				String packageName = info.activityInfo.packageName;
				if (packageName != null) {
					emailApps.add(packageName);
				}
			}
		}
		return emailApps;
	}
}
