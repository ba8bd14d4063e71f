/*
 * Shows a message on screen and passes the user's button choice to the bound service. onCreate
 * binds the service, builds a full-screen vertical layout and reads the Params and identity extras
 * from the launching intent. Params.createView then renders the message as a dialog or a web view.
 * That message calls back onButtonSelected, which runs the button's action, sends the filled ping
 * text if there is one, and finishes. The service field stays null until MessageServiceConnection
 * fills it in when the binding connects.
 */
package com.dorvira.vvave.service.message;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dorvira.vvave.VVaveAction;
import com.dorvira.vvave.VVaveService;

public class MessageActivity extends Activity implements
		MessageCallback {

	VVaveAction service;

	/**
	 * Returns the service's result, or one fixed code for a remote failure and another for any
	 * other exception, so callers never see an exception.
	 */
	private int callAction(int pass, int messageID, int action_no,
			int button_type, int option) {
		int nRet = 0;
		try {
			nRet = service.applyValues(pass, messageID, action_no,
					button_type, option);
		} catch (RemoteException e) {
			Log.d("VVaveMessage", "" + e.toString());
			nRet = -2147475455;
		} catch (Exception e) {
			Log.d("VVaveMessage", "" + e.toString());
			nRet = -2147475456;
		}
		return nRet;
	}

	/**
	 * Uses the same error handling as callAction, but also sends the expanded ping text along with
	 * the button data.
	 */
	private int callActionWithText(int pass, int messageID, int action_no,
			int button_type, int option, String text) {

		int nRet = 0;
		try {
			nRet = service.applyValuesNamed(pass, messageID, action_no,
					button_type, option, text);
		} catch (RemoteException e) {
			Log.d("VVaveMessage", "" + e.toString());
			nRet = -2147475455;
		} catch (Exception e) {
			Log.d("VVaveMessage", "" + e.toString());
			nRet = -2147475456;
		}
		return nRet;
	}

	private void handleButton(int pass, int messageId, int buttonNumber,
			Button button) {
		// Action 1 asks the service to run the action, and action 2 opens the button's link in a
		// viewing activity; any other action does nothing here.
		switch (button.getAction()) {
		// 서비스에 동작 실행을 요청
		case 1:
			callAction(pass, messageId, buttonNumber, button.getAction(),
					button.getOption());
			break;

		// 버튼에 지정된 링크를 연다
		case 2:
			// A failure to parse or open the link is only logged, so the activity still finishes
			// afterwards.
			try {
				Uri uri = Uri.parse(button.getLink());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.d("VVaveMessage", "" + e.toString());
			} catch (Exception e) {
				Log.d("VVaveMessage", "" + e.toString());
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onButtonSelected(int pass, int messageId, int buttonNumber,
			Button button, String ping) {
		handleButton(pass, messageId, buttonNumber, button);

		// The ping is sent in a separate call from the action, whatever action the button has.
		if (ping != null) {
			callActionWithText(pass, messageId, buttonNumber, button.getAction(),
					button.getOption(), ping);
		}

		// Finishing leads to onDestroy, which unbinds the service.
		finish();
	}

	private ServiceConnection serviceConnection = new MessageServiceConnection(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindService(new Intent(this, VVaveService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
		Log.d("VVaveMessage", "bind IVVaveAction");

		// This has to be requested before any content is added to the window, so it comes before
		// addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d("VVaveMessage", "create MessageActivity");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		this.addContentView(layout, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT));

		Intent intent = this.getIntent();
		int id = intent.getIntExtra("id", 0);
		String ver = intent.getStringExtra("version");
		String user = intent.getStringExtra("user");
		// The class loader is set before the parcelable is read so that the Params class can be
		// found while unmarshalling.
		intent.setExtrasClassLoader(Params.class.getClassLoader());
		Params params = intent.getParcelableExtra("params");
		// Type 3 yields a WebMessage and any other type a DialogMessage. This activity serves as
		// both the context and the callback.
		Params.createView(id, ver, user, params, this, this)
				.render(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(serviceConnection);
		Log.d("VVaveMessage", "unbind IVVaveAction");
		Log.d("VVaveMessage", "destroy MessageActivity");
	}

}
