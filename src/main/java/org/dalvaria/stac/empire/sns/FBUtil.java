package org.dalvaria.stac.empire.sns;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.LikeView;

import java.util.Arrays;

import org.dalvaria.IF.IF;
import org.dalvaria.IF.R;

/**
 * The game's Facebook helper: its like button, and the feed story the game asks for, published
 * after a login when there is none yet. The native methods are the game engine's.
 */
public class FBUtil {
    public static final int REQUEST_SUCESS = 1;
    public static final int REQUEST_ERROR = 2;
    public static final int REQUEST_CANCEL = 3;
    /** preRequest value of a feed asked for before the login (published once logged in). */
    public static final int PRE_REQUEST_FEED = 5;

    public static int preRequest = 0;
    /** 1: the story is posted through the Graph API (needs publish_actions); 0: the feed dialog. */
    public static int feedType = 0;
    private static Bundle feed;

    public static native void nativeSetIsLogin(boolean isLogin, String userId, String userName, String accessToken);

    public static native void nativeFbDialogResult(int result);

    /** The game's like button for its Facebook page, added over the game's view once the engine has set it. */
    public static void createLikeButton(final Activity activity) {
        final LikeView likeButton = new LikeView(activity);
        likeButton.setObjectIdAndType(activity.getString(R.string.fb_like_page), LikeView.ObjectType.PAGE);
        activity.findViewById(android.R.id.content).post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(likeButton,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    /** The game's call: publishes a feed story, logging in first when nobody is. */
    public static void publishFeedDialog(String name, String caption, String description, String link,
                                         String picture, int type) {
        feed = new Bundle();
        feed.putString("name", name);
        feed.putString("caption", caption);
        feed.putString("description", description);
        feed.putString("link", link);
        feed.putString("picture", picture);
        feedType = type;
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            preRequest = PRE_REQUEST_FEED;
            final IF game = IF.getInstance();
            game.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginManager.getInstance().logInWithReadPermissions(game, Arrays.asList("public_profile"));
                }
            });
            return;
        }
        rePublishFeedDialog();
    }

    /** Publishes the feed story the game asked for; the result goes to the game. */
    public static void rePublishFeedDialog() {
        preRequest = 0;
        final Bundle story = feed;
        feed = null;
        if (story == null) return;
        if (feedType == 1) {
            new GraphRequest(AccessToken.getCurrentAccessToken(), "me/feed", story, HttpMethod.POST,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            nativeFbDialogResult(response.getError() == null ? REQUEST_SUCESS : REQUEST_ERROR);
                        }
                    }).executeAsync();
            return;
        }
        final IF game = IF.getInstance();
        game.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new WebDialog.Builder(game, "feed", story).setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        // Closed without a post, or cancelled: cancel.
                        nativeFbDialogResult(error == null ? (values.getString("post_id") != null ? REQUEST_SUCESS : REQUEST_CANCEL)
                                : error instanceof FacebookOperationCanceledException ? REQUEST_CANCEL : REQUEST_ERROR);
                    }
                }).build().show();
            }
        });
    }
}
