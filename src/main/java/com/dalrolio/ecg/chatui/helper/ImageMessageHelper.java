/*
 * Fills a chat ImageView from a message's MsgItem. New-style emoji messages carry
 * "setId|emojId[|gifFlag]" and are sized to 60dp scaled. Other messages are looked up as
 * predefined stickers, sized by the sticker's own scale and loaded by resource name. Both paths
 * tag the view with the item, and a view without a usable MsgItem is cleared.
 */
package com.dalrolio.ecg.chatui.helper;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.EmojSubscribeManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.StickManager;
import com.dalrolio.chatservice.util.ImageUtil;
import com.dalrolio.chatservice.util.ScaleUtil;
import com.dalrolio.chatservice.view.emoj.EmojIcon;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatManager;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

import org.apache.commons.lang.StringUtils;

public class ImageMessageHelper {

    public static void setImageMessage(ImageView imageView, IMessageView messageView) {
        if (imageView == null) {
            return;
        }

        // checkMessage guarantees the wrapped payload is a MsgItem, so the cast below cannot fail.
        if (messageView != null && checkMessage(messageView.getMessage())) {
            MsgItem item = (MsgItem) messageView.getMessage().getMessage();
            if (item.isNewEmojMsg()) {
                // Size = dip2px(60) × scaleRatio × screen factor, truncated to int. For example,
                // 180 px × 1.0 × 0.8 on a 480+ dpi screen gives 144. Width and height are equal.
                int newEmojWith = (int)((double)ScaleUtil.dip2px(getContext() , 60) * ConfigManager.scaleRatio * getScreenCorrectionFactor());
                int newEmojHeight = (int)((double)ScaleUtil.dip2px(getContext() , 60) * ConfigManager.scaleRatio * getScreenCorrectionFactor());
                // Assumes the view's layout params are MarginLayoutParams; the cast fails
                // otherwise.
                ViewGroup.MarginLayoutParams map = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                map.width = newEmojWith;
                map.height = newEmojHeight;
                imageView.setLayoutParams(map);

                String[] info = item.msg.split("\\|");
                if (info.length >= 2) {
                    String setId = info[0];
                    String emojId = info[1];
                    boolean playGif = true;
                    // Only a third segment of exactly "0" turns GIF playback off; two segments or
                    // any other flag value play it.
                    if (info.length != 3) {
                        playGif = true;
                    } else {
                        if (info[2].equals("0")) {
                            playGif = false;
                        } else if (info[2].equals("1")) {
                            playGif = true;
                        } else {
                            playGif = true;
                        }
                    }

                    if (!StringUtils.isEmpty(setId) && !StringUtils.isEmpty(emojId)) {
                        // Sets "100" and "101" resolve a big icon through EmojSubscribeManager and
                        // never play GIFs. Other sets pass 0 as the resource and honour playGif.
                        if (setId.equals("100") || setId.equals("101")) {
                            EmojIcon emoj = EmojSubscribeManager.getInstance().getEmojIcon(setId, emojId);
                            ImageUtil.setEmojImage(getContext(), emoj.getBigIcon(), setId, emojId, imageView, false);
                        } else {
                            ImageUtil.setEmojImage(getContext(),0, setId, emojId, imageView, playGif);
                        }
                    }
                }
            } else {
                // A scale of 0 or below leaves the current layout size untouched. A scale of 1.5
                // with the example above gives 216 px.
                double emojScale = StickManager.getPredefinedEmojScale(item.msg);
                if (emojScale > 0.0D) {
                    int width = (int)((double)ScaleUtil.dip2px(getContext() , 60) * ConfigManager.scaleRatio * getScreenCorrectionFactor() * emojScale);
                    int height = (int)((double)ScaleUtil.dip2px(getContext() , 60) * ConfigManager.scaleRatio * getScreenCorrectionFactor() * emojScale);
                    ViewGroup.MarginLayoutParams map = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                    map.width = width;
                    map.height = height;
                    imageView.setLayoutParams(map);
                }

                // An out-of-memory error while loading the drawable is caught and printed, leaving
                // the previous image in place.
                try {
                    String emojiId = StickManager.getPredefinedEmoj(item.msg);
                    if (StringUtils.isNotEmpty(emojiId)) {
                        imageView.setImageDrawable(ImageUtil.getDrawableByResName(getContext(),emojiId));
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            // Both branches tag the view with the item under msg_tag, including when no emoji
            // could be resolved.
            imageView.setTag(R.id.msg_tag, item);

        } else {
            // Clearing the drawable stops a recycled view from keeping an older message's image.
            imageView.setImageDrawable(null);
        }
    }

    private static double getScreenCorrectionFactor() {
        double factor = 1.0D;
        // Screens at 480 dpi or above shrink images to 80%; all others keep factor 1.0.
        if (ChatManager.getContext().getResources().getDisplayMetrics().densityDpi >= 480) {
            factor = 0.8D;
        }

        return factor;
    }

    private static Context getContext() {
        return ChatManager.getContext();
    }

    private static boolean checkMessage(IMessage message) {
        if (message != null && message.getMessage() != null) {
            if (!(message.getMessage() instanceof MsgItem)) {
                return false;
            }

            return true;
        }

        return false;
    }
}
