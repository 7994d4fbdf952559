/*
 * Chooses, for a build-up chat message, a delegate that supplies its title, content text, expiry
 * state, countdown, text color and two-part bubble background. The public setMessageItem checks
 * that the item wraps a BuildUpMessage carrying a MsgItem. It then creates a CBuildUpMessageHelper
 * for game share messages and an RBuildUpMessageHelper for the rest, handing both objects to the
 * delegate through the protected two-argument setter. The public getters forward to that delegate.
 * With no delegate they return empty text, false, zero, or the default skin colors and drawables,
 * so setMessageItem must run first.
 */
package com.dalrolio.ecg.chatui.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.chatui.helper.RallyMessageHelper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.impl.message.BuildUpMessage;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.utils.TimeUtils;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.BuildUpMessageItem;

import skin.support.content.res.SkinCompatResources;

public class BuildUpMessageHelper {
    private static final String TAG = "BuildUpMessageHelper";
    /**
     * The delegate chosen by setMessageItem; on the delegate instances themselves it stays null,
     * which sends their non-overridden getters to the default colors and drawables.
     */
    protected BuildUpMessageItem messageItem;
    protected BuildUpMessageHelper helper;
    protected MsgItem msgItem;

    public void setMessageItem(BuildUpMessageItem messageItem) {
        this.messageItem = messageItem;
        // Stops early when the item does not wrap a BuildUpMessage carrying a MsgItem, so the cast
        // below cannot fail.
        if (!check()) return;
        msgItem = (MsgItem) messageItem.getMessage().getMessage();
        // Game share messages get the CBuildUpMessageHelper rendering; every other build-up
        // message uses RBuildUpMessageHelper.
        if (msgItem != null && msgItem.isGameShareMessage()) {
            helper = new CBuildUpMessageHelper();
        } else {
            helper = new RBuildUpMessageHelper();
        }
        // Passing the already-cast MsgItem spares the delegate its own extraction;
        // RBuildUpMessageHelper also parses its extra at this point.
        helper.setMessageItem(messageItem, msgItem);
    }

    /**
     * Only stores the pair without any shape check; subclasses override it to do their own setup.
     */
    protected void setMessageItem(BuildUpMessageItem messageItem, MsgItem msgItem) {
        this.messageItem = messageItem;
        this.msgItem = msgItem;
    }

    public CharSequence getTitle(boolean ended) {
        return helper != null ? helper.getTitle(ended) : "";
    }

    public CharSequence getContent(Context context, TextView tv, IMessage message) {
        return helper != null ? helper.getContent(context, tv, message) : "";
    }

    public boolean isSupportExpire() {
        return helper != null ? helper.isSupportExpire() : false;
    }

    public boolean isExpire() {
        return helper != null ? helper.isExpire() : false;
    }

    public CharSequence getExpireTip(boolean isExpire) {
        return helper != null ? helper.getExpireTip(isExpire) : "";
    }

    public int getExpireDuration() {
        return helper != null ? helper.getExpireDuration() : 0;
    }

    /**
     * RBuildUpMessageHelper overrides neither this nor getBackground, so the forwarded call
     * reaches this base method with helper null and ends in the Inner variant.
     */
    public int getTextColor(Context context, boolean isExpire) {
        return helper != null ? helper.getTextColor(context, isExpire) : getTextColorInner(context, isExpire);
    }

    public Pair<Drawable, Drawable> getBackground(Context context, boolean isExpire) {
        return helper != null ? helper.getBackground(context, isExpire) : getBackgroundInner(context, isExpire);
    }

    protected int getTextColorInner(Context context, boolean isExpire) {
        if (isExpire) {
            return SkinCompatResources.getColor(context, R.color.ecg_chatui_chat_message_build_up_gray_text_color);
        } else {
            return SkinCompatResources.getColor(context, R.color.ecg_chatui_chat_message_build_up_text_color);
        }
    }

    /**
     * Picks the top and bottom bubble halves by side, left for received and right for sent, and by
     * expiry, which selects the gray variants.
     */
    protected Pair<Drawable, Drawable> getBackgroundInner(Context context, boolean isExpire) {

        Drawable topDrawable, bottomDrawable;
        if (messageItem.isReceive()) {
            topDrawable = getBackground(context, isExpire ? R.drawable.ecg_background_chat_build_up_gray_left_top
                    : R.drawable.ecg_background_chat_build_up_left_top);
            bottomDrawable = getBackground(context, isExpire ? R.drawable.ecg_background_chat_build_up_gray_left_bottom
                    : R.drawable.ecg_background_chat_build_up_left_bottom);
        } else {
            topDrawable = getBackground(context, isExpire ? R.drawable.ecg_background_chat_build_up_gray_right_top
                    : R.drawable.ecg_background_chat_build_up_right_top);
            bottomDrawable = getBackground(context, isExpire ? R.drawable.ecg_background_chat_build_up_gray_right_bottom
                    : R.drawable.ecg_background_chat_build_up_right_bottom);
        }

        return new Pair<>(topDrawable, bottomDrawable);

    }

    protected Drawable getBackground(Context context, int resId) {
        return SkinCompatResources.getDrawable(context, resId);
    }

