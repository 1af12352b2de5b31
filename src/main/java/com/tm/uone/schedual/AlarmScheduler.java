/*
 * Keeps a weekly repeating alarm that broadcasts to AlarmReceiver, and triggers a traffic push
 * directly when the last recorded push is a week or more old. State lives in one lazily built
 * instance holding the application context, the alarm manager and a cached broadcast intent. The
 * last push time is shared through preferences with TrafficPushNotifier, which writes it after
 * showing a notification.
 */
package com.tm.uone.schedual;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tm.uone.BrowserApp;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.log.CrashLogger;

public class AlarmScheduler {

	public static final String TAG = AlarmScheduler.class.getSimpleName();
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;
	/**
	 * 604,800,000 ms, computed in int arithmetic; it stays below the int maximum before widening
	 * to long.
	 */
	public static final long INTERVAL_WEEK_MS = 1000 * 60 * 60 * 24 * 7;

	public static final String ACTION_REPEATING = "repeating";

	private Context context;
	private static AlarmScheduler _instance;

	private AlarmScheduler(final Context context) {
		this.context = context;
	}

	/**
	 * 获取AlarmScheduler单例, 使用应用的Context对象
	 */
	public static AlarmScheduler getInstance() {
		if (_instance == null) {
			_instance = new AlarmScheduler(BrowserApp.getAppContext());
		}

		return _instance;
	}

	/**
	 * 获取AlarmManager对象
	 * 
	 * @return AlarmManager
	 */
	private AlarmManager getAlarmManager() {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
		}
		return alarmManager;
	}

	/**
	 * 
	 * 获取PendingIntent对象
	 * 
	 * @return PendingIntent
	 */
	private PendingIntent getPendingIntent() {
		// Cached so setRepeating and cancel use the same intent; request code 0 and no flags.
		if (pendingIntent == null) {
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.setAction(ACTION_REPEATING);
			pendingIntent = PendingIntent
					.getBroadcast(context, 0, intent, 0);

		}
		return pendingIntent;
	}

	/**
	 * 
	 * 检查闹铃注册是否需要重新注册
	 */
	public void scheduleIfNeeded() {
		// Devices whose brand is xiaomi get a non-waking RTC alarm; all others get RTC_WAKEUP.
		final boolean isXiaomiAlarmManager = "xiaomi".equals(Build.BRAND
				.toLowerCase());
		final int alarmType = isXiaomiAlarmManager ? AlarmManager.RTC
				: AlarmManager.RTC_WAKEUP;
		long nTrafficLastCheckTime = 0;
		nTrafficLastCheckTime = AppPreferences.getLong(
				"uone_traffic_last_push_time", context, 0);
		long time = System.currentTimeMillis();
		// On the first run the current time is recorded as the last push time and the first alarm
		// is set one week out; the check below then sees a difference near zero and does not push.
		if (nTrafficLastCheckTime == 0) {
			nTrafficLastCheckTime = System.currentTimeMillis();
			AppPreferences.putLong("uone_traffic_last_push_time",
					nTrafficLastCheckTime, context);
			getAlarmManager().setRepeating(alarmType, nTrafficLastCheckTime
					+ INTERVAL_WEEK_MS, INTERVAL_WEEK_MS,
					getPendingIntent());

		}
		// 否则如果离开上次检查流量超过一周
		if (nTrafficLastCheckTime > 0
				&& (time - nTrafficLastCheckTime) >= INTERVAL_WEEK_MS) {

			// E.g. a stored time eight days old pushes now and re-arms the alarm to fire a week
			// from now; when less than a week has passed, this call sets no alarm.
			new TrafficPushNotifier().start();
			nTrafficLastCheckTime  = System
					.currentTimeMillis();
			
			getAlarmManager().setRepeating(alarmType, nTrafficLastCheckTime
					+ INTERVAL_WEEK_MS, INTERVAL_WEEK_MS,
					getPendingIntent());

		}

	}

	/**
	 * 取消闹铃注册
	 */
	public void cancelAlarm() {

		// Clears the cached intent and the singleton so the next getInstance and scheduling build
		// fresh objects; any exception is only logged with its message.
		try {
			getAlarmManager().cancel(getPendingIntent());
			if (pendingIntent != null) {
				pendingIntent = null;
			}
			if (_instance != null) {
				_instance = null;
			}
		} catch (Exception e) {
			CrashLogger.logError(TAG, (Object) e.getMessage());
		}
	}

}
