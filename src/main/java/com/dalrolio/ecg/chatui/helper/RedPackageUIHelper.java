/*
 * Builds the display pieces of a red-package chat bubble (state code, title, background, title
 * color, icon and status tip) and shows a short-lived status tip dialog. Each public getter that
 * takes a RedPackageMessageItem unwraps it through IMessage to a MsgItem and falls back to a
 * default whenever a link is null or the payload is not a MsgItem. The int from getRedPackageState
 * feeds getBackgroundResId, getColorResId, getIcon and getRedPackageTip; the first three give
 * state 1 the normal look and every other value the expire look. One static dialog field and a
 * main-looper handler let a new tip dialog replace the old one, with each dismissed after 2000 ms.
 */
package com.dalrolio.ecg.chatui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.dialog.DialogUtils;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.RedPackageMessageItem;

import skin.support.content.res.SkinCompatResources;

public class RedPackageUIHelper {
    private static final String TAG = RedPackageUIHelper.class.getSimpleName();

    /**
     * Filled with the item's mediaMd5 by String.format and then looked up by resource name, e.g.
     * md5 "ab12" gives "ecgnc_icon_chat_red_envelope_ab12".
     */
    private static final String RED_PACKAGE_ICON = "ecgnc_icon_chat_red_envelope_%s";
    private static final String RED_PACKAGE_CLICK_ICON = "ecgnc_icon_chat_red_envelope_%s_clicked";

    /**
     * The one tip dialog currently tracked; showStatusTipDialog sets it and hideStatusTipDialog
     * clears it.
     */
    private static Dialog sTipDialog;
    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread whatever thread posted
     * it.
     */
    private static Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * With the status switch disabled every message gets 1 without being read. A null item, null
     * message or non-MsgItem payload gets 3, which has no tip of its own and so shows the expired
     * tip and the expire look.
     */
    public static int getRedPackageState(RedPackageMessageItem messageItem) {
        if (SwitchManager.isDisable("ecg_opt_red_envelope_status")) {
            return 1;
        }
        if (messageItem == null || messageItem.getMessage() == null) {
            return 3;
        }
        IMessage message = messageItem.getMessage();
        Object object = message.getMessage();
        if (!(object instanceof MsgItem)) {
            return 3;
        }
        MsgItem item = (MsgItem) object;
        return getRedPackageState(item);
    }

    /**
     * May change the item's state through handleRedPackageFinishState before messageState is read,
     * so the result can differ from the stored value. The item must not be null.
     */
    public static int getRedPackageState(MsgItem item) {
        if (SwitchManager.isEnable("unread_red_envelope")) {
            item.handleRedPackageFinishState();
        }
        return item.messageState;
    }
    /**
     * Order of choice: the localized text of mediaUrl, then the default title for a blank message,
     * then the message text formatted by TextMessageHelper.
     */
    public static Spannable getTitle(Context context, TextView view, RedPackageMessageItem messageItem) {
        if (messageItem == null || messageItem.getMessage() == null) {
            return new SpannableString(getDefaultTitle());
        }
        IMessage message = messageItem.getMessage();
        Object object = message.getMessage();
        if (!(object instanceof MsgItem)) {
            return new SpannableString(getDefaultTitle());
        }
        MsgItem item = (MsgItem) object;
        if (!TextUtils.isEmpty(item.mediaUrl)) {
            String key = LanguageManager.getLangKey(item.mediaUrl);
            String defaultKey = LanguageManager.getLangKey("default");
            // A lookup equal to the text of the "default" key counts as no match, so the title
            // falls through to the message text.
            if(!TextUtils.isEmpty(key) && !key.equals(defaultKey)) {
                return new SpannableString(key);
            }
        }

        // The isEmpty test runs before trim(), so a null msg never reaches trim; a whitespace-only
        // message also gets the default title.
        if (TextUtils.isEmpty(item.msg) || TextUtils.isEmpty(item.msg.trim())) {
            return new SpannableString(getDefaultTitle());
        }
        return TextMessageHelper.getText(context, view, messageItem.getMessage());
    }

    private static String getDefaultTitle() {
        return LanguageManager.getLangKey(LanguageKey.KEY_RED_PACKAGE_TIP, LanguageManager.getLangKey(LanguageKey.KEY_RED_PACKAGE));
    }

    /**
     * isRight picks the side; state 1 takes the normal bubble and any other state takes the expire
     * bubble.
     */
    public static int getBackgroundResId(boolean isRight, int state) {
        if (state == 1) {
            return isRight ? R.drawable.ecgnc_background_chat_bubble_red_package_right : R.drawable.ecgnc_background_chat_bubble_red_package_left;
        }
        return isRight ? R.drawable.ecgnc_background_chat_bubble_red_package_right_expire : R.drawable.ecgnc_background_chat_bubble_red_package_left_expire;
    }

    public static int getColorResId(int state) {
        if (state == 1) {
            return R.color.ecg_chatui_chat_message_red_package_title_text_color;
        }
        return R.color.ecg_chatui_chat_message_red_package_title_expire_text_color;
    }

    /**
     * A per-message icon is used only when the props-icon switch is not disabled, the payload is a
     * MsgItem with a mediaMd5, and a drawable with the formatted name exists. Every other path
     * returns the default icon for the state.
     */
    public static Drawable getIcon(RedPackageMessageItem messageItem, int state) {
        if (SwitchManager.isDisable("red_envelope_display_props_icon")) {
            return SkinCompatResources.getDrawable(UIManager.getContext(), getDefaultIconResId(state));
        }
        if (messageItem == null || messageItem.getMessage() == null) {
            return SkinCompatResources.getDrawable(UIManager.getContext(), getDefaultIconResId(state));
        }

        IMessage message = messageItem.getMessage();
        Object object = message.getMessage();

        if (!(object instanceof MsgItem)) {
            return SkinCompatResources.getDrawable(UIManager.getContext(), getDefaultIconResId(state));
        }

        MsgItem item = (MsgItem) object;
        if (TextUtils.isEmpty(item.mediaMd5)) {
            return SkinCompatResources.getDrawable(UIManager.getContext(), getDefaultIconResId(state));
        }
        Drawable drawable = getIconResId(item.mediaMd5, state);
        if (drawable == null) {
            return SkinCompatResources.getDrawable(UIManager.getContext(), getDefaultIconResId(state));
        }
        return drawable;
    }

