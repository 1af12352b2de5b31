/*
 * Posts a notification with the app icons, a fixed title and all default sound, vibration and
 * light effects; tapping it opens the given intent and dismisses it. The two methods differ in
 * request code, in which text fills the content line and in the expanded text style.
 */
package com.tm.uone.schedual;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.tm.uone.R;

public class NotificationHelper {
	

	
	protected void showNotificationWithText(Context context,String msg,String title,Intent intent,int nIconId){
		
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Request code 100 keeps this intent apart from the 200 used below; FLAG_UPDATE_CURRENT
		// replaces the extras of an existing matching intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				100,
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder b = new NotificationCompat.Builder(context);
		Bitmap bitmap = ((BitmapDrawable) context.getResources()
				.getDrawable(R.mipmap.icon_uone64)).getBitmap();
	
		// The title argument is shown as the content text, while msg is the ticker and, on API 16
		// and later, the expanded big text.
		b.setSmallIcon(R.mipmap.icon_uone36).setLargeIcon(bitmap).setTicker(msg)
		.setContentTitle("U玩").setContentIntent(pendingIntent).setDefaults(-1).setAutoCancel(true).setContentText(title);
		if(Build.VERSION.SDK_INT >= 16){
			b.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
		}
		
		// Posting again with the same ID replaces the earlier notification.
		nm.notify(nIconId, b.build());
	}
	
	protected void showNotification(Context context,String msg,Intent intent,int nIconId){
		
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				200,
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder b = new NotificationCompat.Builder(context);
		Bitmap bitmap = ((BitmapDrawable) context.getResources()
				.getDrawable(R.mipmap.icon_uone64)).getBitmap();
	
		b.setSmallIcon(R.mipmap.icon_uone36).setLargeIcon(bitmap).setTicker(msg)
		.setContentTitle("U玩").setContentIntent(pendingIntent).setDefaults(-1).setAutoCancel(true).setContentText(msg);
		
		
		nm.notify(nIconId, b.build());
	}

}
