/*
 * Stacks three image views in one frame layout in the order they are added. The picture is drawn
 * first, the frame over it at full size, and the badge last, sized to its image, in the bottom end
 * corner. The default avatar is set at creation. Picture, frame and badge are otherwise set
 * independently; setIconResource also clears the frame and the badge.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrolio.ecg.chatui.lib.R;

import skin.support.widget.SkinCompatFrameLayout;

/** An avatar: the picture, its frame over it, and a badge (king, moderator) in the corner. */
public class AvatarView extends SkinCompatFrameLayout {
    private final ImageView avatar;
    private final ImageView frame;
    private final ImageView badge;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The order of these additions is the drawing order; swapping them would hide the picture
        // under the frame.
        avatar = add();
        frame = add();
        badge = new ImageView(context);
        addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.END | android.view.Gravity.BOTTOM));
        setDefaultAvatar();
    }

    /**
     * Adds a full-size view that scales its image to fit while keeping its proportions
     * (FIT_CENTER).
     */
    private ImageView add() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public ImageView getAvatarView() {
        return avatar;
    }

    public void setAvatarBitmap(Bitmap bitmap) {
        avatar.setImageBitmap(bitmap);
    }

    public void setAvatarResource(int resId) {
        avatar.setImageResource(resId);
    }

    /** An icon in place of a player's picture (a channel's, a list's). */
    public void setIconResource(int resId) {
        resetPrivilege();
        setFrameDrawable(null);
        avatar.setImageResource(resId);
    }

    public void setDefaultAvatar() {
        avatar.setImageResource(R.drawable.ecg_chatui_default_avatar);
    }

    /**
     * Clears the picture view's tag before showing the default image, unlike setDefaultAvatar,
     * which leaves the tag in place.
     */
    public void resetDefaultAvatar() {
        avatar.setTag(null);
        setDefaultAvatar();
    }

    public void setFrameDrawable(Drawable drawable) {
        frame.setImageDrawable(drawable);
    }

    /**
     * Only an AnimationDrawable frame is started; a still frame or no frame is left as it is, so
     * call this after setFrameDrawable.
     */
    public void startFrameAnimation() {
        if (frame.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) frame.getDrawable()).start();
        }
    }

    /** The king's crown, else the moderator badge (resource id, or -1 for none). */
    public void setPrivilege(boolean isKing, int modBadgeResId) {
        // The crown wins over a moderator badge: isKing true with any modBadgeResId shows the
        // crown, while isKing false with -1 clears the badge.
        if (isKing) {
            badge.setImageResource(R.drawable.ecg_chatui_king_badge);
        } else if (modBadgeResId != -1) {
            badge.setImageResource(modBadgeResId);
        } else {
            resetPrivilege();
        }
    }

    public void resetPrivilege() {
        badge.setImageDrawable(null);
    }
}
