/*
 * On any broadcast, resets this app's enabled state to its manifest default without killing it,
 * then shows a long toast when the action is the desktop-mode enter or exit action.
 */
package com.brilalor.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.brilalor.android.app.BrilaLorApplication;

public class DesktopModeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{
		PackageManager pm = BrilaLorApplication.getInstance().getPackageManager();
		// Runs before the action check, so unrelated actions also reset the enabled state.
		pm.setApplicationEnabledSetting(BrilaLorApplication.getInstance().getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
		String action = intent.getAction();
		if ("android.app.action.ENTER_KNOX_DESKTOP_MODE".equals(action)) {
			Toast.makeText(context, "Desktop mode ON", Toast.LENGTH_LONG).show();
		} else if ("android.app.action.EXIT_KNOX_DESKTOP_MODE".equals(action)) {
			Toast.makeText(context, "Desktop mode OFF", Toast.LENGTH_LONG).show();
		}
	}

}
