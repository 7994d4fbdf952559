/*
 * Robolectric tests that drive push registration and incoming push messages from the game screen,
 * for a signed-up player with a castle and with the chat user id set to "player-1". Each test
 * builds a game activity first, then calls the push code directly. The registration tests check
 * which push type `AmazonNotificationManager` reports, the id strings left in the static `Native`
 * fields, and what reaches `PushInfoService.registrations` under keys such as "player-1/gcm". The
 * message tests read the posted notifications, and the intents they fire when tapped, through the
 * shadow notification manager.
 */
package com.melvetra.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.dalrolio.chatservice.model.UserManager;
import com.dalvaria.cok.fcm.MyIDService;
import com.dalvaria.cok.fcm.MyMessagingService;
import com.baidu.android.pushservice.PushManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import gameservices.GameServicesStandIn;
import gameservices.PushInfoService;

import org.cocos2dx.ext.Native;
import org.dalvaria.IF.R;
import org.dalvaria.notifies.AmazonNotificationManager;
import org.dalvaria.notifies.BaiduBroadcastReceiver;
import org.dalvaria.stac.empire.publish.GooglePlayPublishChannel;
import org.dalvaria.stac.empire.publish.IPublishChannel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs "push registration", "pass-through message" and "FCM message", from the game screen. */
@RunWith(RobolectricTestRunner.class)
public class GamePushTest extends RealmTestSupport {
    /** The game screen of a build whose channel has no FCM (another store's build). */
    public static class NoFcmGameActivity extends RealmGameActivity {
        /**
         * Inherits every Google Play channel behaviour except FCM support, which is what makes
         * `doWhenLogin` pick GCM in the fallback test.
         */
        private final IPublishChannel channel = new GooglePlayPublishChannel() {
            @Override
            public boolean isSupportFCM() {
                return false;
            }
        };

        /**
         * Returns the one field instance, so every caller sees the same channel without FCM.
         */
        @Override
        public IPublishChannel getPublishImpl() {
            return channel;
        }
    }

    /**
     * Runs before each test in this order: shared services, the player's account, then the
     * selected castle saved in prefs, so the game screen opens on a signed-in player.
     */
    @Before
    public void startServices() throws Exception {
        GameServicesStandIn.shared();
        signUp("pusher");
        RealmNet.prefs(context).edit().putString("castle", createCastle("Keep")).commit();
        UserManager.getInstance().currentUserId = "player-1"; // the game's login named the player
        // The map is static and outlives a test, so it is emptied to let `isEmpty` and the keyed
        // lookups see only this test's registrations.
        PushInfoService.registrations.clear();
    }

