package com.dorvira.vvave.service.message;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 서버로부터 전달받은 메시지를 담아두는 클래스. {@link Parcelable}인터페이스를 구현한 Plain Old Java
 * Object로서 {@link android.content.Intent}를 통해 전달된다.
 */
public class Params implements Parcelable {

	/**
	 * 메시지의 ID.
	 */
	private int messageId;

	/**
	 * 메시지의 타입.
	 */
	private int type;

	/**
	 * 메시지의 상태.
	 */
	private int status;

	/**
	 * 서버측에서의 버전.
	 */
	private String serverVersion;

	/**
	 * 허용된 제일 오래된 버전.
	 */
	private String earliestVersion;

	/**
	 * 메시지에서 보여줄 아이콘.
	 */
	private int icon;

	/**
	 * 메시지의 제목.
	 */
	private String title;

	/**
	 * 메시지의 내용.
	 */
	private String contents;

	/**
	 * 버튼 선택 시 서버로 보낼 값의 템플릿.
	 */
	private String ping;

	/**
	 * 메시지의 카운트 값. 기본값은 1.
	 */
	private int count;

	/**
	 * 메시지에 포함된 버튼의 개수.
	 */
	private int buttonCount;

	/**
	 * 수신된 메시지에 포함되어 있는 버튼들.
	 */
	private Button[] buttons;

	/**
	 * installed 항목의 개수.
	 */
	private int installedCount;

	/**
	 * installed 항목의 패키지 이름.
	 */
	private String[] installedPackages;

	/**
	 * installed 항목의 pass 값.
	 */
	private int[] installedPasses;

	/**
	 * 메시지의 형태를 결정하는 비트 플래그
	 */
	private int layoutFlags;

	/**
	 * 메시지 id
	 */
	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int id) {
		this.messageId = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(String ver) {
		this.serverVersion = ver;
	}

	public String getEarliestVersion() {
		return earliestVersion;
	}

	public void setEarliestVersion(String earliestVersion) {
		this.earliestVersion = earliestVersion;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setLayoutFlags(int layoutFlags) {
		this.layoutFlags = layoutFlags;
	}

	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		if (icon < 4)
			this.icon = icon;
		else
			this.icon = 3;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getPing() {
		return ping;
	}

	public void setPing(String ping) {
		this.ping = ping;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getButtonCount() {
		return buttonCount;
	}

	public void setButtonCount(int count) {
		this.buttonCount = count;
		buttons = new Button[count];
	}

	public Button getButton(int index) {
		return buttons[index];
	}

	public void setButton(int index, Button button) {
		buttons[index] = button;
	}

	public int getInstalledCount() {
		return installedCount;
	}

	public void setInstalledCount(int count) {
		installedCount = count;
		installedPackages = new String[count];
		installedPasses = new int[count];
	}

	public int getInstalledPass(int index) {
		return installedPasses[index];
	}

	public String getInstalledPackage(int index) {
		return installedPackages[index];
	}

	public void setInstalled(int index, String pack,
			int pass) {
		installedPackages[index] = pack;
		installedPasses[index] = pass;
	}

	/**
	 * 해당 메시지가 주어진 종류인지 여부를 반환
	 */
	public boolean isType(int type) {
		return type == this.type ? true : false;
	}

	/**
	 * 해당 메시지가 주어진 상태인지 여부를 반환
	 */
	public boolean isStatus(int status) {
		return status == this.status ? true : false;
	}

	/**
	 * 해당 메시지가 해당 레이아웃 속성을 가지고 있는지 여부를 반환
	 */
	public boolean hasLayoutFlag(int flag) {
		return (layoutFlags & flag) == flag ? true : false;
	}

	/**
	 * 메시지 타입에 따라서 새로운 뷰를 생성하여 반환
	 */
	public static MessageBase createView(int pass, String ver,
			String user, Params params, Context ctx, MessageCallback callback) {
		return params.isType(3) ? new WebMessage(pass, ver, user,
				params, ctx, callback) : new DialogMessage(pass, ver, user, params, ctx,
								callback);
	}

	/**
	 * {@link Parcelable} 인터페이스 구현을 위한 함수.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 모든 필드를 {@link Parcel}에 기록한다.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(messageId);
		dest.writeInt(type);
		dest.writeInt(status);
		dest.writeString(serverVersion);
		dest.writeString(earliestVersion);
		dest.writeInt(layoutFlags);
		dest.writeString(version);
		dest.writeInt(icon);
		dest.writeString(title);
		dest.writeString(contents);
		dest.writeString(ping);
		dest.writeInt(count);
		dest.writeInt(buttonCount);
		dest.writeParcelableArray(buttons, 0);
		dest.writeInt(installedCount);
		if (installedCount > 0) {
			dest.writeStringArray(installedPackages);
			dest.writeIntArray(installedPasses);
		}
	}

	/** {@link Parcelable}인터페이스 구현을 위해 필요함. */
	public static final Creator CREATOR = new ParamsCreator();

	public Params() {
		count = 1;
	}

	/**
	 * {@link #writeToParcel(Parcel, int)}로 기록된 {@link Parcel}로부터 객체를 읽는다.
	 * 
	 * @see Parcelable
	 */
	Params(Parcel p) {
		messageId = p.readInt();
		type = p.readInt();
		status = p.readInt();
		serverVersion = p.readString();
		earliestVersion = p.readString();
		layoutFlags = p.readInt();
		version = p.readString();
		icon = p.readInt();
		title = p.readString();
		contents = p.readString();
		ping = p.readString();
		count = p.readInt();
		buttonCount = p.readInt();

		Parcelable[] parcelables = p
				.readParcelableArray(Button.class.getClassLoader());
		if (parcelables.length != buttonCount)
			buttonCount = parcelables.length;

		buttons = new Button[buttonCount];
		for (int i = 0; i < buttonCount; ++i)
			buttons[i] = (Button) parcelables[i];

		installedCount = p.readInt();

		if (installedCount > 0) {
			installedPackages = new String[installedCount];
			installedPasses = new int[installedCount];
			p.readStringArray(installedPackages);
			p.readIntArray(installedPasses);
		}
	}
}
