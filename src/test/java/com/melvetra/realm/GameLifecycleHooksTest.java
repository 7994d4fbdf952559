package com.melvetra.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.WebDialog;
import com.facebook.share.widget.LikeView;
import com.nanigans.android.sdk.NanigansEventManager;

import io.branch.referral.Branch;
import io.branch.referral.network.BranchRemoteInterface;

import java.util.Arrays;
import java.util.Locale;

import org.cocos2dx.ext.Device;
import org.cocos2dx.ext.Native;
import org.dalvaria.IF.LanguageAdaptation;
import org.dalvaria.stac.empire.sns.FBUtil;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs "game screen start with the lifecycle hooks" and "language", from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GameLifecycleHooksTest extends RealmTestSupport {
    @Before
    public void selectCastle() throws Exception {
        signUp("hooks");
        RealmNet.prefs(context).edit().putString("castle", createCastle("Keep")).commit();
    }

    /**
     * Branch's server as the SDK reaches it: it opens a session whose link carries these parameters.
     * Robolectric keeps Branch's instance from earlier tests; a new game process starts its own.
     */
    private void branchAnswers(final String linkData) throws Exception {
        java.lang.reflect.Field instance = Branch.class.getDeclaredField("branchReferral_");
        instance.setAccessible(true);
        instance.set(null, null);
        Branch.getAutoInstance(context).setBranchRemoteInterface(new BranchRemoteInterface() {
            @Override
            public BranchResponse doRestfulGet(String url) {
                return new BranchResponse("{}", 200);
            }

            @Override
            public BranchResponse doRestfulPost(String url, JSONObject payload) {
                if (!url.contains("/open") && !url.contains("/install")) return new BranchResponse("{}", 200);
                return new BranchResponse("{\"session_id\":\"s-1\",\"identity_id\":\"i-1\",\"device_fingerprint_id\":\"d-1\","
                        + "\"link\":\"https://branch.example/l\",\"data\":" + JSONObject.quote(linkData) + "}", 200);
            }
        });
    }

    @Test
    public void gameScreenStartRunsTheHooksAndTheFacebookLoginReachesTheGame() throws Exception {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.createNotificationChannel(new NotificationChannel("default", "game", NotificationManager.IMPORTANCE_DEFAULT));
        notifications.notify(7, new Notification.Builder(context, "default").setSmallIcon(android.R.drawable.star_on).build());
        branchAnswers("{\"+clicked_branch_link\":true,\"invite_castle\":\"Keep\"}");
        Native.received.clear();

        RealmGameActivity game = Robolectric.buildActivity(RealmGameActivity.class).setup().get();
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("YOUR_FB_APP_ID", FacebookSdk.getApplicationId());
        assertEquals(Device.getUid(), NanigansEventManager.getInstance().userId);
        assertEquals(0, shadowOf(notifications).size()); // the game's notifications are taken off on start
        assertTrue(views(root(game), LikeView.class).get(0).isShown()); // the like button for the game's page
        waitUntil(() -> "Keep".equals(Native.branchValues.get("invite_castle")));

        // The game asks for a feed story before any login: Facebook's login opens first.
        FBUtil.publishFeedDialog("Keep", "A castle", "Come and see", "https://portal.example/keep", null, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(FacebookActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // Facebook's login result, as the SDK sets it: the game hears of the login on its GL thread,
        // and the feed story is published.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-1",
                Arrays.asList("public_profile"), null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("fb-1", "Ann", null, "Lee", "Ann Lee", Uri.parse("https://portal.example/ann")));
        waitUntil(() -> Native.received.contains("nativeSetIsLogin:true,fb-1,Ann Lee,fb-token"));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        assertEquals(0, FBUtil.preRequest);
        ShadowDialog.getLatestDialog().cancel();
        waitUntil(() -> Native.received.contains("nativeFbDialogResult:" + FBUtil.REQUEST_CANCEL));
        assertNotNull(game.findViewById(android.R.id.content)); // the SDKs' failed network calls left the screen up
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    @Test
    public void storedArabicIsAppliedRightToLeftWithLatinDigitsAtTheNextStartAndTheGamesOtherCodesStartAsBefore() {
        Application app = (Application) context;
        LanguageAdaptation.updateLanguage(app, "zh_CN"); // the game's own code for Chinese
        LanguageAdaptation.onApplicationCreate(app);
        assertEquals(View.LAYOUT_DIRECTION_LTR, app.getResources().getConfiguration().getLayoutDirection());

        LanguageAdaptation.updateLanguage(app, "ar");
        assertEquals("ar", app.getSharedPreferences("COK_LANG", Context.MODE_PRIVATE).getString("locale", null));

        LanguageAdaptation.onApplicationCreate(app); // what the next start runs
        Locale applied = app.getResources().getConfiguration().locale;
        assertEquals("ar", applied.getLanguage());
        assertEquals("latn", applied.getUnicodeLocaleType("nu"));
        assertEquals(View.LAYOUT_DIRECTION_RTL, app.getResources().getConfiguration().getLayoutDirection());
    }
}
