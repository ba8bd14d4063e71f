package com.dorvira.vvave.service.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 메시지에 포함된 버튼. {@link MessageParser}가 서버의 JSON으로부터 채우고, {@link Params}와 함께
 * {@link android.content.Intent}로 전달된다.
 */
public class Button implements Parcelable {

	/** 버튼에 표시할 이름 */
	private String name;

	/** 버튼의 위치 (0 왼쪽, 1 가운데, 2 오른쪽) */
	private int align;

	/** 버튼의 동작 (1 나중에 보기, 2 링크 열기) */
	private int action;

	/** 동작의 값 (나중에 보기의 일 수) */
	private int option;

	/** 동작 2에서 여는 링크 */
	private String link;

	/** 화면에 그려진 버튼의 아이디 : 서버에서 온 값이 아님 */
	private int buttonId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getOption() {
		return option;
	}

	public void setOption(int option) {
		this.option = option;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getButtonId() {
		return buttonId;
	}

	public void setButtonId(int buttonId) {
		this.buttonId = buttonId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(align);
		dest.writeInt(action);
		dest.writeInt(option);
		dest.writeString(link);
		dest.writeInt(buttonId);
	}

	/** {@link Parcelable}인터페이스 구현을 위해 필요함. */
	public static final Creator CREATOR = new ButtonCreator();

	public Button() {
	}

	Button(Parcel p) {
		name = p.readString();
		align = p.readInt();
		action = p.readInt();
		option = p.readInt();
		link = p.readString();
		buttonId = p.readInt();
	}
}
