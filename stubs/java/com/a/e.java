package com.a;

/**
 * Stand-in for com.a.e, the parameter exception of a messenger's (KakaoTalk's) link-sharing SDK,
 * obfuscated in the first commit and served by no registry. Thrown when a message part is missing
 * or the messenger app cannot take the message.
 */
public class e extends Exception {
	public e(String message) {
		super(message);
	}
}
