/*
 * Twitter channel of the share framework. shareInner checks the share_twitter switch and the
 * content and requires the Twitter app to be installed. It then wakes a Twitter session and, on
 * the shared share thread, builds a TweetComposer intent that is started for a result from the UI
 * thread. mCurrentShare holds the content between starting the composer and its result. The result
 * arrives through onActivityResult with REQUEST_CODE_TWITTER or through notifyShareResult(Context,
 * Intent), and each path reports once and clears the field. queryImageUri turns http images into
 * local files with Glide and returns a FileProvider or file URI.
 */
package com.mellaren.of.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellaren.of.twitter.ImageHelper;
import com.mellaren.of.twitter.TwitterSdk;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.net.URL;

public class TwitterShare extends BaseShare {

    private static final String TAG = "TwitterShare";
    /**
     * The share waiting for a result. It is set just before a composer starts and cleared by the
     * result path that reports it. Only one share is tracked, so starting a second share replaces
     * the first.
     */
    private ShareContent mCurrentShare;
    /**
     * Lets onActivityResult tell this composer's result apart from other activities' results.
     */
    private static final int REQUEST_CODE_TWITTER = 120001;
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";

    @Override
    public void init(Activity activity) {
        super.init(activity);

        TwitterSdk.initialize(activity);
    }

    @Override
    public void destroy() {
        super.destroy();

        mCurrentShare = null;
    }

