/*
 * Plays the game screen's share and sign-in paths for WeChat, Messenger, Facebook, Weibo, Twitter
 * and VK, and its invitation and share deep links. Each engine-side call runs on the engine thread
 * through engine(), and the ShareManager listener writes "type:result" into results. Paths without
 * a listener are checked through Native.received, which records the calls made back into the game.
 * Installing a package in the shadow package manager and flipping switches through the native
 * adapter decide which path a share takes. Each other app's answer is played back into the game
 * screen as an activity result, a new intent or an entry activity.
 */
package com.mellaren.of.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.dalrolio.chatservice.ChatServiceTestSupport;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalvaria.cok.gp.wxapi.WXEntryActivity;
import com.facebook.FacebookActivity;
import com.mellaren.of.vk.VkShareUtil;
import com.mellaren.of.weibo.AccessTokenKeeper;
import com.mellaren.of.weibo.WBUtil;
import com.mellaren.of.weibo.WeiBoSdk;
import com.melvetra.realm.RealmGameActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.vk.sdk.dialogs.VKShareDialog;

import org.cocos2dx.ext.Native;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The share jobs from the game screen, the engine's calls made on its GL thread; the other apps' answers played. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends ChatServiceTestSupport {
    /**
     * Copy-on-write because the listener adds from the engine thread while the test thread polls
     * the list in waitUntil.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();

    /**
     * Registers a minimal package so the share code finds the other app installed; before this, a
     * share to that app reports it missing.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Installed on the game screen's package manager, the one the share code queries.
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    private void setSwitch(final String key, final boolean on) throws Exception {
        // Switch changes go through the native adapter on the engine thread, the way the game
        // itself sends them.
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange(key, on));
    }

    /** The engine's share call with a listener that notes "type:result". */
    private void share(final ShareContent content) throws Exception {
        // A new ShareManager per call, with a listener that records the share type and its result.
        engine(() -> ShareManager.create(content, (type, result) -> results.add(type + ":" + result)).share(content));
    }

    /**
     * Waits until the game screen has started an activity, then consumes it, so consecutive calls
     * return consecutive requests in order.
     */
    private Intent started() throws Exception {
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    /**
     * Serves both results and Native.received, polling until the exact entry appears.
     */
    private void waitFor(String value, List<String> list) throws Exception {
        waitUntil(() -> list.contains(value));
    }

    @Test
    public void shareHubReportsMissingAppsAndWeChatsAnswers() throws Exception {
        // Without WeChat installed the share fails at once as 2:2 and an alert says the app is
        // missing; Messenger, also absent, fails as 7:2.
        share(new ShareContent(ShareManager.SHARE_WECHAT, "Keep", null, "https://portal.example/keep"));
        waitFor("2:2", results);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("WeChat is not installed"));
        share(new ShareContent(ShareManager.SHARE_MESSAGER, "Keep", null, "https://portal.example/keep"));
        waitFor("7:2", results);

        // With WeChat on the device: a moments share opens WeChat with the request under this package's key.
        install("com.tencent.mm");
        setSwitch("h5_native_share_android", true);
        share(new ShareContent(ShareManager.SHARE_WECHAT_MOMEENT, "Keep", "Come and see", "https://portal.example/keep"));
        // The request carries this package's WeChat key, the timeline scene for moments, and
        // title, description and URL as separate extras.
        Intent request = started();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("YOUR_WECHAT_APP_ID_GOOGLE", request.getStringExtra("wx_app_id"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, request.getIntExtra("wx_scene", -1));
        assertEquals("Keep", request.getStringExtra("wx_title"));
        assertEquals("Come and see", request.getStringExtra("wx_description"));
        assertEquals("https://portal.example/keep", request.getStringExtra("wx_webpage_url"));
        // WeChat's OK answer goes back through the entry activity and reaches the listener as 4:1.
        weChatAnswers(request, BaseResp.ErrCode.ERR_OK);
        waitFor("4:1", results);

        // The game's own WeChat call (no listener): title and URL in their fields; a failure reaches the game.
        engine(() -> ShareManager.getWeChatShare().sendMessage("https://portal.example/hall", "Hall", WeChatShare.TYPE_SESSION));
        request = started();
        assertEquals("Hall", request.getStringExtra("wx_title"));
        assertEquals("https://portal.example/hall", request.getStringExtra("wx_webpage_url"));
        // The game's own call picks the session scene from its type argument.
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.getIntExtra("wx_scene", -1));
        weChatAnswers(request, BaseResp.ErrCode.ERR_SENT_FAILED);
        // With no listener, the failed send reaches the game as notifyShareResult with the values
        // 2,2.
        waitFor("notifyShareResult:2,2", Native.received);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // Facebook: the share dialog (the web one, without the Facebook app) opens; a cancel comes back as 3.
        share(new ShareContent(ShareManager.SHARE_FACEBOOK, "Keep", null, "https://portal.example/keep"));
        request = started();
        assertEquals(FacebookActivity.class.getName(), request.getComponent().getClassName());
        // The cancel is built with Facebook's own protocol helper, so the result intent has the
        // shape the SDK parses.
        shadowOf(game).receiveResult(request, Activity.RESULT_CANCELED, com.facebook.internal.NativeProtocol
                .createProtocolResultIntent(request, null, new com.facebook.FacebookOperationCanceledException()));
        waitFor("1:3", results);
    }

    /**
     * Builds WeChat's reply with the request's transaction so it is matched to the pending share,
     * then launches WXEntryActivity with it; the entry activity must be finishing once it has
     * handled the reply.
     */
    private void weChatAnswers(Intent request, int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.transaction = request.getStringExtra("wx_transaction");
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(answer)).setup().get().isFinishing());
    }

    @Test
    public void invitationAndShareLinksReachTheGame() throws Exception {
        // Resetting SwitchManager's hasInit flag by reflection makes the switches load again in
        // this test, so the invitation code is held until initSwitch runs.
        java.lang.reflect.Field hasInit = com.dalrolio.chatservice.gswitch.SwitchManager.class.getDeclaredField("hasInit");
        hasInit.setAccessible(true);
        hasInit.set(null, false);
        freshChatService();
        // A browsable VIEW link with an invitation code and a platform, as a browser opens the
        // game with.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cok://invitation?code=K7Q2&pf=facebook"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        game = Robolectric.buildActivity(RealmGameActivity.class, link).setup().get();
        setSwitch("invitation_code_launch", true);
        // The switch is set but the switches are not yet loaded, so the code must not have reached
        // the game.
        assertFalse(Native.received.contains("setInvitationCodeAndPlatform:K7Q2,facebook"));
        engine(() -> ECGNaviteAdapter.initSwitch(game)); // the switches load: the code goes to the game
        waitFor("setInvitationCodeAndPlatform:K7Q2,facebook", Native.received);

        // Once loaded, a link opening the running game screen is handed over at once; an incomplete one is not.
        org.robolectric.android.controller.ActivityController<RealmGameActivity> running = Robolectric.buildActivity(RealmGameActivity.class).setup();
        // Z9 has no pf parameter and must never reach the game; M3 with pf=vk is passed on at
        // once.
        running.newIntent(new Intent(link).setData(Uri.parse("cok://invitation?code=Z9")));
        running.newIntent(new Intent(link).setData(Uri.parse("cok://invitation?code=M3&pf=vk")));
        // Matching on toString() catches any call carrying Z9, not just one exact entry.
        assertFalse(Native.received.toString().contains("setInvitationCodeAndPlatform:Z9"));
        assertTrue(Native.received.contains("setInvitationCodeAndPlatform:M3,vk"));
        setSwitch("invitation_code_launch", false); // switched off: a link no longer reaches the game
        running.newIntent(new Intent(link).setData(Uri.parse("cok://invitation?code=OFF7&pf=google")));
        assertFalse(Native.received.toString().contains("OFF7"));

        // The host comes from ShareManager itself, and the whole URL must reach the game
        // unchanged.
        String shareUrl = "cok://" + shareHost() + "/share?castle=Keep&from=42";
        Intent shareLink = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        Robolectric.buildActivity(RealmGameActivity.class, shareLink).setup();
        assertTrue(Native.received.contains("setParamStrFromShareUrl:" + shareUrl));
    }

    /** The host of the game's share links, as ShareManager names it (the authority other than the invitation's). */
    private static String shareHost() throws Exception {
        // getDeclaredFields returns fields in no set order, so the first AUTHORITY_ field that is
        // not the invitation one is taken.
        for (java.lang.reflect.Field field : ShareManager.class.getDeclaredFields()) {
            if (field.getName().startsWith("AUTHORITY_") && !field.getName().endsWith("_INVITATION")) {
                field.setAccessible(true);
                return (String) field.get(null);
            }
        }
        // Failing here, rather than returning null, stops a link from being built with a null
        // host.
        throw new AssertionError("ShareManager names no share-link host");
    }

    /** Weibo's sign-in answer to the login the screen opened, played through the game screen. */
    private void weiboSignsIn(String expiresIn) throws Exception {
        // Consumes the sign-in request and answers it as Weibo would; an expires_in of "0" also
        // sets the code expired_token, so one helper plays both the refused and the accepted
        // sign-in.
        Intent login = started();
        assertEquals("com.sina.weibo", login.getComponent().getPackageName());
        shadowOf(game).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("uid", "wb-1")
                .putExtra("access_token", "wb-token").putExtra("expires_in", expiresIn).putExtra("userName", "Ann")
                .putExtra("code", "0".equals(expiresIn) ? "expired_token" : null));
    }

    @Test
    public void weiboLoginTokenExpiryShareAndOldSendPath() throws Exception {
        // Without the Weibo app, the login only shows a toast and nobody is signed in.
        engine(WeiBoSdk::login);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null); // no Weibo on the device: not signed in
        install("com.sina.weibo");
        setSwitch("h5_native_share_android", true);
        engine(WeiBoSdk::login);
        weiboSignsIn("0"); // an expired token is refused
        // The refused sign-in stores no token.
        assertNull(WeiBoSdk.getToken());
        engine(WeiBoSdk::login);
        weiboSignsIn("3600");
        // A successful sign-in reaches the game as JSON with the login_sucess_weibo msgId and the
        // Weibo uid.
        waitUntil(() -> Native.received.toString().contains("\"msgId\":\"login_sucess_weibo\""));
        assertTrue(Native.received.toString().contains("\"userId\":\"wb-1\""));
        assertEquals("wb-token", WeiBoSdk.getToken());

        // Signed in, a share goes straight to Weibo; its answer reaches the listener.
        share(new ShareContent(ShareManager.SHARE_WEIBO, "Keep", null, "https://portal.example/keep"));
        Intent request = started();
        assertEquals("Keep", request.getStringExtra("wb_text_text"));
        assertEquals("https://portal.example/keep", request.getStringExtra("wb_media_action_url"));
        // An answer with error code 0, tied to the request's transaction, reaches the listener as
        // 3:1.
        weiboAnswers(request, 0);
        waitFor("3:1", results);

        engine(WeiBoSdk::logout);
        assertNull(WeiBoSdk.getToken());
        // A stored token whose expiry is one second past: getToken still returns null, so a stored
        // but expired token counts as none.
        Oauth2AccessToken old = new Oauth2AccessToken();
        old.setToken("old-token");
        old.setExpiresTime(System.currentTimeMillis() - 1000);
        AccessTokenKeeper.writeAccessToken(game, old);
        assertNull(WeiBoSdk.getToken()); // stored but past its expiry

        // The old path: no valid token, so it signs in first and sends once signed in.
        setSwitch("h5_native_share_android", false);
        // With the native-share switch off, sendMessage takes the old path: the sign-in opens
        // first, then the send goes out with the new token.
        engine(() -> WBUtil.sendMessage("Our castle stands", null, true));
        weiboSignsIn("3600");
        request = started();
        assertEquals("Our castle stands", request.getStringExtra("wb_media_text"));
        assertEquals("wb-token", request.getStringExtra("wb_token"));
        weiboAnswers(request, 0);
        // The old path reports to the game both a share result and a dialog result.
        waitFor("notifyShareResult:1,3", Native.received);
        assertTrue(Native.received.contains("nativeFbDialogResult:1"));
    }

    /**
     * Weibo answers through a new intent to the game screen, carrying the error code and the
     * request's transaction.
     */
    private void weiboAnswers(Intent request, int errCode) {
        new android.app.Instrumentation().callActivityOnNewIntent(game, new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")
                .putExtra("wb_err_code", errCode).putExtra("wb_transaction", request.getStringExtra("wb_transaction")));
    }

    @Test
    public void twitterSignsInAndOpensTheComposerWithTheSavedPicture() throws Exception {
        // The switch is on but no Twitter app is installed, so the share fails at once as 6:2.
        setSwitch("share_twitter", true);
        share(new ShareContent(ShareManager.SHARE_TWITTER, "Keep", null, "https://portal.example/keep"));
        waitFor("6:2", results); // no Twitter app

        install("com.twitter.android");
        // A fresh file provider and mounted external storage, so the picture can be saved and
        // shared by a content URI.
        freshFileProvider();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        share(new ShareContent(ShareManager.SHARE_TWITTER, "Keep", null, "https://portal.example/keep",
                "https://push.example/push/picture/64x32.png"));
        Intent login = started();
        // Twitter's sign-in answer (token, secret, user id, screen name); the composer opens only
        // after it.
        shadowOf(game).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("tk", "t").putExtra("ts", "s")
                .putExtra("user_id", 9L).putExtra("screen_name", "ann"));
        Intent composer = started();
        assertEquals(Intent.ACTION_SEND, composer.getAction());
        assertEquals("com.twitter.android", composer.getPackage());
        // The tweet text joins the title and the URL with one space.
        assertEquals("Keep https://portal.example/keep", composer.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = composer.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dalvaria.cok.gp.fileprovider", picture.getAuthority());
        // The URI's last segment names the saved file under external storage, and the file must
        // not be empty.
        File saved = new File(android.os.Environment.getExternalStorageDirectory(),
                "data/data/com.dalvaria.cok.gp/share_image/" + picture.getLastPathSegment());
        assertTrue(saved.length() > 0);
        // The composer's OK result reaches the listener as 6:1.
        shadowOf(game).receiveResult(composer, Activity.RESULT_OK, null);
        waitFor("6:1", results);

        // The kit composer's upload broadcast reaches the manifest's receiver; with no share pending it goes
        // to the game as Twitter's.
        Intent upload = new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE").setPackage(game.getPackageName());
        // The receiver is found from the manifest by the broadcast's action, then called directly.
        String receiver = game.getPackageManager().queryBroadcastReceivers(upload, 0).get(0).activityInfo.name;
        ((android.content.BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(game, upload);
        waitFor("notifyShareResult:2,6", Native.received);
    }

    @Test
    public void vkSignsInTellsTheGameAndOpensTheShareDialog() throws Exception {
        // Without the VK app, the SDK's own sign-in screen signs nobody in: its answer fails the share.
        engine(() -> VkShareUtil.shareVK("Keep", "https://portal.example/keep", "Come and see"));
        // Without the VK app, the SDK's own sign-in activity is built from the started intent, and
        // its result is handed back to the game unchanged.
        Intent login = started();
        Activity signIn = Robolectric.buildActivity(Class.forName(login.getComponent().getClassName())
                .asSubclass(Activity.class), login).setup().get();
        shadowOf(game).receiveResult(login, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        waitFor("notifyShareResult:2,5", Native.received);

        install("com.vkontakte.android");
        engine(() -> VkShareUtil.shareVK("Keep", "https://portal.example/keep", "Come and see"));
        login = started();
        // With the VK app installed, the sign-in request goes to that package instead.
        assertEquals("com.vkontakte.android", login.getPackage());
        shadowOf(game).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "vk-token")
                .putExtra("user_id", "77"));
        // The login reaches the game as JSON with the platform and the access token before the
        // share dialog appears.
        waitUntil(() -> Native.received.toString().contains("\"platform\":\"vk\""));
        assertTrue(Native.received.toString().contains("\"accessToken\":\"vk-token\""));
        waitUntil(() -> game.getFragmentManager().findFragmentByTag("VK_SHARE_DIALOG") != null);
        VKShareDialog dialog = (VKShareDialog) game.getFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        assertEquals("Keep", dialog.getText());
        assertEquals("https://portal.example/keep", dialog.getLinkUrl());
        // posted(3) plays VK's answer to the post, which the game gets as notifyShareResult with
        // the values 1,5.
        dialog.posted(3); // VK's answer to the post
        waitFor("notifyShareResult:1,5", Native.received);
        // The game screen's content view is still in place after the whole flow.
        assertNotNull(game.findViewById(android.R.id.content));
    }
}
