package com.dorvira.vvave.service.message;

/**
 * 메시지의 버튼에 대한 사용자 응답을 MessageBase에서 MessageActivity로 전달하기 위한 콜백 인터페이스.
 */
public interface MessageCallback {

	/**
	 * 사용자가 메시지의 버튼을 선택했을 때 호출된다.
	 * 
	 * @param pass
	 *            어플리케이션의 ID값
	 * @param messageId
	 *            메세지의 ID값
	 * @param buttonNumber
	 *            선택된 버튼의 순번 (1부터 시작)
	 * @param button
	 *            선택된 버튼
	 * @param ping
	 *            값이 채워진 ping 템플릿, 템플릿이 없으면 null
	 */
	public void onButtonSelected(int pass, int messageId, int buttonNumber,
			Button button, String ping);
}
