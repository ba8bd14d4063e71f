package com.a;

import android.net.Uri;

/**
 * Stand-in for com.a.g, the message builder of a messenger's (KakaoTalk's) link-sharing SDK,
 * obfuscated in the first commit and served by no registry. Collects the parts of a link message
 * and builds it as one "kakaolink://sendurl?..." Uri string, the form c_2.sendMessage hands to the
 * messenger app and file.KakaoLink looks for.
 */
public class g {
	private final String appId;
	private String text;
	private String imageUrl;
	private int imageWidth;
	private int imageHeight;
	private String buttonText;

	g(String appId) {
		this.appId = appId;
	}

	public g addImage(String url, int width, int height) throws e {
		if (url == null || url.isEmpty()) {
			throw new e("image url is empty");
		}
		imageUrl = url;
		imageWidth = width;
		imageHeight = height;
		return this;
	}

	public g addText(String text) throws e {
		if (text == null || text.isEmpty()) {
			throw new e("text is empty");
		}
		this.text = text;
		return this;
	}

	/** A button in the message that opens the sending app. */
	public g addAppButton(String text) throws e {
		if (text == null || text.isEmpty()) {
			throw new e("button text is empty");
		}
		buttonText = text;
		return this;
	}

	public String build() throws e {
		if (text == null) {
			throw new e("a message needs a text");
		}
		Uri.Builder builder = Uri.parse("kakaolink://sendurl").buildUpon()
				.appendQueryParameter("appid", appId)
				.appendQueryParameter("text", text);
		if (imageUrl != null) {
			builder.appendQueryParameter("image", imageUrl)
					.appendQueryParameter("image_width", String.valueOf(imageWidth))
					.appendQueryParameter("image_height", String.valueOf(imageHeight));
		}
		if (buttonText != null) {
			builder.appendQueryParameter("button", buttonText);
		}
		return builder.build().toString();
	}
}
