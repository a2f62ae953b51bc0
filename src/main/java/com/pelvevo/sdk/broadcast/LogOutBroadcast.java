/*
 * On any broadcast, saves a blank user built from 0, an empty string and false. It then shows a
 * notice that the password was changed and the user must log in again. Finally it opens the login
 * screen.
 */
package com.pelvevo.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelvevo.sdk.activity.LoginActivity;
import com.pelvevo.sdk.user.SdkUser;
import com.pelvevo.sdk.user.UserConfig;

public class LogOutBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The application context is used here and below, so nothing depends on the lifetime of
		// the context passed to the receiver.
		UserConfig uc = new UserConfig(context.getApplicationContext());
		SdkUser user = new SdkUser(0, "", false);
		uc.putUser(user);
		Toast.makeText(context.getApplicationContext(), "密码修改成功，请重新登录",
				Toast.LENGTH_SHORT).show();
		Intent intent1 = new Intent(context.getApplicationContext(),
				LoginActivity.class);
		// Started from the application context, so a new task is required
		intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent1);

	}

}
