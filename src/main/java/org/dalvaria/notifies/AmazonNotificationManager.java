/*
 * Chooses a push channel for the device (FCM, GCM, ADM or Baidu), starts registration on it, and
 * receives the resulting registration ids. doRegisterPushService is the entry point: it clears the
 * cached GCM id, re-detects the channel into the shared static pushType, then dispatches on it in
 * doRegisterPushAccount. The doWhenRegistered* callbacks compute a numeric reason string from the
 * id and the notification permission, then pass both to native code and to PushInfoManager. A GCM
 * attempt that yields no id within 30 seconds switches pushType to Baidu and registers again.
 * Incoming message text is turned into an Intent and shown through LocalNotificationManager after
 * existing notifications are cleared.
 */
package org.dalvaria.notifies;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.dalrolio.chatservice.push.PushInfoManager;
import com.dalrolio.chatservice.util.NotificationsUtils;
import com.google.android.gcm.GCMAsyncTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.cocos2dx.ext.Native;
import org.dalvaria.IF.R;
import org.dalvaria.util.GameContext;

public class AmazonNotificationManager {

	private static String TAG = "COK MultiNotification AmazonNotificationManager";

	/**
	 * Channel shared by detection and dispatch; getPushType overwrites it only when a check
	 * matches, so the Baidu default, or a Baidu value set by the GCM fallback, survives on devices
	 * where no check matches.
	 */
	private static PushType pushType = PushType.BAIDU;

	/**
	 * Volatile because doWhenRegisteredGCM writes it and the 30-second timer thread reads it;
	 * empty means no GCM id has arrived yet.
	 */
	private static volatile String gcmId = "";

	public enum PushType {
		GCM, ADM, BAIDU, FCM
	}

	public static void doWhenLogin() {
		Log.d(TAG, "doWhenLogin");
		GameContext.getGameInstance().registerPushService();
	}

	public static void doRegisterPushService() {
		Log.d(TAG, "doRegisterPushService");
		// Must run before registering, or an id left over from an earlier attempt would make the
		// new timeout check see a non-blank id and skip the Baidu fallback.
		clearCache();
		getPushType();
		doRegisterPushAccount();
	}

	/**
	 * Result of NotificationsUtils.allowNotification for the application context; it selects
	 * between the paired reason codes in both registration callbacks.
	 */
	private static boolean hasPermissionsForStatusBar() {
		return NotificationsUtils.allowNotification(GameContext.getActivityInstance().getApplicationContext());
	}

	public static void doRegisterPushAccount() {
		Log.d(TAG, "doRegisterPushAccount " + pushType + " for push");
		switch (pushType) {
			case FCM:
				GameContext.getGamePublisher().registerFCM();
				break;
			case GCM:
				// Starts the GCM task on the UI thread with the current activity as its only
				// argument, then arms a one-shot timeout check.
				GameContext.getGameInstance().runOnUiThread(new Runnable() {
					public void run() {
						try {
							new GCMAsyncTask().execute(new Activity[] { GameContext.getActivityInstance() });
							ScheduledExecutorService executor = Executors
							        .newSingleThreadScheduledExecutor();
							// Fall back to Baidu if GCM has not delivered an id within 30 seconds
							executor.schedule(new Runnable() {
								public void run() {
									// Still blank after 30 seconds, including when
									// doWhenRegisteredGCM stored a blank id, so registration is
									// redone over Baidu.
									if (StringUtils.isBlank(gcmId)) {
										doWhenRegisterGCMError();
									}
								}
							}, 30, TimeUnit.SECONDS);
							// Shutdown leaves the already scheduled check in place by default, so
							// the check still runs once and the executor thread then ends.
							executor.shutdown();

						} catch (Exception e) {
							// Exceptions are printed and swallowed; if the task throws before the
							// timer is scheduled, no Baidu fallback happens.
							System.out.println("AmazonNM doRegisterPushAccount"
							        + e.getMessage());
						}
					}
				});
				break;
			case ADM:
				break;
			case BAIDU:
				// Binding is asynchronous; on success BaiduBroadcastReceiver.onBind passes the
				// channel and user ids to doWhenRegisteredBaidu.
				PushManager.startWork(
				        GameContext.getActivityInstance().getApplicationContext(),
				        0, "YOUR_BAIDU_API_KEY");
				break;
		}
	}

	private static void clearCache() {
		gcmId = "";
	}

