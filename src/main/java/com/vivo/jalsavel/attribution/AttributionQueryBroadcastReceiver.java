/*
 * Opens AttributionQueryActivity in a new task when the secret-code broadcast action arrives; any
 * other action is ignored.
 */
package com.vivo.jalsavel.attribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AttributionQueryBroadcastReceiver extends BroadcastReceiver
{
	private final String secretCodeAction = "android.provider.Telephony.VIVO_SECRET_CODE";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (secretCodeAction.equals(intent.getAction()))
		{
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			// NEW_TASK is required because the receiver's context is not an activity.
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startMain.setClass(context,AttributionQueryActivity.class);
			context.startActivity(startMain);
		}
	}
}
