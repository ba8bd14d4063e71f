package com.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for com.a.c_2, the link service of a messenger's (KakaoTalk's) link-sharing SDK,
 * obfuscated in the first commit and served by no registry. Its one caller, RecommendationPreference,
 * gets the service, builds a message with createMessageBuilder (see g) and sends it: the message
 * goes to the messenger app as an ACTION_SEND Intent whose data is the built Uri.
 */
public class c_2 {
	private final Context context;

	private c_2(Context context) {
		this.context = context.getApplicationContext();
	}

	public static c_2 getLinkService(Context context) {
		return new c_2(context);
	}

	public g createMessageBuilder() {
		return new g(context.getPackageName());
	}

	public void sendMessage(String message, Context context) throws e {
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(message));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			throw new e("the messenger app is not installed");
		}
	}
}
