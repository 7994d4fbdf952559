/*
 * Connects the chat and the game to TranslateManager, always translating into the game's language.
 * Game requests answer back through JNI. Message requests write the translation onto the MsgItem
 * before passing the result on. The checks decide which messages may be translated and which
 * channels auto-translate, and autoTranslate acts only while setInChat has marked the chat as
 * open. The nested MD5 helper also serves MathUtil.
 */
package com.dalrolio.chatservice.translate;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.gswitch.Constant;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.MsgItem;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

/** Translation for the game and the chat, into the game's language. */
public class TranslateHelper {
    private static final String TAG = "TranslateHelper";
    private static volatile boolean sInChat;

    private static String gameLang() {
        // The game language comes from the model's ConfigManager, a different class from the
        // imported config ConfigManager that holds the translate settings.
        return com.dalrolio.chatservice.model.ConfigManager.getInstance().gameLang;
    }

    /**
     * The game's request: the translation goes back to the game's onTranslateResult(chatTag, tag,
     * translation, original language); a failed one is not answered.
     */
    public static void translate(String text, final String chatTag, final String tag) {
        TranslateManager.getInstance().translate(text, gameLang(), new Translate.Listener() {
            @Override
            public void onTranslateComplete(TranslateEntry entry, TranslateResult result) {
                // The game's JNI method receives four values in this order: chatTag, tag, the
                // translated text and the original language.
                JniController.getInstance().excuteJNIVoidMethod("onTranslateResult",
                        new Object[]{chatTag, tag, result.getMessage(), result.getOriginalLang()});
            }

            @Override
            public void onTranslateError(TranslateEntry entry) {
                SDKLog.d(TAG, "translate failed, chatTag:" + chatTag + ", tag:" + tag);
            }
        });
    }

    /** Translates the message and keeps the translation on it before the listener hears of it. */
    public static void translate(final MsgItem msgItem, final Translate.Listener listener) {
        TranslateManager.getInstance().translate(msgItem.msg, gameLang(), new Translate.Listener() {
            @Override
            public void onTranslateComplete(TranslateEntry entry, TranslateResult result) {
                // These fields are set on whichever thread delivers the result, before the
                // caller's listener runs.
                msgItem.translateMsg = result.getMessage();
                msgItem.translatedLang = result.getTargetLang();
                // An original language already known on the message is kept; the service's value
                // fills it only when it is empty.
                if (TextUtils.isEmpty(msgItem.originalLang)) {
                    msgItem.originalLang = result.getOriginalLang();
                }
                // A null listener is how autoTranslate asks for a translation without a callback.
                if (listener != null) {
                    listener.onTranslateComplete(entry, result);
                }
            }

            @Override
            public void onTranslateError(TranslateEntry entry) {
                if (listener != null) {
                    listener.onTranslateError(entry);
                }
            }
        });
    }

    /** Another player's message of a kind the config offers translation for. */
    public static boolean isTranslateEnable(MsgItem msgItem) {
        // Own messages and empty text are never translated, whatever the config lists.
        if (msgItem == null || msgItem.isSelfMsg() || TextUtils.isEmpty(msgItem.msg)) {
            return false;
        }
        // Only message kinds whose post value is listed in the chat settings qualify; an empty
        // list turns translation off for every message.
        for (int post : ConfigManager.getInstance().getChatSetting().getTranslateMessageTypes()) {
            if (post == msgItem.post) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportAutoTranslate(int channelType) {
        // Both the global switch and the channel's support in the auto-translate config must be
        // on.
        return SwitchManager.isEnable(Constant.CHAT_AUTO_TRANSLATE)
                && ConfigManager.getInstance().getAutoTranslateConfig().isSupport(channelType);
    }

    public static boolean isAutoTranslateEnable(MsgItem msgItem) {
        return isTranslateEnable(msgItem) && isSupportAutoTranslate(msgItem.channelType);
    }

    public static boolean hasTranslated(MsgItem msgItem) {
        return msgItem != null && !TextUtils.isEmpty(msgItem.translateMsg);
    }

    public static int getMaxChatTranslateCount() {
        return ConfigManager.getInstance().getAutoTranslateConfig().getMaxCount();
    }

    /** Translates the channel's shown messages that are not yet translated, while the chat is open. */
    public static void autoTranslate(int channelType, String channelId, List<MsgItem> msgItems) {
        // Nothing is sent while the chat is closed, for an unsupported channel, or for a null
        // list.
        if (!sInChat || !isSupportAutoTranslate(channelType) || msgItems == null) {
            return;
        }
        SDKLog.d(TAG, "autoTranslate channel:" + channelType + "/" + channelId + ", count:" + msgItems.size());
        for (MsgItem msgItem : msgItems) {
            // Messages that already carry a translation are skipped. Each of the others starts its
            // own request, though TranslateManager answers a text it already holds for this
            // language from its cache.
            if (!hasTranslated(msgItem)) {
                translate(msgItem, null);
            }
        }
    }

    public static void setInChat(boolean inChat) {
        sInChat = inChat;
    }

    /** Language codes compared without case, "_" and "-" alike (zh_CN, zh-cn). */
    public static boolean isSameLang(String lang1, String lang2) {
        if (TextUtils.isEmpty(lang1) || TextUtils.isEmpty(lang2)) {
            return false;
        }
        // Example: "zh_CN" and "zh-cn" both become "zh-cn" and match. Locale.ROOT keeps the
        // lower-casing independent of the device's language.
        return lang1.replace('_', '-').toLowerCase(Locale.ROOT).equals(lang2.replace('_', '-').toLowerCase(Locale.ROOT));
    }

    public static class MD5 {
        /** The lower-case hex MD5 of the UTF-8 text. */
        public static String getMD5Str(String text) {
            try {
                // A signum of 1 makes BigInteger read the digest as a positive number.
                byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
                // %032x pads with leading zeros, so a digest that starts with zero bytes still
                // gives 32 hex digits.
                return String.format("%032x", new BigInteger(1, digest));
            } catch (Exception e) {
                // A null text also ends here, wrapped as an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
    }
}
