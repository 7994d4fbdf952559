// Stand-in for the Twitter kit (twitter-core, tweet-composer; not served by a registry): the members the app calls.
// The kit's own composer screen, which posts with a signed-in session; its upload result comes as
// the broadcasts com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS / UPLOAD_FAILURE.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {
    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("Must set a TwitterSession");
            }
            return new Intent(context, ComposerActivity.class).putExtra("EXTRA_USER_TOKEN", session.getAuthToken().token)
                    .putExtra("EXTRA_TEXT", text).putExtra("EXTRA_IMAGE_URI", imageUri);
        }
    }
}