    /**
     * Returns a Drawable, not an id: state 1 uses the plain name and other states the "_clicked"
     * name. It gives null when neither package has that name.
     */
    private static Drawable getIconResId(String md5, int state) {
        if (state == 1) {
            return getDrawable(UIManager.getContext(), String.format(RED_PACKAGE_ICON, md5));
        }
        return getDrawable(UIManager.getContext(), String.format(RED_PACKAGE_CLICK_ICON, md5));
    }

    private static int getDefaultIconResId(int state) {
        if (state == 1) {
            return R.drawable.ecgnc_background_chat_bubble_red_package_icon;
        }
        return R.drawable.ecgnc_background_chat_bubble_red_package_expire_icon;
    }

    /**
     * Example: showStatusTipDialog passes 3, which matches no branch and yields KEY_HAS_EXPIRED
     * text, or KEY_CLICK_TO_DETAIL text when the status switch is disabled.
     */
    public static String getRedPackageTip(int messageState) {
        if (SwitchManager.isDisable("ecg_opt_red_envelope_status")) {
            return LanguageManager.getLangKey(LanguageKey.KEY_CLICK_TO_DETAIL);
        }

        if (messageState == 0) {
            return LanguageManager.getLangKey(LanguageKey.KEY_CLAIMED);
        } else if (1 == messageState) {
            return LanguageManager.getLangKey(LanguageKey.KEY_CLICK_TO_CLAIM);
        } else if (2 == messageState) {
            return LanguageManager.getLangKey(LanguageKey.KEY_HAS_CLAIMED);
        } else if (4 == messageState) {
            return LanguageManager.getLangKey(LanguageKey.KEY_NOT_FULFILLED);
        }
        return LanguageManager.getLangKey(LanguageKey.KEY_HAS_EXPIRED);
    }

    /**
     * The host app package is searched first and the skin package second; an id of 0 means not
     * found there. Any exception, such as a missing skin, is logged and gives null.
     */
    private static Drawable getDrawable(Context context, String drawableName) {
        if (TextUtils.isEmpty(drawableName)) {
            return null;
        }
        try {
            // 获取host带过来的资源
            int drawableId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());

            if (drawableId != 0) {
                return SkinCompatResources.getDrawable(context,drawableId);
            }

            // 获取皮肤状态资源
            int skinDrawableId = SkinCompatResources.getInstance().getSkinResources().getIdentifier(drawableName, "drawable", SkinCompatResources.getInstance().getSkinPkgName());

            if (skinDrawableId != 0) {
                return SkinCompatResources.getInstance().getSkinResources().getDrawable(skinDrawableId);
            }
        } catch (Exception e) {
            Log.e("SkinCompatResources", "getDrawable-e:" + e.getMessage());
        }
        return null;
    }

    /**
     * Does nothing unless DialogUtils.checkActivity accepts the context. A previous tip dialog is
     * dismissed first, because only the one static field tracks it.
     */
    public static void showStatusTipDialog(Context context) {
        if (!DialogUtils.checkActivity(context)) {
            return;
        }

        hideStatusTipDialog();

        Activity activity = (Activity) context;
        sTipDialog = new AlertDialog.Builder(activity).create();
        sTipDialog.setOwnerActivity(activity);
        sTipDialog.setCancelable(false);
        sTipDialog.show();

        Window window = sTipDialog.getWindow();
        // Set after show(), because AlertDialog installs its own content when first shown, and
        // setting it earlier would be overwritten.
        window.setContentView(R.layout.cs__confirm_tip_dialog);
        // An empty ColorDrawable gives a transparent window behind the full-screen layout.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Hides that button container and centers the remaining container with 25 dp above and
        // below it.
        window.findViewById(R.id.exitBtn0_container).setVisibility(View.GONE);
        LinearLayout layout = (LinearLayout) window.findViewById(R.id.exit_layout_container);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        lp.topMargin = UIManager.dpToPx(25.0F);
        lp.bottomMargin = UIManager.dpToPx(25.0F);
        layout.setLayoutParams(lp);
        TextView tip = (TextView) window.findViewById(R.id.alertTextView);
        tip.setGravity(Gravity.CENTER);
        tip.setText(getRedPackageTip(3));
        // A later show cancels this timer and starts its own, so each dialog stays its 2000 ms.
        sMainHandler.removeCallbacksAndMessages(null);
        sMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideStatusTipDialog();
            }
        }, 2000);
    }

    /**
     * Safe to call repeatedly. When the owner activity is gone or finishing, dismiss may throw
     * IllegalArgumentException, so that path catches and logs it. The field is cleared either way.
     */
    public static void hideStatusTipDialog() {
        if (sTipDialog != null) {
            if (sTipDialog.getOwnerActivity() != null && !sTipDialog.getOwnerActivity().isFinishing()
                    && !sTipDialog.getOwnerActivity().isDestroyed()) {
                sTipDialog.dismiss();
            } else {
                try {
                    sTipDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "hideStatusTipDialog-e:" + e.getMessage());
                }
            }
            sTipDialog = null;
        }
    }

}
