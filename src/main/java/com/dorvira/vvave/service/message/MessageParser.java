package com.dorvira.vvave.service.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dorvira.vvave.IntChecks;

/**
 * 메시지용 JSON 객체 파서로서 JSON객체로부터 {@link Params}클래스를 생성해주는 클래스이다.<br>
 * static 메소드를 통해서만 수행되어진다.
 * 
 * @see MessageActivity
 */
public final class MessageParser {

	/**
	 * 서버로 부터 내려온 JSONObject를 인자로 받아 메시지를 만들어 낸다.
	 * 
	 * @param obj
	 *            서버로부터 수신된 JSON 형태의 객체
	 * @return 변환된 메시지, 변환에 실패하면 null
	 */
	public static Params parse(JSONObject obj) {
		Params params = new Params();
		if (IntChecks.isNonZero(parseParams(obj, params)))
			return null;
		return params;
	}

	/**
	 * 메시지가 사용자에게 보여지고 응답이 왔을 때, 서버로 보낼 최종 ping 값을 결정하는 부분 <br>
	 * {@link Params#getPing()}의 템플릿에 메시지 자신이 파악한 정보를 채워 넣는다.
	 * 
	 * @param pass
	 *            서버에 등록되어 있는 app 번호
	 * @param ver
	 *            현재 설치되어 있는 어플리케이션의 버전
	 * @param user
	 *            사용자에 대해서 서버측에서 구분하기 위한 ID값
	 * @param params
	 *            사용자에게 보여진 메시지
	 * @param action_no
	 *            사용자가 누른 버튼의 순번
	 * @param button_type
	 *            사용자가 누른 버튼의 동작 값
	 * @return 값이 채워진 ping, ping이 없으면 null
	 */
	public static String expandTemplate(int pass, String ver,
			String user, Params params, int action_no,
			int button_type) {
		String ping = params.getPing();

		if (ping == null)
			return null;

		return ping.replace("{ID}", String.valueOf(params.getMessageId()))
				.replace("{APP}", String.valueOf(pass))
				.replace("{VER}", ver)
				.replace("{BUTTON}", String.valueOf(action_no))
				.replace("{ACTION}", String.valueOf(button_type))
				.replace("{USER}", user)
				.replace("{COUNT}", String.valueOf(params.getCount()));
	}

	/**
	 * JSON 객체의 값을 params에 채운다.
	 * 
	 * @param params
	 *            값을 채울 빈 메시지
	 * @return 성공하면 0, 실패하면 오류 코드
	 */
	private static int parseParams(JSONObject obj, Params params) {
		int nRet = 0;
		try {
			params.setMessageId(obj.getInt("id"));
			params.setType(obj.getInt("type"));
			params.setStatus(obj.getInt("status"));

			if (params.isType(0)) {
				params.setPing(obj.getString("ping"));
				return nRet;
			}

			params.setLayoutFlags(obj.getInt("layout"));
			if (params.isType(1))
				params.setVersion(obj.getString("ver"));
			if (params.hasLayoutFlag(1))
				params.setIcon(obj.getInt("icon"));
			if (params.hasLayoutFlag(2))
				params.setTitle(obj.getString("title"));
			params.setServerVersion(obj.getString("sver"));
			params.setEarliestVersion(obj.getString("ever"));
			params.setContents(obj.getString("contents"));
			params.setPing(obj.getString("ping"));

			JSONArray buttonArray = obj.getJSONArray("buttons");
			int buttonCount = buttonArray.length();
			params.setButtonCount(buttonCount);
			for (int i = 0; i < buttonCount; i++) {
				JSONObject button = buttonArray.getJSONObject(i);
				Button buttonObject = new Button();

				if (IntChecks.isZero(parseButton(button, buttonObject)))
					params.setButton(i, buttonObject);
				else {
					nRet = -2147479551;
					break;
				}
			}

			JSONArray installedArray = obj.getJSONArray("installed");
			int installedCount = installedArray.length();

			if (installedCount > 0) {
				params.setInstalledCount(installedCount);
				for (int i = 0; i < installedCount; ++i) {
					JSONObject installed = installedArray.getJSONObject(i);
					params.setInstalled(i, installed.getString("package"),
							installed.getInt("pass"));
				}
			}
		} catch (JSONException e) {
			nRet = -2147475454;
		}

		return nRet;
	}

	/**
	 * 버튼의 JSON 객체를 {@link Button} 객체로 변환한다.
	 * 
	 * @param obj
	 *            서버로 부터 전송 받은 버튼 오브젝트의 JSON 형식
	 * @param button
	 *            값을 채울 버튼
	 * @return 성공하면 0, 실패하면 오류 코드
	 */
	private static int parseButton(JSONObject obj, Button button) {
		int nRet = 0;
		try {
			button.setName(obj.getString("name"));
			button.setAlign(obj.getInt("align"));
			button.setAction(obj.getInt("action"));
			button.setOption(obj.getInt("option"));
			button.setLink(obj.getString("link"));
		} catch (JSONException e) {
			nRet = -2147475454;
		}
		return nRet;
	}

}
