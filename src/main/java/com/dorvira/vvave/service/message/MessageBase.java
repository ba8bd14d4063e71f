package com.dorvira.vvave.service.message;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 모든 메시지 클래스의 기저 클래스가 된다. <code>MessageBase의 하위 클래스는</code> 자기 형태에 맞는 {@code View}를
 * 화면에 띄우는 역할을 담당한다. 하위 클래스는 {@link #renderContent(LinearLayout)}메소드를 구현한다.
 * 
 * @see DialogMessage
 * @see WebMessage
 */
abstract public class MessageBase {
	/** 현재 어플리케이션의 ID */
	protected int appId;
	/** 현재 설치된 버전 정보 */
	protected String version;
	/** 현재 사용자의 ID */
	protected String user;
	/** 서버로부터 받아 온 본 메시지 */
	protected Params params;
	/** 안드로이드 시스템의 컨텍스트 객체 */
	protected Context context;
	/** 사용자가 메시지에 반응했을 때, 콜백을 받기 위한 인터페이스 */
	protected MessageCallback callback;

	/** 새로운 메시지의 화면 노출을 처리하는 메소드 */
	public int render(LinearLayout layout) {
		return renderContent(layout);
	}

	/** 실제 메시지 클래스 개체가 화면에 그려지는 부분을 담당하는 함수 */
	abstract protected int renderContent(LinearLayout layout);

	/**
	 * 사용자의 반응에 관련된 공통로직을 처리하는 메소드
	 * 
	 * @param id
	 *            버튼들의 아이디값 : 서버에서 와야하는 ID 값과 다름
	 */
	protected void handleButtonClick(int id) {
		int index = -1;
		for (int i = 0, n = params.getButtonCount(); i < n; ++i) {
			if (params.getButton(i).getButtonId() == id) {
				index = i;
				break;
			}
		}

		if (index < 0 || index >= params.getButtonCount())
			return;

		Button button = params.getButton(index);
		callback.onButtonSelected(appId, params.getMessageId(), index + 1,
				button, MessageParser.expandTemplate(appId, version, user, params,
						index + 1, button.getAction()));
		return;
	}

	/**
	 * 현재 Activity를 포함하는 {@code Context}를 리턴한다.
	 * 
	 * @return context - 현재 어플리케이션의 Context
	 */
	protected Context getContext() {
		return context;
	}

	/**
	 * 메시지에 대한 매개변수를 리턴한다.
	 * 
	 * @return {@code params} - 서버로 부터 받아 온 메시지
	 */
	protected Params getParams() {
		return params;
	}

	/**
	 * 각 변수들의 값을 설정해준다.
	 * 
	 * @param id
	 *            어플리케이션의 ID
	 * @param ver
	 *            현재 설치된 버전 정보
	 * @param user
	 *            사용자의 ID
	 * @param p
	 *            서버로 부터 받은 메시지
	 * @param ctx
	 *            안드로이드 시스템의 컨텍스트 객체
	 * @param callback
	 *            유저의 반응을 전달해주는 인터페이스
	 */
	protected MessageBase(int id, String ver, String user,
			Params p, Context ctx, MessageCallback callback) {
		this.appId = id;
		this.version = ver;
		this.user = user;
		this.params = p;
		this.context = ctx;
		this.callback = callback;
	}

}