    /**
     * Wraps the app's notification service in its Robolectric shadow, through which notifications
     * are read by id and counted.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void gameLoginRegistersForPushThroughFirebaseOnThisBuild() throws Exception {
        Robolectric.buildActivity(RealmGameActivity.class).setup();
        // Cleared so the later null check shows that `onTokenRefresh` set nothing, rather than
        // passing or failing on a value left by an earlier test.
        Native.fcmRegisterId = null;
        AmazonNotificationManager.doWhenLogin();
        assertEquals(AmazonNotificationManager.PushType.FCM, AmazonNotificationManager.getPushType());
        assertEquals("YOUR_FIREBASE_APP_ID", FirebaseApp.getInstance().getOptions().getApplicationId());
        assertEquals("YOUR_GCM_SENDER_ID", FirebaseApp.getInstance().getOptions().getGcmSenderId());
        // Without Google Play services Firebase has no token for this device: nothing goes on.
        assertNull(FirebaseInstanceId.getInstance().getToken());
        // Called while Firebase has no token; the 500 ms sleep gives any background work started
        // here time to finish before the test checks that nothing was stored or sent.
        Robolectric.buildService(MyIDService.class).create().get().onTokenRefresh();
        Thread.sleep(500);
        assertNull(Native.fcmRegisterId);
        assertTrue(PushInfoService.registrations.isEmpty());

        // firebase-messaging delivers a new token to the messaging service: it reaches the game.
        Robolectric.buildService(MyMessagingService.class).create().get().onNewToken("fcm-2");
        // Checked at once with no wait, so `onNewToken` stores the id on the calling thread.
        assertEquals("fcm-2", Native.fcmRegisterId);
    }

    @Test
    public void withoutFcmGcmIsTriedAndFallsBackToBaiduAfterThirtySeconds() throws Exception {
        // Installing a package under this name makes `doWhenLogin` choose GCM here, and deleting
        // it afterwards turns the reported type into BAIDU.
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(context.getPackageManager()).installPackage(gsf);
        Robolectric.buildActivity(NoFcmGameActivity.class).setup();
        // Cleared so the polling loop below can tell when the Baidu start has set a key.
        PushManager.apiKey = null;
        long start = System.currentTimeMillis();
        AmazonNotificationManager.doWhenLogin();
        assertEquals(AmazonNotificationManager.PushType.GCM, AmazonNotificationManager.getPushType());
        // GCM gives no id here: after 30 s the registration goes to Baidu.
        while (PushManager.apiKey == null && System.currentTimeMillis() - start < 40000) {
            // The main looper is idled on each pass so that delayed tasks posted to it can run;
            // the loop gives up after 40 s.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Allows 1 s of slack under the 30 s wait, so the fallback cannot have happened early.
        assertTrue(System.currentTimeMillis() - start >= 29000);
        assertEquals("YOUR_BAIDU_API_KEY", PushManager.apiKey);

        shadowOf(context.getPackageManager()).deletePackage("com.google.android.gsf");
        assertEquals(AmazonNotificationManager.PushType.BAIDU, AmazonNotificationManager.getPushType());
    }

    @Test
    public void registrationCallbacksReachTheGameAndThePushInfoServerWithTheirReasons() throws Exception {
        Robolectric.buildActivity(RealmGameActivity.class).setup();
        // The game gets "gcm-1,6" while the push-info server gets "gcm-1,,6", which has an extra
        // empty field; the server side is sent asynchronously, hence `waitUntil`.
        AmazonNotificationManager.doWhenRegisteredGCM("gcm-1");
        assertEquals("gcm-1,6", Native.gcmRegisterId);
        waitUntil(() -> "gcm-1,,6".equals(PushInfoService.registrations.get("player-1/gcm")));

        // Arguments are error code 0, app id, user id, channel id and request id; the game's
        // string puts the channel before the user.
        new BaiduBroadcastReceiver().onBind(context, 0, "app-1", "baidu-user", "baidu-channel", "request-1");
        assertEquals("baidu-channel,baidu-user,0", Native.baiduRegisterId);
        waitUntil(() -> "baidu-channel,baidu-user,0".equals(PushInfoService.registrations.get("player-1/baidu")));

        // With notifications turned off, an empty GCM id leaves ",5", and a Baidu bind with an
        // empty user id leaves "baidu-channel,,3"; the trailing numbers change from the 6 and 0
        // seen above.
        notifications().setNotificationsEnabled(false);
        AmazonNotificationManager.doWhenRegisteredGCM("");
        assertEquals(",5", Native.gcmRegisterId);
        new BaiduBroadcastReceiver().onBind(context, 0, "app-1", "", "baidu-channel", "request-2");
        assertEquals("baidu-channel,,3", Native.baiduRegisterId);
        // Reset so the null check below proves the failed bind writes nothing at all.
        Native.baiduRegisterId = null;
        new BaiduBroadcastReceiver().onBind(context, 30607, "app-1", "", "", "request-3"); // a failed bind
        assertNull(Native.baiduRegisterId);
    }

    @Test
    public void baiduPassThroughMessageBecomesANotificationThatOpensTheApp() throws Exception {
        Robolectric.buildActivity(RealmGameActivity.class).setup();
        // The JSON's "messageType" of "3" becomes the notification id that is read back next, and
        // its "pushType" travels on in the tap intent.
        new BaiduBroadcastReceiver().onMessage(context,
                "{\"message\":\"Your castle is under attack\",\"messageType\":\"3\",\"pushType\":\"attack\"}", null);
        Notification shown = notifications().getNotification(3);
        assertEquals(context.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your castle is under attack", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_icon, shown.getSmallIcon().getResId());
        // The intent saved inside the pending intent carries the app's action, the push type as
        // "cok_push_type" and the message type as "NOTIF_TICKER_TYPE".
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("org.dalvaria.stac.empire.intent.action.IF", tap.getAction());
        assertEquals("attack", tap.getStringExtra("cok_push_type"));
        assertEquals(3, tap.getIntExtra("NOTIF_TICKER_TYPE", 0));
        // Firing the pending intent starts the account screen, so the action resolves to
        // `RealmAccountActivity`.
        shown.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RealmAccountActivity.class.getName(), opened.getComponent().getClassName());

        // Without a type (id 0) only the latest message stays; a blank message shows nothing.
        new BaiduBroadcastReceiver().onMessage(context, "{\"message\":\"Mail from the king\"}", null);
        // After a message with no type is posted, the manager lists a single notification.
        assertEquals(1, notifications().size());
        new BaiduBroadcastReceiver().onMessage(context, "{\"message\":\" \"}", null);
        // The blank message did not replace the text of notification 0.
        assertEquals("Mail from the king", notifications().getNotification(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void fcmMessageBecomesANotificationWithItsPicture() throws Exception {
        // Title and body travel under the "gcm.n." keys that `RemoteMessage` reads, and the
        // picture URL travels as a plain data entry.
        Bundle message = new Bundle();
        message.putString("from", "sender-1");
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Kingdom news");
        message.putString("gcm.n.body", "A new season begins");
        message.putString("picture", "http://push.example/push/picture/64x32.png");
        Robolectric.buildService(MyMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        // This message lands under id 1, on the "default" channel, with maximum priority.
        Notification shown = notifications().getNotification(1);
        assertEquals("default", shown.getChannelId());
        assertEquals("Kingdom news", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new season begins", shown.extras.getString(Notification.EXTRA_TEXT));
        // A width of 64 shows that the picture at the URL was fetched and decoded into the
        // big-picture extra.
        assertEquals(64, ((android.graphics.Bitmap) shown.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertEquals(Notification.PRIORITY_MAX, shown.priority);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(RealmAccountActivity.class.getName(), tap.getComponent().getClassName());
        // The tap opens the account screen and passes the picture URL on as an extra.
        assertEquals("http://push.example/push/picture/64x32.png", tap.getStringExtra("picture"));
    }
}
