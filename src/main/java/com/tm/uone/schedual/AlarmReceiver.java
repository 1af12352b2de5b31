/*
 * Starts a traffic push run when the weekly alarm broadcast arrives with the repeating action;
 * broadcasts with any other action are ignored.
 */
package com.tm.uone.schedual;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if(AlarmScheduler.ACTION_REPEATING.equals(intent.getAction())){
			
			new TrafficPushNotifier().start();
		}
	}

}
