/*
 * Shows a message whose contents are loaded as a URL into a JavaScript-enabled web view, with a
 * bar of buttons placed left, center or right above or below it. Each drawn button gets a view ID,
 * and the same ID is stored on its Params button. onClick passes the view ID to handleButtonClick,
 * which finds the button by that stored ID and reports it through the callback.
 */
package com.dorvira.vvave.service.message;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvira.vvave.ResourceIds;

public class WebMessage extends MessageBase implements
		View.OnClickListener {

	/**
	 * 메시지 내용을 WebView로 보여준다. {@link DialogMessage}와 동일한 구조를 가지나 웹뷰를
	 * 포함하고 있을 뿐이다.
	 * 
	 * @see DialogMessage
	 */
	@Override
	protected int renderContent(LinearLayout layout) {
		layout.setBackgroundColor(0xFF000000);
		Context context = layout.getContext();

		WebView web = new WebView(context);

		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// A height of zero with weight 1 lets the web view take whatever vertical space the button
		// bar leaves.
		LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);

		float density = getContext().getResources().getDisplayMetrics().density;

		// Converts dp to pixels, rounding to the nearest pixel. At density 1.5, 6 dp gives (int)
		// 9.5 = 9, 8 dp gives 12 and 20 dp gives 30.
		int paddingSize = (int) (6 * density + 0.5f);
		int buttonPaddingY = (int) (8 * density + 0.5f);
		int buttonPaddingX = (int) (20 * density + 0.5f);

		RelativeLayout buttonLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams buttonLayoutParamsLayout = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		buttonLayout.setBackgroundColor(0xFF2E2E32);
		buttonLayout.setPadding(paddingSize, paddingSize, paddingSize,
				paddingSize);

		// Indexed by a button's align value: 0 is left, 1 is center and 2 is right.
		int buttonPos[] = { RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.ALIGN_PARENT_RIGHT };
		// These equal DialogInterface's BUTTON_POSITIVE, BUTTON_NEUTRAL and BUTTON_NEGATIVE
		// values, and they are also indexed by align.
		int buttonID[] = { -1, -3, -2 };
		int buttonCount = getParams().getButtonCount();

		for (int index = 0; index < buttonCount; ++index) {
			int buttonType = getParams().getButton(index).getAlign();
			// A button whose align is outside 0 to 2 is not drawn.
			if (buttonType < 0 || buttonType >= buttonID.length
					|| buttonType >= buttonPos.length)
				continue;

			android.widget.Button button = new android.widget.Button(context);

			button.setBackgroundResource(ResourceIds.bt_vvave_popup);
			button.setText(getParams().getButton(index).getName());
			button.setTextColor(0xFFFFFFFF);
			button.setPadding(buttonPaddingX, buttonPaddingY, buttonPaddingX,
					buttonPaddingY);
			button.setOnClickListener(this);

			// Two buttons with the same align share an ID; handleButtonClick then picks the first
			// of them in the list.
			button.setId(buttonID[buttonType]);
			getParams().getButton(index).setButtonId(buttonID[buttonType]);

			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonParams.addRule(buttonPos[buttonType]);

			buttonLayout.addView(button, buttonParams);
		}

		// Layout flag 4 puts the button bar above the web view; without it the bar goes below.
		if (getParams().hasLayoutFlag(4)) {
			layout.addView(buttonLayout, buttonLayoutParamsLayout);
			layout.addView(web, webViewLayoutParams);
		} else {
			layout.addView(web, webViewLayoutParams);
			layout.addView(buttonLayout, buttonLayoutParamsLayout);
		}
		// The contents string is used as the page URL, not as HTML.
		web.loadUrl(getParams().getContents());

		return 0;
	}

	@Override
	public void onClick(View v) {
		// The view ID is the one set in renderContent, which is also stored on the matching Params
		// button.
		handleButtonClick(v.getId());
	}

	/**
	 * {@link WebMessage}를 화면에 띄워주기 위해서 필요한 변수들을 전달받고 수행을 {@link MessageBase}에
	 * 위임하기 위한 생성자.
	 * 
	 * @param id
	 *            어플리케이션의 ID
	 * @param ver
	 *            현재 설치된 버전
	 * @param user
	 *            사용자의 구분자.
	 * @param p
	 *            전달된 메시지.
	 * @param ctx
	 *            어플리케이션 컨텍스트
	 * @param callback
	 *            메시지에 대한 유저 버튼 선택시 콜백을 보내기 위한 인터페이스.
	 */
	public WebMessage(int id, String ver, String user, Params p,
			Context ctx, MessageCallback callback) {
		super(id, ver, user, p, ctx, callback);
	}
	
}