    /**
     * True only when the item wraps a BuildUpMessage whose payload is a MsgItem; any null along
     * the way yields false.
     */
    protected boolean check() {
        if (messageItem == null) return false;
        if (messageItem.getMessage() == null) return false;
        if (!(messageItem.getMessage() instanceof BuildUpMessage)) return false;
        BuildUpMessage message = (BuildUpMessage) messageItem.getMessage();
        if (message == null || message.getMessage() == null) return false;
        return message.getMessage() instanceof MsgItem;
    }

    /**
     * Delegate for game share messages, where the title, content, expiry and bubble images all
     * come from CommonMessageHelper reading the MsgItem.
     */
    static class CBuildUpMessageHelper extends BuildUpMessageHelper {
        @Override
        public CharSequence getTitle(boolean ended) {
            return CommonMessageHelper.getMessageTitleSpan(msgItem, ended);
        }

        @Override
        public CharSequence getContent(Context context, TextView tv, IMessage message) {
            return CommonMessageHelper.getMessageSpan(msgItem);
        }

        @Override
        public CharSequence getExpireTip(boolean isExpire) {
            // An expired message shows a fixed localized tip instead of the remaining-time text.
            if (isExpire) return LanguageManager.getLangKey("10200068");
            return CommonMessageHelper.getExpireTip(msgItem);
        }

        @Override
        public boolean isSupportExpire() {
            return CommonMessageHelper.isSupportExpire(msgItem);
        }

        @Override
        public boolean isExpire() {
            // Counts as expired only when expiry is supported and no time remains; for example, a
            // duration of 0 or -5 gives true, and 30 gives false.
            return isSupportExpire() ? getExpireDuration() <= 0 : false;
        }

        @Override
        public int getExpireDuration() {
            return CommonMessageHelper.getExpireDuration(msgItem);
        }

        @Override
        public Pair<Drawable, Drawable> getBackground(Context context, boolean isExpire) {
            try {
                if (CommonMessageHelper.hasBubbleImage(msgItem)) {
                    String bubbleImage = CommonMessageHelper.getBubbleImage(msgItem);
                    String topDrawableName, bottomDrawableName;
                    if (messageItem.isReceive()) {
                        // Drawable names are the bubble base plus an optional gray marker, then
                        // the side and half; for example, base "b", received and expired, gives
                        // "b_gray_left_top".
                        topDrawableName = bubbleImage + (isExpire ? "_gray" : "") + "_left_top";
                        bottomDrawableName = bubbleImage + (isExpire ? "_gray" : "") + "_left_bottom";
                    } else {
                        topDrawableName = bubbleImage + (isExpire ? "_gray" : "") + "_right_top";
                        bottomDrawableName = bubbleImage + (isExpire ? "_gray" : "") + "_right_bottom";
                    }
                    Drawable topDrawable = getBackground(context, UIManager.getDrawableId(topDrawableName));
                    Drawable bottomDrawable = getBackground(context, UIManager.getDrawableId(bottomDrawableName));
                    return new Pair<>(topDrawable, bottomDrawable);
                } else {
                    // super.getBackground is the base forwarder, and helper is null on this
                    // instance, so it falls through to the default drawables.
                    return super.getBackground(context, isExpire);
                }
            } catch (Exception e) {
                SDKLog.e(TAG, "getBackground err:", e);
                return getBackgroundInner(context, isExpire);
            }
        }
    }

    /**
     * Delegate for all other build-up messages: a fixed localized title, ordinary text content,
     * and a countdown read from an extra parsed from attachmentId.
     */
    static class RBuildUpMessageHelper extends BuildUpMessageHelper {
        private RallyMessageHelper.BuildUpExtra buildUpExtra;

        @Override
        public void setMessageItem(BuildUpMessageItem messageItem, MsgItem msgItem) {
            super.setMessageItem(messageItem, msgItem);
            // check reads the messageItem just stored by super, so the two calls must stay in this
            // order; when check fails, buildUpExtra stays null.
            if (check()) {
                buildUpExtra = RallyMessageHelper.BuildUpExtra.parse(msgItem.attachmentId);
            }
        }

        @Override
        public CharSequence getTitle(boolean ended) {
            return LanguageManager.getLangKey("10200069");
        }

        @Override
        public boolean isExpire() {
            // isSupportExpire is always true here, so this reduces to duration <= 0; with no
            // parsed extra the duration is 0, so the message reads as expired.
            return isSupportExpire() ? getExpireDuration() <= 0 : false;
        }

        @Override
        public boolean isSupportExpire() {
            return true;
        }

        @Override
        public CharSequence getContent(Context context, TextView tv, IMessage message) {
            return TextMessageHelper.getText(context, tv, message);
        }

        @Override
        public CharSequence getExpireTip(boolean isExpire) {
            if (isExpire) return LanguageManager.getLangKey("10200068");
            // The remaining duration is multiplied by 1000 before formatting; for example, 90
            // remaining becomes 90000.
            return TimeUtils.formatDuration(getExpireDuration() * 1000L);
        }

        @Override
        public int getExpireDuration() {
            // Remaining time is the end time minus the current TimeManager time; for example, end
            // 5000 and now 4940 give 60, and the result goes negative once the end has passed.
            return buildUpExtra != null ? buildUpExtra.getEndTime() - TimeManager.getInstance().getCurrentTime() : 0;
        }
    }
}
