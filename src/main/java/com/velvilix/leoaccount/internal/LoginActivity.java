/*
 * Hosts one running LoginClient in an activity and forwards lifecycle events, results and the back
 * key to it. start launches the activity from the client's caller with the client's running id in
 * the intent. onCreate looks the id up in LoginManager, or reads the id saved by
 * onSaveInstanceState when Android recreates the activity. The client is told when the activity is
 * created and destroyed, and orientation is locked to the one the device had at creation.
 */
package com.velvilix.leoaccount.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;

import com.velvilix.leoaccount.LeoAccountSdk;
import com.velvilix.leoaccount.LoginClient;
import com.velvilix.leoaccount.LoginManager;

/**
 * login Activity entry manage the activity life circle and receive response of
 * built in activity, if activity been killed by
 * android system, onCreate argument Bundle will have values we savedInstanceState saved,
 * to restore environment of former login client.
 * 
 */
public class LoginActivity extends Activity {

	private LoginClient client;

	/**
	 * The caller activity receives the outcome in its onActivityResult under the Login request
	 * code; the client must already be registered with LoginManager for onCreate to find it by id.
	 */
	public static void start(LoginClient client) {
		Intent intent = new Intent();
		intent.setClass(client.getCallerActivity().getApplicationContext(),
				LoginActivity.class);
		intent.putExtra("LeoAccount.RunningClientId",
				client.getRunningClientId());
		client.getCallerActivity().startActivityForResult(intent,
				CallbackManager.LoginRequestCode.Login.getRequestCode());
	}

	public void finishWithResult(int result, Intent intent) {
		setResult(result, intent);
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
        int keycode = event.getKeyCode();
        boolean result;
		if (action == KeyEvent.ACTION_DOWN) {
        	if (keycode == KeyEvent.KEYCODE_BACK) {
        		client.onActivityCancel();
        		result = true;
        	}
        	else 
        		result = super.dispatchKeyEvent(event);
        }
        else
        	result = super.dispatchKeyEvent(event);
        return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		client.onActivityResult(requestCode, resultCode, data);
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Saved state takes priority over the launch intent: the saved id names the clone
		// registered in onSaveInstanceState, while the intent keeps the id given at start.
		int clientId;
		if (savedInstanceState != null) {
			LogUtil.logDebug("LeoAccount.LoginActivity", "restore from saved instance state");
			clientId = savedInstanceState.getInt("LeoAccount.RunningClientId", LoginManager.INVALID_RUNNING_CLIENT_ID);
		}
		else {
			Intent intent = getIntent();
			clientId = intent.getIntExtra("LeoAccount.RunningClientId", LoginManager.INVALID_RUNNING_CLIENT_ID);
		}
		LogUtil.checkCondition(clientId != LoginManager.INVALID_RUNNING_CLIENT_ID, "LeoAccount.LoginActivity",
				"invalid activity intent");
		LoginManager loginManager = LeoAccountSdk.getLoginManager();
		LoginClient tClient = loginManager.getRunningClient(clientId);
		LogUtil.checkNotNull(tClient, "LeoAccount.LoginActivity",
				"invalid activity intent");
		// An id unknown to LoginManager ends the activity without setting a result, so the caller
		// receives RESULT_CANCELED.
		if (tClient == null)
			finish();
		else {
			client = tClient;
			client.onActivityCreated(this);
			// Maps the rotation at creation to a fixed orientation; for example, ROTATION_90 locks
			// landscape and ROTATION_180 locks reverse portrait.
			Display display = getWindowManager().getDefaultDisplay();
			int rotation = display.getRotation();
			switch (rotation) {
			case Surface.ROTATION_0:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Surface.ROTATION_90:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case Surface.ROTATION_180:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			case Surface.ROTATION_270:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// client stays null when onCreate found no client, and then the destroy notice is skipped.
		LogUtil.checkNotNull(client, "LeoAccount.LoginActivity", "mClient");
		if (client != null) {
			client.onActivityDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        LoginManager loginManager = LeoAccountSdk.getLoginManager();
		// A clone of the client is registered under a new running id, and that id is saved; if
		// registration fails, no id is stored.
		LoginClient tClient = (LoginClient) client.clone();
		boolean success = loginManager.addRunningClient(tClient);
		LogUtil.checkCondition(success, "LeoAccount.LoginActivity", 
				"can't create new login client to save activity instance state");
		if (success) {
			outState.putInt("LeoAccount.RunningClientId", tClient.getRunningClientId());
		}
	}

}