	public static void doWhenRegisteredGCM(final String thegcmId) {
		Log.d(TAG, "doWhenRegisteredGCM : " + thegcmId);
		// Stored even when blank, so a blank id does not stop the pending timeout from switching
		// to Baidu.
		gcmId = thegcmId;
		String reason = "0";
		// Reason codes: blank or null id with notifications allowed gives "4", blank without them
		// "5", real id with them "6", real id without them "7".
		if (thegcmId == null || thegcmId.trim().length() == 0) {
			if (hasPermissionsForStatusBar()) {
				Log.e("@@fasong-g-y", "" + thegcmId);
				reason = "4";
			} else {
				Log.e("@@fasong-g-n", "" + thegcmId);
				reason = "5";
			}
		} else {
			if (hasPermissionsForStatusBar()) {
				Log.e("@@fasong-g-y", "" + thegcmId);
				reason = "6";
			} else {
				Log.e("@@fasong-g-n", "" + thegcmId);
				reason = "7";
			}
		}
		// The same id and reason go to native code and are then uploaded; a null id is passed
		// through unchanged.
		Native.nativeSetGcmRegisterIdWithreason(thegcmId, reason);
		PushInfoManager.uploadGoogleGcmPush(thegcmId, reason);
	}

	public static void doWhenRegisterGCMError() {
		// Forces Baidu without re-running detection; a later doRegisterPushService detects the
		// channel again.
		pushType = PushType.BAIDU;
		doRegisterPushAccount();
	}

	public static void doWhenRegisteredBaidu(final String thebaiduId,
	        final String baiduUserId) {
		String reason = "0";
		// Reason codes: notifications allowed with both ids non-empty gives "0", allowed with
		// either empty "1", not allowed with both non-empty "2", not allowed with either empty
		// "3".
		if (hasPermissionsForStatusBar()) {
			Log.e("@@fasong-b-y", "channelId:" + thebaiduId + "...." + "userId:"
			        + baiduUserId + ":" + "stab:1" + ":" + "gcmid:" + gcmId);
			// Both ids must be non-null, since equals is called on them.
			if (baiduUserId.equals("") || thebaiduId.equals("")) {
				reason = "1";
			} else if (!baiduUserId.equals("") && !thebaiduId.equals("")) {
				reason = "0";
			}
		} else {
			Log.e("@@fasong-b-n", "channelId:" + thebaiduId + "...." + "userId:"
			        + baiduUserId + ":" + "stab:1" + ":" + "gcmid:" + gcmId);
			if (baiduUserId.equals("") || thebaiduId.equals("")) {
				reason = "3";
			} else if (!baiduUserId.equals("") && !thebaiduId.equals("")) {
				reason = "2";
			}
		}
		Native.nativeSetBaiduRegisterIdWithReason(thebaiduId, baiduUserId, reason);
		PushInfoManager.uploadBaiduPush(thebaiduId, baiduUserId, reason);
	}

	public static void doWhenRegisteredADM(String registrationId) {
		Native.nativeSetADMRegisterId(registrationId);
		// ADM ids are always reported with reason "0".
		PushInfoManager.uploadAmazonPush(registrationId, "0");
	}

	public static void doWhenGetMsg(Context context, String msg, int messageType,
	        String pushTypeStr) {
		Log.d(TAG, "get msg " + msg + "  msgType:" + messageType);
		// Extras read by LocalNotificationManager: body and ticker are the message, title is the
		// app name, push time is the current epoch milliseconds as a string.
		Intent intent = new Intent();
		String title = context.getString(R.string.app_name);
		intent.putExtra("NOTIF_BODY", msg);
		intent.putExtra("cok_push_time", String.valueOf(System.currentTimeMillis()));
		intent.putExtra("NOTIF_TITLE", title);
		intent.putExtra("NOTIF_TICKER", msg);
		intent.putExtra("NOTIF_TICKER_TYPE", messageType);
		intent.putExtra("cok_push_type", pushTypeStr);
		// Put the icon resource ID in the "extra" data
		intent.putExtra("NOTIF_ICON_RESOURCE", R.drawable.notification_icon);
		// Put whether notification has action in the "extra" data
		intent.putExtra("NOTIF_HAS_ACTION", true);

		// Put any sound to be played in the "extra" data, empty string for
		// default
		// 声音
		intent.putExtra("NOTIF_SOUND_KEY", "");
		// One annotation count per notification, with the default sound given by the empty key.
		intent.putExtra("NOTIF_NUM_ANNOT", 1);
		// 状态栏被点击时执行的主类
		intent.putExtra("com.mellaren.of.mainActivityClassNameKey",
		        "com.melvetra.realm.RealmAccountActivity");
		intent.setAction("org.dalvaria.stac.empire.intent.action.IF");

		NotificationManager mNotificationManager = (NotificationManager) context
		        .getSystemService(Context.NOTIFICATION_SERVICE);
		// Every notification the app currently shows is cancelled first, so only the newest
		// message stays visible; a SecurityException is only logged and the new notification is
		// still fired.
		if (null != mNotificationManager) {
			try {
				// 创建一个新的通知之前，把所有的通知都取消掉
				mNotificationManager.cancelAll();
			} catch (SecurityException e) {
				Log.d(TAG, "SecurityException: " + e.getMessage());
			}
		}

		// Create the manager
		LocalNotificationManager mng = new LocalNotificationManager(context);
		// Fire a new notification dynamically
		mng.fireNotificationNew(context, intent);
	}