    @Override
    protected void shareInner(final ShareContent content) {
        try {
            // A disabled switch returns without notifyShareResult, so the listener hears nothing
            // in that case.
            if (!SwitchManager.isEnable("share_twitter")) {
                Log.d(TAG, "Twitter is disable!!!");
                return;
            }

            // The exception is caught below and reported as SHARE_FAILED.
            if (!checkShareContent(content)) {
                throw new IllegalArgumentException("Share content is null!!!");
            }

            if (isInstallApp(mActivity)) {
                TwitterSdk.wakeUpSession(new TwitterSdk.Callback() {
                    @Override
                    public void success(final TwitterSession session) {
                        Log.d(TAG, "Twitter login success");
                        // The image step in queryImageUri blocks on Glide's get, which cannot run
                        // on the main thread, so the share is built on the single share thread.
                        ShareManager.sExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                shareAfterLogin(session, content);
                            }
                        });
                    }

                    @Override
                    public void failure() {
                        Log.d(TAG, "Twitter login failure");
                        // A failed session wake-up reports failure and no composer is started.
                        notifyShareResult(content, ShareManager.SHARE_FAILED);
                    }
                });
            } else {
                handlerNotSupport(content);
            }
        } catch (Exception e) {
            Log.e(TAG, "shareInner", e);
            notifyShareResult(content, ShareManager.SHARE_FAILED);
        }
    }

    private void shareAfterLogin(final TwitterSession session, final ShareContent content) {
        // Installation is checked again after login; if the app is missing at this point, the
        // not-supported path runs.
        if (isInstallApp(mActivity)) {
            shareForApp(content);
        } else {
            handlerNotSupport(content);
        }
    }

    private void shareForApp(final ShareContent content) {
        Log.d(TAG, "shareForApp");
        try {
            final TweetComposer.Builder builder = getShareContentForApp(content);
            // Stored before the intent starts, so the later result can be matched to this content.
            mCurrentShare = content;

            // The activity is started on the UI thread. Failures there are reported inside the
            // runnable because the outer try has already finished by the time it runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkActivity(mActivity);

                        Intent intent = builder.createIntent();
                        mActivity.startActivityForResult(intent, REQUEST_CODE_TWITTER);
                    } catch (final Exception e) {
                        Log.e(TAG, "shareInner", e);
                        notifyShareResult(content, ShareManager.SHARE_FAILED);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "shareInner", e);
            notifyShareResult(content, ShareManager.SHARE_FAILED);
        }
    }

    private void shareForComposer(final TwitterSession session, final ShareContent content) {
        Log.d(TAG, "shareForComposer");
        try {
            final ComposerActivity.Builder builder = getShareContent(session, content);
            mCurrentShare = content;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkActivity(mActivity);

                        Intent intent = builder.createIntent();
                        mActivity.startActivity(intent);
                    } catch (final Exception e) {
                        Log.e(TAG, "shareInner", e);
                        notifyShareResult(content, ShareManager.SHARE_FAILED);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "shareInner", e);
            notifyShareResult(content, ShareManager.SHARE_FAILED);
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);

        // RESULT_OK counts as success; any other result code, cancel included, is reported as
        // failed.
        if (REQUEST_CODE_TWITTER == requestCode) {
            ShareContent currentShare = mCurrentShare;

            if (resultCode == Activity.RESULT_OK) {
                notifyShareResult(currentShare, ShareManager.SHARE_SUCCESS);
            } else {
                notifyShareResult(currentShare, ShareManager.SHARE_FAILED);
            }

            // Cleared so that a later result does not report the same share again.
            mCurrentShare = null;
            return true;
        }

        return false;
    }

    private ComposerActivity.Builder getShareContent(TwitterSession session, ShareContent content) throws Exception {
        ComposerActivity.Builder builder = new ComposerActivity.Builder(mActivity);
        builder.session(session);

        // Joins title, content and url with single spaces and skips absent parts, e.g. title "Hi"
        // and url "u" give "Hi u".
        StringBuffer buffer = new StringBuffer();

        if (content.hasTitle()) {
            buffer.append(content.getTitle());
        }

        if (content.hasContent()) {
            if (buffer.length() > 0) {
                buffer.append(' ');
            }
            buffer.append(content.getContent());
        }

        if (content.hasUrl()) {
            if (buffer.length() > 0) {
                buffer.append(' ');
            }
            buffer.append(content.getUrl());
        }

        builder.text(buffer.toString());

        if (content.hasImage()) {
            Uri imageUri = queryImageUri(content.getImage(), false);
            builder.image(imageUri);
        }

        return builder;
    }

    private TweetComposer.Builder getShareContentForApp(ShareContent content) throws Exception {
        TweetComposer.Builder builder = new TweetComposer.Builder(mActivity);

        // The app composer takes one text, and the title wins when both exist, e.g. title "A" with
        // content "B" gives the text "A".
        if (content.hasTitle() || content.hasContent()) {
            builder.text(content.hasTitle() ? content.getTitle() : content.getContent());
        }

        if (content.hasUrl()) {
            // A malformed url makes new URL throw, and shareForApp reports that as SHARE_FAILED.
            builder.url(new URL(content.getUrl()));
        }

        if (content.hasImage()) {
            Uri imageUri = queryImageUri(content.getImage(), true);
            builder.image(imageUri);
        }

        return builder;
    }

    /**
     * http images are fetched, fitted inside 1280x720 and saved through ImageHelper; any other
     * value is treated as a local file path. The file must exist or the method throws. With useFP
     * the URI comes from the "<package>.fileprovider" authority, and FileProvider throws unless
     * that provider and a path covering the file are declared.
     */
    private Uri queryImageUri(String image, boolean useFP) throws Exception {
        Context context = mActivity.getApplicationContext();

        String imageUrl = image;

        if (isHttp(imageUrl)) {
            // get blocks until the bitmap has loaded, which is why callers run this off the main
            // thread.
            Bitmap bm = Glide.with(context)
                    .asBitmap()
                    .apply(new RequestOptions().fitCenter())
                    .load(imageUrl)
                    .into(1280, 720)
                    .get();
            imageUrl = ImageHelper.saveImageToFile(context, bm);
            if (TextUtils.isEmpty(imageUrl)) {
                throw new IllegalArgumentException("Share imageUrl: " + image + " not found!!!");
            }
        }

        Log.d(TAG, "imageUrl:" + imageUrl);

        File file = new File(imageUrl);
        if (!file.exists()) {
            throw new IllegalArgumentException("Share image file not exists!!!");
        }

        Uri imageUri;
        if (useFP) {
            imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }

        if (null == imageUri) {
            throw new IllegalArgumentException("Share image uri not found!!!");
        }

        Log.d(TAG, "imageUri:" + imageUri.toString());

        return imageUri;
    }

    @Override
    protected void handlerNotSupport(ShareContent content) {
        // Shows the not-supported dialog identified by this string and then reports failure to the
        // listener.
        showUnSupportDialog("4100046");
        notifyShareResult(content, ShareManager.SHARE_FAILED);
    }

    private boolean isInstallApp(Context context) {
        try {
            // A NameNotFoundException means the app is not installed and falls through to false.
            PackageInfo app = context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            if (null != app) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }

        return false;
    }

    /**
     * Maps the composer broadcast action to a result: UPLOAD_SUCCESS is success, UPLOAD_FAILURE is
     * failure, and any other non-empty action counts as cancel. It reports for whatever
     * mCurrentShare holds and then clears it.
     */
    public void notifyShareResult(Context context, Intent intent) {
        if (null == context || null == intent || TextUtils.isEmpty(intent.getAction())) {
            Log.d(TAG, "TwitterReceiver onReceive is null!!!");
            return;
        }

        Log.d(TAG, "notifyShareResult action:" + intent.getAction());

        int result;
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            result = ShareManager.SHARE_SUCCESS;
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            result = ShareManager.SHARE_FAILED;
        } else {
            result = ShareManager.SHARE_CANCEL;
        }

        notifyShareResult(mCurrentShare, result);
        mCurrentShare = null;
    }

    @Override
    protected int getDefaultType() {
        return ShareManager.SHARE_TWITTER;
    }

    @Override
    protected boolean isSupport() {
        return true;
    }
}
