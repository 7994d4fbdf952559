/*
 * Builds the shared look of the account screens: a full-screen stack of an animated battle
 * backdrop, a gradient veil and a scrolling centred column, plus drawable factories for text
 * fields and buttons. content installs the whole tree as the activity's content view and returns
 * the empty form panel, so callers add their fields to the returned layout after calling it. Every
 * size here is given in dp and converted through dp. When the activity is a RealmAccountActivity,
 * the backdrop is also handed to it through setPortalBackdrop.
 */
package com.melvetra.realm;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;

final class RealmPortalStyle {
    /**
     * Rounds to the nearest pixel; for example, 10 dp at density 2.75 is 27.5, which rounds to 28
     * px.
     */
    private static int dp(Activity activity, int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Rounded rectangle with a 1 dp border; the radius is given in dp and converted here.
     */
    private static GradientDrawable panel(Activity activity, int fill, int stroke, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(dp(activity, radius));
        drawable.setStroke(dp(activity, 1), stroke);
        return drawable;
    }

    /**
     * The focused entry must come first, because StateListDrawable uses the first entry that
     * matches and the empty state set matches every state.
     */
    static Drawable field(Activity activity) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_focused}, panel(activity, 0xff221b1a, 0xffd8b878, 10));
        drawable.addState(new int[]{}, panel(activity, 0xff141113, 0xff554638, 10));
        return drawable;
    }

    /**
     * Primary buttons get a vertical two-colour gradient, and others reuse panel. Both are wrapped
     * in a RippleDrawable with no mask, so the ripple is bounded by the content drawable.
     */
    static Drawable button(Activity activity, boolean primary) {
        GradientDrawable content;
        if (primary) {
            content = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0xfff0d69a, 0xffbc8d43});
            content.setCornerRadius(dp(activity, 10));
            content.setStroke(dp(activity, 1), 0xffefd49a);
        } else {
            content = panel(activity, 0xff211a19, 0xff705736, 10);
        }
        return new RippleDrawable(ColorStateList.valueOf(primary ? 0x44352a12 : 0x44e4bf76), content, null);
    }

    /**
     * Reads a drawable from the app assets; any failure, including an undecodable stream, is
     * swallowed. The view is hidden from screen readers.
     */
    private static ImageView art(Activity activity, String asset) {
        ImageView view = new ImageView(activity);
        try (InputStream stream = activity.getAssets().open(asset)) {
            view.setImageDrawable(Drawable.createFromStream(stream, null));
        } catch (Exception ignored) {
            // Missing artwork leaves the view empty.
        }
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return view;
    }

    /**
     * FrameLayout draws later children on top, so the order is backdrop, then veil, then the
     * scrolling content.
     */
    static LinearLayout content(Activity activity, String language) {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(0xff100e10);

        RealmBattleBackdrop backdrop = new RealmBattleBackdrop(activity, true);
        root.addView(backdrop, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        if (activity instanceof RealmAccountActivity) {
            ((RealmAccountActivity) activity).setPortalBackdrop(backdrop);
        }

        // Gradient layer between the backdrop and the scroll view.
        View veil = new View(activity);
        veil.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xd9100c0d, 0xed100e10, 0xff100e10}));
        root.addView(veil, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        ScrollView portal = new ScrollView(activity);
        // fillViewport stretches the column to at least the viewport height, and clipToPadding off
        // lets content scroll through the padding area.
        portal.setFillViewport(true);
        portal.setClipToPadding(false);
        portal.setPadding(dp(activity, 20), dp(activity, 24), dp(activity, 20), dp(activity, 24));
        // Codes are compared exactly and only "ar" and "fa" switch to right-to-left, so "ar_EG"
        // would stay left-to-right unless it was normalized first; a null language throws here.
        boolean rtl = language.equals("ar") || language.equals("fa");
        portal.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        root.addView(portal, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        // FrameLayout params are used because ScrollView lays out its child as a FrameLayout.
        portal.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        // Default horizontal orientation, so the icon and title sit side by side and are centred.
        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, dp(activity, 6), 0, dp(activity, 20));
        column.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView icon = art(activity, "realm/doom-cok-icon.png");
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        header.addView(icon, new LinearLayout.LayoutParams(dp(activity, 46), dp(activity, 46)));

        TextView title = new TextView(activity);
        title.setText("DOOM COK");
        title.setTextColor(0xffebcd8d);
        title.setTextSize(28);
        title.setTypeface(Typeface.create("serif", Typeface.BOLD));
        title.setGravity(Gravity.CENTER);
        title.setPadding(dp(activity, 12), 0, 0, 0);
        header.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dp(activity, 20), dp(activity, 18), dp(activity, 20), dp(activity, 22));
        form.setBackground(panel(activity, 0xed171315, 0xff51402d, 16));
        // The form is the screen width minus 40 dp (the scroll view's two 20 dp side paddings),
        // capped at 480 dp. For example, a 1080 px screen at density 3 gives 1080 − 120 = 960 px,
        // under the 1440 px cap; a 2560 px screen at density 2 gives 2480, capped to 960 px.
        int width = activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 40);
        column.addView(form, new LinearLayout.LayoutParams(Math.min(width, dp(activity, 480)),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Replaces any earlier content view. ADJUST_RESIZE shrinks the window while the keyboard
        // is open, so the scroll view can still reach the lower fields.
        activity.setContentView(root);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return form;
    }
}
