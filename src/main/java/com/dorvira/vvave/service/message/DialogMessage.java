package com.dorvira.vvave.service.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.dorvira.vvave.ResourceIds;

public class DialogMessage extends MessageBase implements
		DialogInterface.OnClickListener {

	/**
	 * 메시지를 대화상자로 보여준다. 버튼, 아이콘, 제목, 본문을 설정해 준다.
	 * 
	 * @see MessageBase#renderContent(LinearLayout)
	 */
	@Override
	protected int renderContent(LinearLayout layout) {
		layout.setBackgroundColor(0x88000000);
		Context context = layout.getContext();

		AlertDialog dialog = new AlertDialog.Builder(context)
				.create();

		if (getParams().hasLayoutFlag(2))
			dialog.setTitle(getParams().getTitle());

		if (getParams().hasLayoutFlag(1)) {
			switch (getParams().getIcon()) {
			case 0:
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				break;

			case 1:
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				break;

			case 2:
				dialog.setIcon(ResourceIds.ic_vvave_update);
				break;

			case 3:
				dialog.setIcon(ResourceIds.ic_vvave_info);
				break;

			default:
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				break;
			}
		}

		dialog.setMessage(getParams().getContents().replaceAll("<br>",
				"\n"));

		dialog.setCancelable(false);

		int buttonMode[][] = {
				{ DialogInterface.BUTTON_POSITIVE,
						DialogInterface.BUTTON_POSITIVE,
						DialogInterface.BUTTON_POSITIVE },
				{ DialogInterface.BUTTON_POSITIVE,
						DialogInterface.BUTTON_NEUTRAL,
						DialogInterface.BUTTON_NEGATIVE },
				{ DialogInterface.BUTTON_POSITIVE,
						DialogInterface.BUTTON_NEUTRAL,
						DialogInterface.BUTTON_NEGATIVE } };

		int buttonCount = getParams().getButtonCount();
		int modeRow = Math.min(buttonCount, buttonMode.length) - 1;
		for (int index = 0; index < buttonCount; ++index) {
			int align = getParams().getButton(index).getAlign();
			if (align < 0 || align >= buttonMode[modeRow].length)
				continue;

			int mode = buttonMode[modeRow][align];

			dialog.setButton(mode, getParams().getButton(index).getName(),
					this);

			getParams().getButton(index).setButtonId(mode);
		}

		dialog.show();

		return 0;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handleButtonClick(which);
	}

	/**
	 * {@link DialogMessage}를 화면에 띄워주기 위해서 필요한 변수들을 전달받고 수행을 {@link MessageBase}에
	 * 위임하기 위한 생성자.
	 * 
	 * @param pass
	 *            어플리케이션의 ID
	 * @param ver
	 *            현재 설치된 버전
	 * @param user
	 *            사용자의 구분자.
	 * @param params
	 *            전달된 메시지.
	 * @param ctx
	 *            어플리케이션 컨텍스트
	 * @param callback
	 *            메시지에 대한 유저 버튼 선택시 콜백을 보내기 위한 인터페이스.
	 */
	public DialogMessage(int pass, String ver, String user,
			Params params, Context ctx, MessageCallback callback) {
		super(pass, ver, user, params, ctx, callback);
	}

}