	/**
	 * Variant without a message type: identical to the four-argument overload but omits the
	 * NOTIF_TICKER_TYPE and cok_push_type extras.
	 */
	public static void doWhenGetMsg(Context context, String msg) {
		Log.d(TAG, "get msg " + msg);
		Intent intent = new Intent();
		String title = context.getString(R.string.app_name);
		intent.putExtra("NOTIF_BODY", msg);
		intent.putExtra("cok_push_time", String.valueOf(System.currentTimeMillis()));
		intent.putExtra("NOTIF_TITLE", title);
		intent.putExtra("NOTIF_TICKER", msg);
		// Put the icon resource ID in the "extra" data
		intent.putExtra("NOTIF_ICON_RESOURCE", R.drawable.notification_icon);
		// Put whether notification has action in the "extra" data
		intent.putExtra("NOTIF_HAS_ACTION", true);

		// Put any sound to be played in the "extra" data, empty string for
		// default
		// 声音
		intent.putExtra("NOTIF_SOUND_KEY", "");
		intent.putExtra("NOTIF_NUM_ANNOT", 1);
		// 状态栏被点击时执行的主类
		intent.putExtra("com.mellaren.of.mainActivityClassNameKey",
		        "com.melvetra.realm.RealmAccountActivity");
		intent.setAction("org.dalvaria.stac.empire.intent.action.IF");

		NotificationManager mNotificationManager = (NotificationManager) context
		        .getSystemService(Context.NOTIFICATION_SERVICE);
		if (null != mNotificationManager) {
			try {
				// 创建一个新的通知之前，把所有的通知都取消掉
				mNotificationManager.cancelAll();
			} catch (SecurityException e) {
				Log.d(TAG, "SecurityException: " + e.getMessage());
			}
		}

		// Create the manager
		LocalNotificationManager mng = new LocalNotificationManager(context);
		// Fire a new notification dynamically
		mng.fireNotificationNew(context, intent);
	}

	// Picks the push channel the device supports: FCM first, then GCM, then ADM;
	// otherwise the current type is kept
	public static PushType getPushType() {
		if (deviceSupportFCM()) {
			pushType = PushType.FCM;
		} else if (deviceSupportsGCM()) {
			// GCM is only used when the manifest grants all of these permissions
			if (hasPermissions(new String[] {
			        "android.permission.INTERNET",
			        "android.permission.ACCESS_NETWORK_STATE",
			        "android.permission.WAKE_LOCK",
			        "com.google.android.c2dm.permission.RECEIVE",
			        getPackageName() + ".permission.C2D_MESSAGE" })) {
				pushType = PushType.GCM;
			} else {
				// pushType is left unchanged here, and because of the else-if chain ADM is not
				// checked on such a device.
				Log.w(TAG, "Using GCM for push, but some of the manifest is missing!");
			}
		} else if (deviceSupportsADM()) {
			pushType = PushType.ADM;
		}
		Log.d(TAG, "Using " + pushType + " for push");
		return pushType;
	}

	private static PackageManager getPackageManager() {
		return GameContext.getActivityInstance().getPackageManager();
	}

	private static String getPackageName() {
		return GameContext.getActivityInstance().getPackageName();
	}

	/**
	 * Returns null when the package is not installed instead of throwing.
	 */
	private static PackageInfo getPackageInfo(String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException nnfe) {
			packageInfo = null;
		}
		return packageInfo;
	}

	/**
	 * Needs API level 8 or later and the installed "com.google.android.gsf" package.
	 */
	private static boolean deviceSupportsGCM() {
		return (Build.VERSION.SDK_INT >= 8)
		        && (getPackageInfo("com.google.android.gsf") != null);
	}

	private static boolean deviceSupportFCM() {
		return GameContext.getGamePublisher().isSupportFCM();
	}

	private static boolean hasPermissions(String[] permissions) {
		// make sure that we've been given every listed permission
		for (String permissionString : permissions) {
			// Stops at the first permission that is not granted and logs only that one.
			if (getPackageManager().checkPermission(permissionString, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				Log.w(TAG, "permission [" + permissionString + "] is missing!");
				return false;
			}

		}

		// An empty array also yields true.
		return true;
	}

	private static boolean deviceSupportsADM() {

		// check whether the Amazon Device Messaging class is available at
		// runtime
		boolean isAdmSupported = false;
		try {
			// ADM counts as supported only if the class loads at runtime; ClassNotFoundException
			// leaves the flag false.
			Class.forName("com.amazon.device.messaging.ADM");
			isAdmSupported = true;
		} catch (ClassNotFoundException e) {
		}
		return isAdmSupported;
	}
}
