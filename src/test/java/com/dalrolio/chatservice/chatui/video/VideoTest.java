/*
 * Drives three video paths from the game's calls into ECGNaviteAdapter. The first is the launch
 * video: it is fetched according to the config document's launchVideo section, checked against its
 * MD5, and shown as a FullScreenVideoFloatView window over the next RealmGameActivity. The second
 * is the presentation video, which plays in AdMobVideoActivity, first streamed from its URL and
 * then from its downloaded file. The third is the overlay video, a VideoView placed at a rectangle
 * the game passes. Results are observed through Native.received messages and Robolectric shadows
 * of windows, activities and VideoViews. SplashVideoStore and SplashVideoStrategy are also driven
 * directly to check the play-interval rules.
 */
package com.dalrolio.chatservice.chatui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalrolio.chatservice.ChatServiceTestSupport;
import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.video.impl.AdMobVideoStore;
import com.dalrolio.chatservice.chatui.video.impl.SplashVideoStore;
import com.dalrolio.chatservice.chatui.video.impl.SplashVideoStrategy;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.chatservice.util.MathUtil;
import com.dalrolio.chatservice.view.AdMobVideoActivity;
import com.dalrolio.chatservice.view.video.FullScreenVideoFloatView;
import com.melvetra.realm.RealmGameActivity;

import org.cocos2dx.ext.Native;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import gameservices.AssetService;
import gameservices.ChatConfigService;

