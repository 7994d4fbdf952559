/*
 * Tests the timeline's new-post screen. Before each test, the current user and three Firebase
 * themes are written, one of them without text. The first test picks two themes, takes a camera
 * picture after the permission is granted, and adds one picture through the picker. It then sends
 * and reads the topic JSON and picture uploads recorded by TimelineService; an empty post is
 * refused afterwards. The second test recreates the picker while its camera capture is pending and
 * checks that the taken file is still returned. The third sends with review on and finds the post
 * under review_topics.
 */
package com.dalrolio.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dalrolio.chatservice.ChatServiceTestSupport;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.timeline.view.ReleaseBbsActivity;
import com.dalrolio.timeline.widget.multi_image_selector.MultiImageSelectorActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import gameservices.TimelineService;

/** The timeline's "new post" screen, opened from the game screen by its intent. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseBbsTest extends ChatServiceTestSupport {
    @Before
    public void playerAndThemes() throws Exception {
        freshFileProvider();
        // The createUid of each posted topic is taken from this id.
        UserManager.getInstance().currentUserId = "u-1";
        FirebaseDatabase.getInstance().getReference("topic_themes/t1").setValue(theme("#Siege#"));
        FirebaseDatabase.getInstance().getReference("topic_themes/t2").setValue(theme("#Trade#"));
        FirebaseDatabase.getInstance().getReference("topic_themes/t3").setValue(theme(null)); // no text: not offered
    }

    /**
     * Builds one theme record and puts both values in as given, including a null text.
     */
    private static Map<String, Object> theme(String text) {
        Map<String, Object> theme = new HashMap<String, Object>();
        theme.put("text", text);
        theme.put("textColor", "#C62828");
        return theme;
    }

    private ReleaseBbsActivity open() throws Exception {
        // The start is recorded on the game activity's shadow, and the captured intent is used to
        // build and set up the screen, so the screen sees exactly that intent.
        game.startActivity(new Intent(game, ReleaseBbsActivity.class));
        ReleaseBbsActivity screen = Robolectric.buildActivity(ReleaseBbsActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Runs the main-thread work that setup left queued before the screen is used.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return screen;
    }

    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Writes a real 40x30 PNG so that decoding gives a width of 40, which is checked in the
        // posted mediaInfo.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    @Test
    public void postWithThemeCameraAndPickedPicturesGoesToTheTimelineService() throws Exception {
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("forum_need_review_android", false));
        ReleaseBbsActivity screen = open();
        EditText text = screen.findViewById(R.id.content_edittext);
        assertTrue(android.graphics.Color.luminance(text.getCurrentHintTextColor()) < 0.5); // the hint reads on the white screen
        text.setText("Hello keep");
        LinearLayout themes = screen.findViewById(R.id.topic_theme_list);
        // Only the two themes with text are offered, and #Trade# is the second of them.
        assertEquals(2, themes.getChildCount());
        themes.getChildAt(0).performClick();
        themes.getChildAt(1).performClick(); // the new theme's prefix replaces the first one's
        // The prefix stays in the edit box, but the sent topic below has text 'Hello keep' and
        // themeId t2, so on sending the prefix becomes the theme id.
        assertEquals("#Trade#Hello keep", text.getText().toString());

        // The camera: its permission is asked first, then the capture's file is kept.
        screen.findViewById(R.id.camrea).performClick();
        // CAMERA is the first permission asked for; its result is then delivered by hand, as the
        // system would after the grant.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture result is read from image.jpg in external storage, so the test writes a
        // picture there before the result arrives.
        picture(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
        // The data intent is null because the screen takes the picture from the file, not from the
        // result.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);

        // The picker, for the pictures left.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.add_pic).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // With one picture already taken, the picker is opened with max_select_count 8.
        assertEquals(8, picker.getIntExtra("max_select_count", 0));
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture(new File(screen.getFilesDir(), "picked.png")).getAbsolutePath());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        // The grid holds three cells once the camera picture and the picked picture are both in
        // place.
        assertEquals(3, ((GridView) screen.findViewById(R.id.circle_realease_gridview)).getAdapter().getCount());

        // The service's lists keep entries from earlier tests, so new entries are located from
        // these starting sizes.
        int topics = TimelineService.topics.size(), pictures = TimelineService.pictures.size();
        screen.findViewById(R.id.send).performClick();
        waitUntil(() -> TimelineService.topics.size() > topics);
        JSONObject topic = new JSONObject(TimelineService.topics.get(topics));
        assertEquals("Hello keep", topic.getString("text"));
        assertEquals("t2", topic.getString("themeId"));
        assertEquals("u-1", topic.getString("createUid"));
        assertEquals(2, topic.getInt("topicType"));
        // There is one mediaInfo entry per picture, and both pictures are uploaded as well.
        assertEquals(2, topic.getJSONArray("mediaInfo").length());
        assertEquals(40, topic.getJSONArray("mediaInfo").getJSONObject(0).getInt("width"));
        assertEquals(pictures + 2, TimelineService.pictures.size());
        // The screen closes itself after a successful send; the toast is checked once it has
        // closed.
        waitUntil(screen::isFinishing);
        assertEquals("Posted.", ShadowToast.getTextOfLatestToast());

        // An empty post is refused.
        ReleaseBbsActivity empty = open();
        empty.findViewById(R.id.send).performClick();
        assertEquals("Write something first.", ShadowToast.getTextOfLatestToast());
        // A refused post leaves the screen open.
        assertFalse(empty.isFinishing());
    }

    @Test
    public void pickerCameraPictureIsReturnedWhenThePickerWasRecreatedMeanwhile() throws Exception {
        grant(Manifest.permission.CAMERA);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        ReleaseBbsActivity screen = open();
        // As on a device, the app's external files (<external>/Android/data/<package>) lie in external storage.
        ShadowEnvironment.setExternalStorageDirectory(screen.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().toPath());
        screen.findViewById(R.id.add_pic).performClick();
        ActivityController<MultiImageSelectorActivity> picker = Robolectric.buildActivity(MultiImageSelectorActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        // Position 0 of the picker's first grid starts the capture, so the capture intent is the
        // next activity started.
        views(picker.get().getWindow().getDecorView(), GridView.class).get(0).performItemClick(null, 0, 0); // the camera cell
        Intent capture = shadowOf(picker.get()).getNextStartedActivity();
        picker.recreate(); // the system may recreate the picker while the camera app is in front
        // The picture is written where the capture's EXTRA_OUTPUT points, by its last path
        // segment, under the recreated picker's external files directory.
        File taken = picture(new File(picker.get().getExternalFilesDir(null),
                ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()));
        shadowOf(picker.get()).receiveResult(capture, Activity.RESULT_OK, null);
        // The result comes from the new instance, which shows the pending capture survived the
        // recreation.
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        assertEquals(taken.getAbsolutePath(),
                shadowOf(picker.get()).getResultIntent().getStringArrayListExtra("select_result").get(0));
    }

    @Test
    public void withReviewOnThePostWaitsInTheReviewQueue() throws Exception {
        // With review on, the post goes to the review queue rather than straight to the timeline.
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("forum_need_review_android", true));
        ReleaseBbsActivity screen = open();
        ((EditText) screen.findViewById(R.id.content_edittext)).setText("Review me");
        screen.findViewById(R.id.send).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("Posted; it shows once it is reviewed.", ShadowToast.getTextOfLatestToast());
        final AtomicReference<DataSnapshot> queue = new AtomicReference<DataSnapshot>();
        // Reads the review_topics node once; the listener passes the snapshot to the test through
        // the AtomicReference, and onCancelled leaves it null.
        FirebaseDatabase.getInstance().getReference("review_topics").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                queue.set(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitUntil(() -> queue.get() != null);
        boolean queued = false;
        for (DataSnapshot topic : queue.get().getChildren()) {
            // Any child with this text and the player's id counts; other queued topics are
            // ignored.
            queued |= "Review me".equals(topic.child("text").getValue()) && "u-1".equals(topic.child("createUid").getValue());
        }
        assertTrue(queued);
        // Turns review off again for the other tests.
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("forum_need_review_android", false));
    }
}