/** The launch video, the presentation video and the overlay video, as the game screen and the game start them. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends ChatServiceTestSupport {
    /**
     * Both paths are published on AssetService and fetched as https on AssetService.HOST. The
     * presentation file name carries duration=21, and the player's countdown is expected to show
     * "21".
     */
    private static final String LAUNCH_PATH = "/100001/video/launch/launch-1.mp4";
    private static final String PRESENTATION_PATH = "/100001/video/presentation/name=AD-02&width=1280&height=720&duration=21.mp4";

    /** A new game process: its video manager starts on this test's application. */
    private static void freshVideoManager() throws Exception {
        // mSplashManager is private, so reflection is used to replace the singleton's instance
        // with a new SplashVideoManager built in this test's environment.
        Field splash = VideoManager.class.getDeclaredField("mSplashManager");
        splash.setAccessible(true);
        splash.set(VideoManager.getInstance(), new SplashVideoManager());
    }

    private FullScreenVideoFloatView launchVideoOver(RealmGameActivity activity) {
        // The launch video is attached as a window through the activity's WindowManager rather
        // than into its content layout, so the shadow's window views are searched. A null result
        // means no video is showing.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews())
            if (view instanceof FullScreenVideoFloatView) return (FullScreenVideoFloatView) view;
        return null;
    }

    @Test
    public void theConfiguredLaunchVideoIsFetchedThenPlaysOverTheNextGameScreenUntilSkipped() throws Exception {
        String video = "launch video stream";
        AssetService.publish(LAUNCH_PATH, video.getBytes("UTF-8"));
        // The launchVideo entry points at the published asset and carries the MD5 of its bytes,
        // which the downloaded file must match before it can play.
        ChatConfigService.document = new JSONObject(ChatConfigService.DEFAULT_DOCUMENT).put("launchVideo", new JSONObject()
                .put("url", "https://" + AssetService.HOST + LAUNCH_PATH).put("md5", MathUtil.md5(video))
                .put("skipIconUrl", "").put("intervalType", 0).put("intervalValue", 0)).toString();
        // Registering equal total, free and available block counts gives the files directory free
        // space.
        ShadowStatFs.registerStats(game.getFilesDir(), 1000, 1000, 1000);
        freshVideoManager();
        try {
            RealmGameActivity first = Robolectric.buildActivity(RealmGameActivity.class).setup().get();
            // The first game screen starts before anything is downloaded, so the game is told the
            // launch video finished. No start message or player view appears, and the do-not-play
            // switch reads true.
            waitForNative("playLaunchVideoFinish"); // nothing downloaded yet: the game goes on at once
            assertFalse(Native.received.contains("startPlayLaunchVideo"));
            assertNull(launchVideoOver(first));
            assertTrue(ECGNaviteAdapter.doNotPlaylaunchVideoSwitch());

            // Restarting the chat service with a user id and running initSwitch starts the config
            // fetch that downloads the video.
            freshChatService();
            UserManager.getInstance().currentUserId = "video-user";
            engine(new Runnable() {
                @Override
                public void run() {
                    ECGNaviteAdapter.initSwitch(game);
                }
            });
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !ECGNaviteAdapter.doNotPlaylaunchVideoSwitch(); // fetched and its MD5 checked
                }
            });

            // Only a game screen created after the download sees the video. It sends
            // startPlayLaunchVideo and plays a local file: URI.
            RealmGameActivity next = Robolectric.buildActivity(RealmGameActivity.class).setup().get();
            waitForNative("startPlayLaunchVideo");
            FullScreenVideoFloatView player = launchVideoOver(next);
            VideoView surface = player.findViewById(R.id.screen_video_container);
            ShadowVideoView shadow = Shadow.extract(surface);
            assertTrue(shadow.getVideoURIString().startsWith("file:"));
            assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

            // Skipping removes the window and sends a second playLaunchVideoFinish.
            player.findViewById(R.id.screen_video_skip_icon).performClick();
            assertNull(launchVideoOver(next));
            waitUntil(() -> Collections.frequency(Native.received, "playLaunchVideoFinish") >= 2);
            // Firing the old listener after removal must not add a third finish. The empty engine
            // call below comes between this and the final count of exactly two.
            shadow.getOnCompletionListener().onCompletion(null); // the removed view is no longer heard
            engine(new Runnable() {
                @Override
                public void run() {
                }
            });
            assertEquals(2, Collections.frequency(Native.received, "playLaunchVideoFinish"));
        } finally {
            ChatConfigService.document = ChatConfigService.DEFAULT_DOCUMENT;
            AssetService.publish(LAUNCH_PATH, null);
            // Clearing the stored path is done in finally so that any game screen built later in
            // the run has nothing to play, even if an assertion failed.
            new SplashVideoStore().setVideoPath(game.getApplication(), null); // later game screens of this run play none
        }
    }

    @Test
    public void theLaunchVideoPlaysByTheSwitchAndTheConfiguredInterval() throws Exception {
        SplashVideoStore store = new SplashVideoStore();
        SplashVideoStrategy strategy = new SplashVideoStrategy(store);
        // With INTERVAL_LAUNCHES and 3, play counts 0 to 4 give true, false, false, true, false,
        // so the video plays on the first launch and then every third.
        store.setPlayInterval(game, SplashVideoStrategy.INTERVAL_LAUNCHES, 3);
        boolean[] plays = new boolean[5];
        store.setPlayCallCount(game, 0);
        for (int launch = 0; launch < plays.length; launch++) {
            plays[launch] = strategy.isCanPlay(game);
            // The count is advanced by hand after each check to simulate one launch.
            store.setPlayCallCount(game, launch + 1);
        }
        assertTrue(plays[0] && !plays[1] && !plays[2] && plays[3] && !plays[4]);

        store.setPlayInterval(game, SplashVideoStrategy.INTERVAL_ONCE, 0);
        // INTERVAL_ONCE depends only on the played flag: it plays while the flag is false and
        // stops once it is true.
        store.setPlayed(game, false);
        assertTrue(strategy.isCanPlay(game));
        store.setPlayed(game, true);
        assertFalse(strategy.isCanPlay(game));

        store.setPlayInterval(game, SplashVideoStrategy.INTERVAL_EVERY_LAUNCH, 0);
        assertTrue(strategy.isCanPlay(game));
        // Under INTERVAL_EVERY_LAUNCH, either the native switch or a disabled store blocks
        // playing. The switch is turned back off before disabling the store, so each check
        // isolates one cause.
        SwitchManager.setNativeSwitch("ecg_do_not_play_launch_video", true);
        assertFalse(strategy.isCanPlay(game));
        SwitchManager.setNativeSwitch("ecg_do_not_play_launch_video", false);
        store.setEnable(game, false);
        assertFalse(strategy.isCanPlay(game));
    }

    private ActivityController<AdMobVideoActivity> presentation(Runnable gameCall) throws Exception {
        // The game's call only posts work to the main thread, so the looper is idled before the
        // started intent is read and the activity is built from it.
        engine(gameCall);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(AdMobVideoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdMobVideoActivity.class, intent).setup();
    }

    @Test
    public void thePresentationVideoStreamsThenPlaysItsDownloadAndTellsTheGameWhetherItWasWatched() throws Exception {
        final String url = "https://" + AssetService.HOST + PRESENTATION_PATH;
        AssetService.publish(PRESENTATION_PATH, "presentation video stream".getBytes("UTF-8"));
        ShadowStatFs.registerStats(game.getFilesDir(), 1000, 1000, 1000);
        Runnable play = new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.playInsideRewardVideo(url);
            }
        };
        ActivityController<AdMobVideoActivity> controller = presentation(play);
        AdMobVideoActivity streamed = controller.get();
        // The first play has no download yet, so the VideoView streams the remote URL directly.
        ShadowVideoView video = Shadow.extract(streamed.findViewById(R.id.ad_mob_video_container));
        assertEquals(url, video.getVideoURIString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, streamed.getRequestedOrientation());
        assertEquals("21", ((TextView) streamed.findViewById(R.id.ad_mob_video_count_timer)).getText().toString());
        // Completing playback finishes the activity. After teardown the game receives "1,1", while
        // closing early below yields "0,1", so the first value tells whether the video was watched
        // to the end.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(streamed.isFinishing());
        controller.pause().stop().destroy();
        waitForNative("playInsideRewerdVideoFinishCallBack:1,1");

        // AdMobVideoStore is built from the URL and is polled until the background download from
        // the first play has produced a local file.
        final AdMobVideoStore store = new AdMobVideoStore(url);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.getVideoUri(game) != null;
            }
        });
        controller = presentation(play);
        AdMobVideoActivity downloaded = controller.get();
        video = Shadow.extract(downloaded.findViewById(R.id.ad_mob_video_container));
        // The second play must use the downloaded file's URI instead of the remote URL.
        assertEquals(Uri.fromFile(new File(store.getVideoPath(game))).toString(), video.getVideoURIString());
        downloaded.findViewById(R.id.ad_mob_video_close_icon).performClick();
        controller.pause().stop().destroy();
        waitForNative("playInsideRewerdVideoFinishCallBack:0,1");
        // Unpublished only on success; a failed assertion leaves the asset in place.
        AssetService.publish(PRESENTATION_PATH, null);
    }

    @Test
    public void theOverlayVideoShowsAtTheGamesRectangleUntilStopped() throws Exception {
        engine(new Runnable() {
            @Override
            public void run() {
                // The four numbers become the overlay's left margin, top margin, width and height,
                // as asserted below.
                ECGNaviteAdapter.playVideo("https://assets.example/100001/video/overlay.mp4", 10, 20, 300, 200);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout content = game.findViewById(android.R.id.content);
        // The overlay is added as the last child of the activity's content frame.
        VideoView overlay = (VideoView) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        ShadowVideoView shadow = Shadow.extract(overlay);
        assertEquals("https://assets.example/100001/video/overlay.mp4", shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.stopVideo();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // After stopVideo and a looper idle, the overlay is detached from the content frame.
        assertNull(overlay.getParent());
    }
}
