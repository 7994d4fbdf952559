/*
 * Builds the displayed text of chat text messages and the one-line last-message preview of a
 * conversation, and drives on-demand translation of a bound message view. setText binds a view: it
 * tags the content view with its MsgItem, picks the text colour and bubble background, then calls
 * setTranslate, whose button switches between original and translated text through setOriginText,
 * setTranslateText and the asynchronous translateMessage. Text is built in two stages:
 * getMessageEntry turns the raw body into a MessageSpanList of text, highlighted name and colour
 * according to the message kind, and the private getText turns that into a Spannable with
 * coordinate click spans, icons, coloured fragments and @-mention colours. Translation state is
 * shared through flags on MsgItem (hasTranslated, isTranslatedByForce, isOriginalLangByForce,
 * isTranslating) and through view tags that the callbacks compare to detect a recycled view.
 */
package com.dalrolio.ecg.chatui.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.chatui.helper.RallyMessageHelper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.AllianceOfficerAttachment;
import com.dalrolio.chatservice.model.AllianceSkillInfo;
import com.dalrolio.chatservice.model.ColorFragment;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.EquipInfo;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TranslateManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.translate.Translate;
import com.dalrolio.chatservice.translate.TranslateEntry;
import com.dalrolio.chatservice.translate.TranslateHelper;
import com.dalrolio.chatservice.translate.TranslateResult;
import com.dalrolio.chatservice.util.AllianceTaskInfo;
import com.dalrolio.chatservice.util.CrossServiceChatHelper;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.chatservice.util.ResUtil;
import com.dalrolio.chatservice.util.TranslateListener;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.impl.message.DraftMessage;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatManager;
import com.dalrolio.ecg.chatui.view.MessageTextItemView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.TextMessageItem;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import skin.support.content.res.SkinCompatResources;

/**
 * Every member is static, and the compiled pattern is the only state the class holds; all
 * per-message state lives in MsgItem fields and in tags on the views.
 */
public class TextMessageHelper {

    private static final String TAG = "TextMessageHelper";

    /**
     * Matches a pair of integers from 0 to 1200 joined by an ASCII or full-width colon, optionally
     * followed by one space, e.g. "600:350" or "12： 7". The alternatives admit 1000-1199, 100-999,
     * 10-99 and 0-9, so 1200 is the only value above 1199 and needs its own alternative; it is
     * listed first so "1200:5" matches as a whole.
     */
    private static Pattern sPattern = Pattern.compile("(1200|[1][0-1][0-9]{2}|[1-9][0-9]{2}|[1-9][0-9]|[0-9])(:|：|: |： )(1200|[1][0-1][0-9]{2}|[1-9][0-9]{2}|[1-9][0-9]|[0-9])");

    /**
     * Returns an empty builder rather than null when there is no conversation or no last message,
     * and on any exception it returns whatever was appended before the failure, so the caller
     * always gets a Spannable to display.
     */
    public static Spannable getConversationText(IConversation iConversation, TextView descriptionView) {

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        try {
            if (iConversation == null) {
                return stringBuilder;
            }
            IMessage lastMessage = iConversation.getLastMessage();
            if (lastMessage == null) {
                return stringBuilder;
            }
            // A draft shows its raw content with no sender prefix; only non-single (group)
            // conversations get a prefix at all, so a single chat shows the bare body.
            if (lastMessage instanceof DraftMessage) {
                stringBuilder.append(lastMessage.getContent());
            } else {
                if (!iConversation.isSingle()) {
                    if (lastMessage.isReceive()) {
                        // The unread-@ hint goes before the sender name and only its own
                        // characters get the colour span, from the hint's start to start plus its
                        // length; an empty hint gives a zero-length span.
                        if (iConversation.hasUnreadAtMessage()) {
                            // "有人@你" 提示
                            int colorBackgroundId = SkinCompatResources.getColor(descriptionView.getContext(), R.color.ecg_chatui_chat_at_message_tip_background_id);
                            int at_tip_start = stringBuilder.length();
                            String textAtHint = LanguageManager.getLangByKey("132455");
                            int at_tip_len = TextUtils.isEmpty(textAtHint) ? 0 : textAtHint.length();
                            stringBuilder.append(textAtHint);
                            stringBuilder.setSpan(new ForegroundColorSpan(colorBackgroundId), at_tip_start, at_tip_start + at_tip_len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // 名字 : 最后一条消息内容
                        IFriend sender = lastMessage.getSender();
                        // A sender with no name gets no " : " prefix, so the body follows the hint
                        // directly.
                        if (sender != null && !TextUtils.isEmpty(sender.getName())) {
                            stringBuilder.append(sender.getName()).append(" : ");
                        }
                    } else {
                        // "你：" 最后一条消息内容
                        stringBuilder.append(LanguageManager.getLangByKey("105347")).append(" : ");
                    }
                }
            }
            // Body selection runs in a fixed order: audio or voice placeholder, special emoji
            // name, member attribute, common message, and only then the formatted text from
            // getText.
            if (lastMessage.getMessage() instanceof MsgItem) {
                MsgItem msgItem = (MsgItem) lastMessage.getMessage();
                if (msgItem.isAudioMessage() || msgItem.isVoiceMessage()) {
                    stringBuilder.append("[" + LanguageManager.getLangByKey("132156") + "]");
                } else if (msgItem.isNewEmojMsg()) {
                    // 特殊表情的缩略图
                    stringBuilder.append(msgItem.parseNewEmojName());
                } else if (msgItem.isMemberAttributeMsg()) {
                    stringBuilder.append(CrossServiceChatHelper.getMemberAttribute(msgItem).toString());
                } else if (CommonMessageHelper.isCommonMessage(msgItem)) {// common
                    // message
                    stringBuilder.append(CommonMessageHelper.getMessageContent(msgItem));
                } else {
                    // A translated message passes translateMsg as the source text, so the preview
                    // shows the translation; otherwise getText uses msgItem.msg.
                    if (msgItem.hasTranslated()) {
                        appendText(stringBuilder, getText(ChatManager.getContext(), descriptionView, lastMessage, msgItem.translateMsg));
                    } else if (msgItem.isAllianceAll()) {
                        appendText(stringBuilder, getText(ChatManager.getContext(), descriptionView, lastMessage));
                    } else {
                        appendText(stringBuilder, getText(ChatManager.getContext(), descriptionView, lastMessage));
                    }
                }
            }
        } catch (Exception e) {
            SDKLog.e("TextMessageHelper", "getText", e);
        }
        return stringBuilder;
    }

    /** A body that could not be built (no words) leaves the preview as it is. */
    private static void appendText(SpannableStringBuilder builder, Spannable text) {
        if (text != null) {
            builder.append(text);
        }
    }

    /**
     * Does nothing unless both arguments are present and ChatArgHelper accepts the message, after
     * which the cast to MsgItem is relied on.
     */
    public static void setText(MessageTextItemView textItemView, TextMessageItem messageItem) {

        if (textItemView == null || messageItem == null || !ChatArgHelper.checkMessage(messageItem.getMessage())) {
            return;
        }
        MsgItem msgItem = (MsgItem) messageItem.getMessage().getMessage();
        // With this switch on, every bind clears the forced-original flag that setOriginText sets.
        if (SwitchManager.isEnable("ecg_translate_message_op_android")) {
            msgItem.isOriginalLangByForce = false;
        }
        // set content
        textItemView.getContentView().setMovementMethod(LinkMovementMethod.getInstance());
        textItemView.setOriginText();

        //设置tag用于记录该textItemView当前需要显示的消息
        textItemView.getContentView().setTag(msgItem);

        // The dynamic colour is set first; a rally message then overrides it with the expired or
        // default colour, so a rally message never keeps a dynamic colour.
        boolean isSupportDynamicTextBg = TextMessageHelper.isSupportDynamicTextBg(msgItem);
        if (isSupportDynamicTextBg) {
            textItemView.setContentTextColor(getDynamicTextBg(msgItem));
        } else {
            textItemView.setContentTextColor(getDefaultColor());
        }
        //过期的集结消息：判断过期-->设置过期颜色
        if (RallyMessageHelper.isRallyMessage(msgItem) && RallyMessageHelper.isSupport()) {
            if (RallyMessageHelper.isExpire(msgItem)) {
                textItemView.setContentTextColor(getExpireColor());
            } else {
                textItemView.setContentTextColor(getDefaultColor());
            }
        }

        // resName is used only in the last background branch; bgNormalResId is the side-specific
        // fallback passed to the NinePatchHelper loaders.
        String resName = getBackground(msgItem);
        int bgNormalResId;
        if (messageItem.isLeft()) {
            bgNormalResId = R.drawable.ecgnc_background_chat_bubble_left;
        } else {
            bgNormalResId = R.drawable.ecgnc_background_chat_bubble_right;
        }
        // 气泡图片,和气泡颜色,单独实现
        if (CommonMessageHelper.hasBubbleImage(msgItem)) {
            String bubbleName = CommonMessageHelper.getBubbleImage(msgItem);
            String alias = CommonMessageHelper.getBubbleName(msgItem);
            NinePatchHelper.loadBubbleBackground(textItemView.getContainer(), alias, bubbleName, bgNormalResId);
        } else if (isSupportDynamicTextBg) {
            String normalBgName = msgItem.getCustomChatBgNormalName();
            String bgPressedName = msgItem.getCustomChatBgPressedName();
            NinePatchHelper.loadBackground(textItemView.getContainer(), normalBgName, bgPressedName, bgNormalResId);
        } else {
            textItemView.getContainer().setBackgroundResource(ResUtil.getId(ChatManager.getContext(), "drawable", resName));
        }

        // 按钮类
        setTranslate(textItemView, msgItem);
    }

    /**
     * Checks run in order and the first failing one hides the button. With auto-translate on for
     * this message, an untranslated message shows the button; a translated one shows it only when
     * its original language matches the game language and the switch is enabled, e.g. a message
     * already translated from the game language follows the switch, while one translated from
     * another language never shows it. With auto-translate off, any message passing the earlier
     * checks shows the button.
     */
    private static boolean isTranslateButtonVisible(MsgItem msgItem) {
        if (msgItem == null) {
            return false;
        }
        if (!TranslateHelper.isTranslateEnable(msgItem)) {
            return false;
        }

        // 打开:显示翻译按钮　　关闭:不显示翻译按钮
        if (SwitchManager.isDisable("ecg_chat_translate")) {
            return false;
        }
        // 无文本消息不显示翻译按钮
        if (msgItem.canNotShowTranslateQuickActionMenu()) {
            return false;
        }
        // 不需要翻译的文本消息不显示翻译按钮
        if (msgItem.neednotTranslate()) {
            return false;
        }
        // 原文语言与目标语言相同的消息不显示翻译按钮
        if (msgItem.isOriginalSameAsTargetLang()) {
            return false;
        }

        //自动翻译功能打开
        if (ConfigManager.isAutoTranslateEnable() && TranslateHelper.isAutoTranslateEnable(msgItem)) {
            // 已经翻译成功的消息
            if (TranslateHelper.hasTranslated(msgItem)) {
                //原文语言和设置的游戏语言相同时由开关决定是否显示翻译按钮
                if (TranslateHelper.isSameLang(ConfigManager.getInstance().gameLang, msgItem.originalLang)) {
                    return SwitchManager.isEnable("show_button_when_auto_translate_disable");
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Own messages and tip messages get no translation UI and keep whatever the view already
     * shows; the msgItem checks run before the null check on itemView.
     */
    public static void setTranslate(final MessageTextItemView itemView, final MsgItem msgItem) {
        //消息为自己的消息，或提示消息，跳过
        if (msgItem.isSelfMsg() || msgItem.isTipMsg() || itemView == null) {
            return;
        }
        // 已经翻译
        if (TranslateHelper.hasTranslated(msgItem)) {
            setTranslateText(itemView, msgItem);
        }

        // 是否显示翻译按钮
        boolean isVisible = isTranslateButtonVisible(msgItem);
        itemView.setTranslateButtonVisible(isVisible);

        // 设置翻译按钮的点击事件
        if (isVisible) {
            // The listener reads the MsgItem flags at click time, so each click toggles against
            // the current state rather than the state when it was bound.
            itemView.getTranslateButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean showTranslateQuickActionMenu = !msgItem.canNotShowTranslateQuickActionMenu();
                    // Despite its name, this is true when the translation is currently shown:
                    // either canShowTranslateMsg holds or the translation was forced and original
                    // text was not forced afterwards.
                    boolean isOriginalLang = msgItem.canShowTranslateMsg() || ((msgItem.isTranslatedByForce && !msgItem.isOriginalLangByForce));
                    // 菜单显示
                    if (showTranslateQuickActionMenu) {
                        // 当前显示译文时切回原文
                        if (isOriginalLang) {
                            setOriginText(itemView, msgItem);
                        } else {
                            setTranslateText(itemView, msgItem);
                            if (msgItem.isTranslateMsgValid()) {
                                return;
                            }
                            // 翻译失败(翻译过且译文为空)，无提示，隐藏翻译按钮
                            if (!msgItem.isTranslateMsgValid() && !msgItem.isTranslating && view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears both translated flags and forces the original language, so a later click takes the
     * translate branch again.
     */
    public static void setOriginText(MessageTextItemView itemView, MsgItem msg) {
        msg.hasTranslated = false;
        msg.isTranslatedByForce = false;
        msg.isOriginalLangByForce = true;
        itemView.setOriginText();
    }

    /**
     * With a valid stored translation it is shown at once without a request; otherwise the message
     * is flagged as translating and a request is started, and the callback updates the view later.
     */
    public static void setTranslateText(MessageTextItemView itemView, MsgItem msg) {

        // 翻译成功
        if (msg.isTranslateMsgValid()) {
            // hasTranslatedByForce is set here but never cleared by setOriginText, unlike the
            // other two translated flags.
            msg.hasTranslated = true;
            msg.isTranslatedByForce = true;
            msg.hasTranslatedByForce = true;
            msg.isOriginalLangByForce = false;
            // 译文和原文不相同
            if (!isTranslateSame(msg)) {
                itemView.setTranslateText(msg.translateMsg, getTranslateTip(msg));
            }
            // 译文和原文相同,隐藏翻译按钮
            else {
                itemView.setTranslateButtonVisible(false);
            }
        }
        // 没有有效译文 自动执行翻译
        else {
            msg.isTranslating = true;
            translateMessage(itemView, msg);
        }
    }

    /**
     * Callbacks may arrive off the UI thread, which is why they use the OnUIThread variants of the
     * view setters.
     */
    private static void translateMessage(final MessageTextItemView itemView, final MsgItem msgItem) {
        // The legacy path checks this tag; the newer path checks the content view tag that setText
        // sets.
        itemView.setTag(R.id.tag_translate, msgItem);
        if (SwitchManager.isEnable("ecg_chat_translate_url_update_android")) {
            TranslateHelper.translate(msgItem, new Translate.Listener() {
                @Override
                public void onTranslateComplete(TranslateEntry translateEntry, TranslateResult translateResult) {
                    // Both flags are cleared before the recycle check, so the message is no longer
                    // marked as translating even when its result is not shown.
                    msgItem.isTranslating = false;
                    msgItem.isOriginalLangByForce = false;
                    // The view may show another message by now: setText tags the content view with
                    // the message it shows on every bind.
                    if (itemView.getContentView().getTag() != msgItem) {
                        return;
                    }
                    String translateTip = getTranslateTip(msgItem);
                    //翻译成功
                    // 译文和原文不相同
                    if (!isTranslateSame(msgItem) && translateResult != null) {
                        itemView.setTranslateTextOnUIThread(translateResult.getMessage(), translateTip);
                    }
                    // 译文和原文相同 隐藏翻译按钮
                    else {
                        itemView.setTranslateButtonVisibleOnUIThread(false);
                    }
                }

                @Override
                public void onTranslateError(TranslateEntry translateEntry) {
                    // An error only ends the in-flight state; the view and the button are left as
                    // they are.
                    msgItem.isTranslating = false;
                }
            });
        } else {
            TranslateManager.getInstance().loadTranslation(msgItem, new TranslateListener() {
                @Override
                public void onTranslateFinish(String text) {
                    msgItem.isTranslating = false;
                    // 是否显示翻译结果
                    if (msgItem.canShowTranslateMsg() && isTranslate(text)) {
                        // itemView复用的时候，回来时可能已经是另一条消息
                        MsgItem msgItem_item = (MsgItem) itemView.getTag(R.id.tag_translate);
                        // Compared with equals rather than identity, so an equal MsgItem now bound
                        // to the same view is still updated.
                        if (msgItem_item != null && msgItem_item.equals(msgItem)) {
                            msgItem.isOriginalLangByForce = false;
                            String translateTip = getTranslateTip(msgItem);
                            // 译文和原文不相同
                            if (!isTranslateSame(msgItem)) {
                                itemView.setTranslateTextOnUIThread(text, translateTip);
                            }
                            // 译文和原文相同 隐藏翻译按钮
                            else {
                                itemView.setTranslateButtonVisibleOnUIThread(false);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Renders the message's own body (msgItem.msg); returns null for an invalid message or when
     * rendering fails.
     */
    public static Spannable getText(final Context context, final TextView textView, IMessage iMessage) {
        try {
            if (!ChatArgHelper.checkMessage(iMessage)) {
                return null;
            }

            final MsgItem msgItem = (MsgItem) iMessage.getMessage();
            return getText(context, textView, msgItem, msgItem.msg);
        } catch (Exception e) {
            SDKLog.e("TextMessageHelper", "getText", e);
            return null;
        }
    }

    /**
     * Same as the overload above but with the source text given, e.g. a translation; an invalid
     * message throws into the local catch, so the caller only ever sees null.
     */
    public static Spannable getText(final Context context, final TextView textView, final IMessage iMessage, String originMsg) {
        Spannable spannable = null;
        try {
            if (!ChatArgHelper.checkMessage(iMessage)) {
                throw new IllegalArgumentException("Message arg err!");
            }
            MsgItem msgItem = (MsgItem) iMessage.getMessage();
            spannable = getText(context, textView, msgItem, originMsg);
        } catch (Exception e) {
            Log.e(TAG, "getText", e);
        }
        return spannable;
    }

    /**
     * Common and game-share messages use CommonMessageHelper's span directly and skip
     * getMessageEntry. For the others, currentText records the text the message was actually
     * rendered with.
     */
    private static Spannable getText(final Context context, final TextView textView, final MsgItem msgItem, String originMsg) {
        Spannable spannable = null;
        try {
            // 有些消息特殊处理
            if (CommonMessageHelper.isCommonMessage(msgItem) || CommonMessageHelper.isGameShare(msgItem)) {
                return CommonMessageHelper.getMessageSpan(msgItem);
            } else {
                MessageSpanList messageEntry = getMessageEntry(msgItem, originMsg);
                if (messageEntry != null) {
                    msgItem.currentText = messageEntry.message;
                    spannable = getText(context, textView, msgItem, messageEntry);
                }
            }
        } catch (Exception e) {
            SDKLog.e("TextMessageHelper", "getText", e);
        }
        return spannable;
    }


    /****************************************************************************************************************
     * utils
     ***************************************************************************************************************/


    public static boolean isTranslateSame(MsgItem msg) {
        if (msg == null) {
            return false;
        }
        if (TranslateHelper.isSameLang(msg.originalLang, msg.translatedLang)) {
            return true;
        }
        if (msg.translateMsg != null && msg.translateMsg.equals(msg.getOriginal())) {
            return true;
        }
        return false;
    }

    /**
     * Falls back to the default text colour if the skin lookup throws.
     */
    private static int getExpireColor() {
        try {
            return SkinCompatResources.getColor(ChatManager.getContext(), R.color.ecg_chatui_chat_message_content_text_expire_color);
        } catch (Exception e) {
            SDKLog.e(TAG, "getExpireColor err:", e);
            return getDefaultColor();
        }
    }

    /**
     * Context.getColor exists only from API 23; older versions use the Resources method instead.
     */
    private static int getDefaultColor() {
        final int colorId = R.color.ecg_chatui_chat_message_content_text_color_id;
        int textColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textColor = ChatManager.getContext().getColor(colorId);
        } else {
            textColor = ChatManager.getContext().getResources().getColor(colorId);
        }
        return textColor;
    }

    /**
     * Returns a drawable resource name that setText resolves through ResUtil. In a left-to-right
     * layout the self flag is inverted, e.g. an own message: LTR gives false and so
     * "..._right_bg", RTL keeps true and gives "..._left_bg". Message kinds are tested in order
     * system, battle, king, SVIP, so a message that is several of these gets the first match.
     */
    private static String getBackground(MsgItem msg) {

        if (msg == null) return "";
        boolean isSelfMsg = msg.isSelfMsg();
        if (!ConfigManager.getInstance().needRTL()) {
            isSelfMsg = !isSelfMsg;
        }
        if (isSystemMessage(msg)) {
            if (msg.isHornMessage() || msg.isStealFailedMessage()) {
                return isSelfMsg ? "chat_horn_left_bg" : "chat_horn_right_bg";
            } else {
                return isSelfMsg ? "chatsystem_left_bg" : "chatsystem_right_bg";
            }
        } else if (msg.isBattleMsg()) {
            return isSelfMsg ? "chat_battle_left_bg" : "chat_battle_right_bg";
        } else if (msg.isKingMsg()) {
            return isSelfMsg ? "king_msg_left_bg" : "king_msg_right_bg";
        } else if (msg.isSVIPMsg()) {
            // SVIP messages use the new-year bubble only while the controller's global new-year
            // style flag is set.
            if (ChatServiceController.isNewYearStyleMsg){
                return isSelfMsg ? "chat_newyear_left_bg_normal" : "chat_newyear_right_bg_normal";
            }else{
                return isSelfMsg ? "chat_svip_left_bg" : "chat_svip_right_bg";
            }
        } else {
            return isSelfMsg ? "ecgnc_background_chat_bubble_left" : "ecgnc_background_chat_bubble_right";
        }
    }

    /**
     * With the switch on, common system messages are not treated as system messages here and so
     * fall through to the later bubble checks.
     */
    private static boolean isSystemMessage(MsgItem msgItem) {
        if (SwitchManager.isEnable("ecg_universal_message_format_39_40_bubble_opt")) {
            return msgItem.isSystemMessage() && !msgItem.isCommonSysMsg();
        } else {
            return msgItem.isSystemMessage();
        }
    }

    /**
     * Returns the default colour when dynamic backgrounds do not apply. Otherwise, in order: a
     * colour the message reports as valid; any value other than -1 or -2, used as a colour
     * directly; for -1 or -2, a fixed colour by background id 16-20 or 24; any other id falls
     * through to the default colour.
     */
    private static int getDynamicTextBg(MsgItem msg) {

        if (isSupportDynamicTextBg(msg)) {
            int textColor = msg.getCustomChatBgTextColor();
            if (msg.isChatBgTextColorValid()) {
                // 后台动态消息字体色
                return textColor;
            } else {
                // -1,-2 以外的值直接作为字体色
                if (textColor != -2 && textColor != -1) {
                    // rgb
                    return textColor;
                } else {
                    // 按背景id取固定字体色
                    if (msg.getCustomChatBgId() == 16) {
                        return Color.rgb(200, 158, 130);
                    }
                    if (msg.getCustomChatBgId() == 17) {
                        return 0xfff4d999;
                    }
                    if (msg.getCustomChatBgId() == 18) {
                        return 0xfff8c292;
                    }
                    if (msg.getCustomChatBgId() == 19) {
                        return 0xffabbbd9;
                    }
                    if (msg.getCustomChatBgId() == 20) {
                        return 0xffd8c3ef;
                    }
                    if (msg.getCustomChatBgId() == 24) {
                        return 0xffbff5ed;
                    }
                }
            }
        }
        return getDefaultColor();
    }

    /**
     * True only when a custom normal background name is set, the item type is 0 or 6, the message
     * is not system, battle or king, and it is not SVIP while the new-year style is on.
     */
    private static boolean isSupportDynamicTextBg(MsgItem msg) {
        if (msg != null) {
            if (!TextUtils.isEmpty(msg.getCustomChatBgNormalName())) {
                int msgItemType = msg.getMsgItemType(ChatManager.getContext());
                if (msgItemType != 0 && msgItemType != 6) {
                    return false;
                }
                // 系统\战斗\王国消息
                if (msg.isSystemMessage() || msg.isBattleMsg() || msg.isKingMsg()) {
                    return false;
                }
                // 超级vip消息
                if (ChatServiceController.isNewYearStyleMsg && msg.isSVIPMsg()){
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 将消息内容的正文转换为[数据、语言、颜色]层次化结构
     */
    private static MessageSpanList getMessageEntry(final MsgItem msg, String originMsg) {

        if (msg == null || TextUtils.isEmpty(originMsg)) {
            return null;
        }
        int nameColor = -1;
        String nameText = "";
        String messageText = originMsg;

        // 换行判断
        messageText = messageText.replaceAll("(\\n){2,}", "\\\n");
        // 先把一些特殊情况过滤掉
        if (msg.isVersionInvalid()) {
            messageText = LanguageManager.getLangByKey("105110");
        } else if (msg.isEquipMessage()) {
            if (SwitchManager.isEnable("equip_message_opt_android")) {
                // Note the equipment branches parse msg.msg, not originMsg, so a translated source
                // text is replaced by the equipment text either way.
                EquipInfo equipInfo = EquipInfo.parse(msg.msg);
                messageText = equipInfo.getText();
                nameText = equipInfo.getName();
                nameColor = equipInfo.getNameColor();
            } else {
                // Legacy format is "colour|nameKey": e.g. "5|abc" gives nameColor 5 and nameText
                // the string for key "abc"; any other field count leaves the name empty and the
                // colour -1.
                String text = msg.msg;
                nameColor = -1;
                nameText = "";
                if (StringUtils.isNotEmpty(text)) {
                    String[] args = text.split("\\|");
                    if (args.length == 2) {
                        nameText = LanguageManager.getLangByKey(args[1]);
                        if (StringUtils.isNumeric(args[0])) {
                            nameColor = Integer.parseInt(args[0]);
                        }
                    }
                }
                messageText = LanguageManager.getLangByKey("111660", nameText);
            }
        } else if (msg.isAllianceTaskMessage()) {
            // Fields are colour, dialog key, name key, then JSON from index 3 on; extra fields are
            // joined back with '|' because the split also cuts inside the JSON.
            String text = msg.msg;
            if (StringUtils.isNotEmpty(text)) {
                String[] args = text.split("\\|");
                if (args.length >= 4) {
                    nameText = LanguageManager.getLangByKey(args[2]);
                    if (StringUtils.isNumeric(args[0])) {
                        nameColor = Integer.parseInt(args[0]);
                    }
                    text = args[3];
                    if (args.length > 4) {
                        for (int i = 4; i < args.length; i++) {
                            text = text + "|" + args[i];
                        }
                    }
                    if (StringUtils.isNotEmpty(text)) {
                        try {
                            List<AllianceTaskInfo> listArray = JSON.parseArray(text, AllianceTaskInfo.class);
                            if (listArray != null && listArray.size() >= 1 && listArray.get(0) != null) {
                                String taskName1 = listArray.get(0).getName();
                                // Text is built only for one task with dialog key "134054" or two
                                // tasks with "134055"; any other combination leaves the source
                                // text in messageText while nameText and nameColor are still set.
                                if (listArray.size() == 1 && args[1].equals("134054")) {
                                    messageText = LanguageManager.getLangByKey("134054", taskName1, nameText);
                                } else if (listArray.size() == 2 && args[1].equals("134055")) {
                                    AllianceTaskInfo allianceTaskInfo = listArray.get(1);
                                    if (allianceTaskInfo != null) {
                                        String taskName2 = allianceTaskInfo.getName();
                                        messageText = LanguageManager.getLangByKey("134055", taskName1, nameText, taskName2);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (msg.isAllianceTreasureMessage()) {
            String text = msg.getAllianceTreasureInfo(1);
            nameText = "";
            // The treasure name is looked up only from a numeric key, and the message text changes
            // only when that lookup gives a non-empty name; the colour comes from info field 0
            // only if numeric.
            if (StringUtils.isNotEmpty(text) && StringUtils.isNumeric(text)) {
                nameText = LanguageManager.getLangByKey(text);
            }
            if (StringUtils.isNotEmpty(nameText)) {
                messageText = LanguageManager.getLangByKey("102519", nameText);
            }
            String colorText = msg.getAllianceTreasureInfo(0);
            if (StringUtils.isNotEmpty(colorText) && StringUtils.isNumeric(colorText)) {
                nameColor = Integer.parseInt(colorText);
            }
        } else if (msg.isAllianceHelpMessage()) {
            messageText = LanguageManager.getLangByKey("102528");
        } else if (msg.isAllianceJoinMessage()) {
            messageText = LanguageManager.getLangByKey("115188") + "(" + LanguageManager.getLangByKey("115181") + ")";
        } else if (msg.isLotteryMessage()) {
            messageText = LanguageManager.getLangByKey("111136");
        } else if (RallyMessageHelper.isSupportOp(msg)) {
            if (RallyMessageHelper.isRallyMessage(msg)) {
                String string = msg.parseExtraDialogMsg();
                if (StringUtils.isNotEmpty(string)) {
                    messageText = string;
                }
                if (StringUtils.isNotEmpty(msg.attachmentId)) {
                    // For rally messages with parseable extra data the method returns early: each
                    // name is appended to the list with 9998 and true, and the default name and
                    // colour are never set.
                    RallyMessageHelper.BuildUpExtra extra = RallyMessageHelper.parseExtra(msg.attachmentId);
                    if (extra != null) {
                        List<String> nameList = extra.getNameList();
                        MessageSpanList messageSpanList = new MessageSpanList(messageText);
                        for (String str : nameList) {
                            messageSpanList.append(str, 9998, true);
                        }
                        return messageSpanList;
                    }
                }
            }
        } else if (msg.isNeedParseDialog()) {
            String string = msg.parseExtraDialogMsg();
            if (StringUtils.isNotEmpty(string)) {
                messageText = string;
            }
        } else if (msg.isShotMessage()) {
            String string = msg.parseShotMsg();
            if (StringUtils.isNotEmpty(string)) {
                messageText = string;
            }
        } else if (msg.isCordinateShareMessage()) {
            if (StringUtils.isNotEmpty(msg.attachmentId)) {
                messageText = LanguageManager.getLangByKey("108808", msg.attachmentId);
            }
        } else if (msg.isAllianceSkillMessage()) {
            if (StringUtils.isNotEmpty(msg.attachmentId)) {
                try {
                    AllianceSkillInfo info = JSON.parseObject(msg.attachmentId, AllianceSkillInfo.class);
                    if (info != null) {
                        String skillId = info.getSkillId();
                        // The skill text formats the description with the value from "base": one
                        // '|'-separated value as one argument, two as two, and three or more leave
                        // skillText empty.
                        if (StringUtils.isNotEmpty(skillId)) {
                            String skillName = (String) JniController.getInstance().excuteJNIMethod("getNameById", new Object[]{
                                    skillId}
                            );
                            String description = (String) JniController.getInstance().excuteJNIMethod("getPropById", new Object[]{
                                    skillId, "description"});

                            String skillLevel = (String) JniController.getInstance().excuteJNIMethod("getPropById", new Object[]{
                                    skillId, "base"});
                            String skillText = "";
                            if (StringUtils.isEmpty(skillLevel)) {
                                skillText = description + skillLevel;
                            } else {
                                String[] skillArgs = skillLevel.split("\\|");
                                if (skillArgs.length == 1) {
                                    skillText = LanguageManager.getLangByKey(description, skillLevel);
                                } else if (skillArgs.length == 2) {
                                    skillText = LanguageManager.getLangByKey(description, skillArgs[0], skillArgs[1]);
                                }
                            }
                            // The dialog takes the point id as an extra first argument only when
                            // the info carries one.
                            if (StringUtils.isEmpty(info.getPointId())) {
                                messageText = LanguageManager.getLangByKey(info.getDialog(), skillName, skillText);
                            } else {
                                messageText = LanguageManager.getLangByKey(info.getDialog(), info.getPointId(), skillName, skillText);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (msg.isAllianceOfficerMessage()) {
            if (StringUtils.isNotEmpty(msg.attachmentId)) {
                try {
                    AllianceOfficerAttachment info = JSON.parseObject(msg.attachmentId, AllianceOfficerAttachment.class);
                    if (info != null) {
                        messageText = LanguageManager.getLangByKey(info.getDialog(), info.getName(), LanguageManager.getLangByKey(info.getOfficer()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (msg.isAllianceAll()) {
            // ResUtil returns 0 when the colour resource is missing; then the localized prefix is
            // plain text, otherwise it is also recorded as nameText with 9999 for the
            // appendColorSpan step in getText.
            int allianceAllTextColor = ResUtil.getId(UIManager.getContext(), "color", "ecg_chatui_chat_alliance_all_text_color");
            if (allianceAllTextColor == 0) {
                messageText = LanguageManager.getLangByKey("681309") + messageText;
            } else {
                nameText = LanguageManager.getLangByKey("681309");
                nameColor = 9999;
                messageText = nameText + messageText;
            }
        }
        return new MessageSpanList(messageText, nameText, nameColor);
    }


    /**
     * 将双色字等分别转换为span
     */
    private static Spannable getText(Context context, TextView textView, MsgItem msg, MessageSpanList messageSpanList) {
        if (msg == null || messageSpanList == null || TextUtils.isEmpty(messageSpanList.message)) {
            return null;
        }

        String showMsg = messageSpanList.message;

        // 将第一个 @NPC 的占位名 "@Agatha" 替换为本地化的NPC名字
        if (msg.channelType == 0) {
            if (msg.inputAtList != null && !msg.inputAtList.isEmpty()) {
                int firstNpcAtIndex = -1;
                for (InputAtContent inputAtContent : msg.inputAtList) {
                    if (inputAtContent != null) {
                        //是@NPC的消息，就跳出去然后继续之后的操作
                        if (inputAtContent.isNpcAt()) {
                            firstNpcAtIndex = inputAtContent.getStartPos();
                            break;
                        } else {
                            continue;
                        }
                    }
                }
                //这个值不能小于0,不然函数会报错
                if (firstNpcAtIndex >= 0) {
                    //从位置处查找空格，找到才处理
                    int sevenNumIndex = showMsg.indexOf(" ", firstNpcAtIndex);
                    // indexOf returns -1 when no space follows, so this also skips an NPC mention
                    // at the very end of the text; every occurrence of the placeholder in the left
                    // part is replaced.
                    if (sevenNumIndex > firstNpcAtIndex) {
                        String leftShowMsg = showMsg.substring(0, sevenNumIndex);
                        String rightShowMsg = showMsg.substring(sevenNumIndex);
                        String sevenNum = showMsg.substring(firstNpcAtIndex, sevenNumIndex);
                        if (sevenNum.equals("@Agatha")) {
                            String newLeftShowMsg = leftShowMsg.replace(sevenNum, "@" + LanguageManager.getNPCName());
                            showMsg = newLeftShowMsg + rightShowMsg;
                        }
                    }
                }
            }
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(showMsg);
        Matcher matcher = sPattern.matcher(showMsg);
        // Matches are found in showMsg, which at this point has the same characters and offsets as
        // the builder.
        for (; matcher.find(); ) {
            String circle = matcher.group();
            int index = matcher.start();
            // Each match becomes a click span whose argument uses a comma instead of the
            // separator (the forms with a space first), e.g. "600： 350" becomes "600,350". The
            // span covers the original characters.
            builder.setSpan(new MessageClickSpan(circle.replaceAll("(: |： |:|：)", ",")), index, index + circle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 默认处理系统消息的展示
        if ((ChatServiceController.canShowSysIconInAdapter() && msg.isSystemMessage()) && !msg.isHornMessage() && !msg.isStealFailedMessage()) {
            Drawable drawable = null;
            if (ConfigManager.getInstance().needRTL()) {
                drawable = context.getResources().getDrawable(R.drawable.sys_ar);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.sys);
            }
            if (drawable != null) {
                adjustDrawable(drawable, textView);
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                builder.insert(0, "1");
                builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        //处理战斗报告图标
        boolean isReportAllowedClick =  (msg.isBattleReport() || msg.isDetectReport()) && !UserManager.getInstance().getCurrentUser().allianceId.equals("");
        if (isReportAllowedClick) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.mail_battlereport);
            adjustDrawable(drawable, textView);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            builder.append("1");
            String text = builder.toString();
            // After the append the text is at least one character, so the span covers exactly that
            // last placeholder.
            builder.setSpan(imageSpan, text.length() - 1 > 0 ? text.length() - 1 : 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (msg.isEquipMessage()) {
            //双色字实现
            messageSpanList.appendColorSpan(builder);
            Drawable drawable = context.getResources().getDrawable(R.drawable.equip_share);
            adjustDrawable(drawable, textView);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            builder.append("1");
            String text = builder.toString();
            builder.setSpan(imageSpan, text.length() - 1 > 0 ? text.length() - 1 : 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The equipment icon opens the equipment shared in the game.
            builder.setSpan(new MessageClickSpan(GameAction.SHOW_EQUIP_URL + "," + msg.attachmentId), text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (msg.isAllianceTaskMessage()) {
            // 双色字实现
            messageSpanList.appendColorSpan(builder);
        } else if (msg.isAllianceTreasureMessage()) {
            // 双色字实现
            messageSpanList.appendColorSpan(builder);
        } else if (RallyMessageHelper.isSupportOp(msg)) {
            messageSpanList.appendColorSpan(builder);
        } else if (msg.isNeedParseDialog()) {
            // For each fragment with a non-zero colour and non-empty text, only its first
            // occurrence in the rendered text gets both a click span and a colour span; the end is
            // clamped to the text length.
            if (msg.descriptionColorFragmentList != null) {
                String txt = builder.toString();
                for (int i = 0; i < msg.descriptionColorFragmentList.size(); i++) {
                    ColorFragment colorFragment = msg.descriptionColorFragmentList.get(i);
                    if (colorFragment != null && colorFragment.getColor() != 0 && StringUtils
                            .isNotEmpty(colorFragment.getDialogExtra())) {
                        int index = txt.indexOf(colorFragment.getDialogExtra());
                        LogUtil.printVariablesWithFuctionName(2, "chatservice.debug", "txt", txt,
                                "colorFragment.getDialogExtra()", colorFragment.getDialogExtra());
                        if (index > -1) {
                            int end = index + colorFragment.getDialogExtra().length();
                            if (end > txt.length()) {
                                end = txt.length();
                            }
                            builder.setSpan(new MessageClickSpan("showGameLink|" + msg.actionArgs, msg.post), index, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(new ForegroundColorSpan(colorFragment.getColor()), index, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        } else if (msg.isAllianceAll()) {
            // 双色字实现
            messageSpanList.appendColorSpan(builder);
        }

        // Runs last so the mention positions are checked against the final text, icons included.
        appendAtMessageSpan(msg, builder);

        return builder;
    }

    /**
     * Colours each @-mention from inputAtList in a supported channel, but only where the text at
     * the stored position still equals the mention, so a stale position is skipped instead of
     * colouring the wrong characters.
     */
    private static void appendAtMessageSpan(MsgItem msgItem, Spannable spannable) {
        if (msgItem == null || msgItem.inputAtList == null || spannable == null) {
            return;
        }
        if (!isSupportAtMessage(msgItem.channelType)) {
            return;
        }
        boolean atNpcAdded = false;
        for (InputAtContent atContent : msgItem.inputAtList) {
            if (atContent == null || TextUtils.isEmpty(atContent.getAtNameText())) {
                continue;
            }
            String showMsg = spannable.toString();
            String at_name_txt = atContent.getAtNameText();
            if (atContent.isNpcAt()) {
                // An NPC mention is checked against the localized NPC name, since getText may have
                // swapped the placeholder; the trailing space is trimmed just below so only the
                // name is coloured.
                at_name_txt = "@" + LanguageManager.getNPCName() + " ";
            }

            //去除末尾的空格
            if (at_name_txt.endsWith(" ")) {
                at_name_txt = at_name_txt.substring(0, at_name_txt.length() - 1);
            }

            int index = atContent.getStartPos();
            if (atNpcAdded) {
                // Once an NPC mention is counted, later positions are shifted by the localized
                // name length minus six, the length of the placeholder name without its '@', e.g.
                // a ten-character name moves later mentions four characters right.
                index += LanguageManager.getNPCName().length() - 6;
            }
            // A negative position is clamped to 0 so substring cannot fail.
            if (index < 0) {
                index = 0;
            }
            int end = index + at_name_txt.length();
            if (showMsg.length() > index && showMsg.length() >= end) {
                String sub = showMsg.substring(index, end);
                if (StringUtils.isNotEmpty(sub) && sub.equals(at_name_txt)) {
                    spannable.setSpan(new ForegroundColorSpan(0xff07ba02), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // The shift is enabled only once, and only inside a country or system-country channel.
            if (!atNpcAdded && ChatServiceController.isInCountryOrSysCountryChannel() && atContent.isNpcAt()) {
                //NPC名字替换后，后续@的位置需按名字长度差偏移
                atNpcAdded = true;
            }
        }
    }

    /**
     * originalLang may hold several comma-separated codes; the first whose lookup does not start
     * with "lang." is used, and if none qualifies the last looked-up value remains. E.g. "en,fr"
     * uses the name found for "en" when its lookup gives a real name. Returns null for a null
     * message or an empty result.
     */
    private static String getTranslateTip(MsgItem msgItem) {
        if (msgItem == null) {
            return null;
        }

        String langKey = msgItem.originalLang;
        String[] languages = langKey.split(",");
        for (int i = 0; i < languages.length; i++) {
            if (StringUtils.isNotEmpty(languages[i])) {
                langKey = LanguageManager.getOriginalLangByKey(languages[i]);
                if (!langKey.startsWith("lang.")) {
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(langKey)) {
            return LanguageManager.getLangByKey("105321", langKey) + " ";
        }
        return null;
    }

    /**
     * Rejects empty text and any result starting with the literal prefix {"code":{, so such a
     * response is never shown as a translation.
     */
    private static boolean isTranslate(String text) {
        return !TextUtils.isEmpty(text) && !text.startsWith("{\"code\":{");
    }

    /**
     * Scales the drawable to the text line height while keeping its aspect ratio, e.g. a 30x20
     * icon on a 40-pixel line gets scale 2 and bounds 60x40; nothing changes if either argument is
     * null.
     */
    private static void adjustDrawable(Drawable drawable, TextView textView) {
        // 自定义图片大小
        if (drawable != null && textView != null) {
            // 按行高缩放图片
            double scaleValue = (double) textView.getLineHeight() / (double) drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scaleValue), (int) (drawable.getIntrinsicHeight() * scaleValue));
        }
    }

    /**
     * The channel types in which @-mentions are coloured; other channels return before any span is
     * set.
     */
    private static boolean isSupportAtMessage(int channelType) {
        return channelType == 0 || channelType == 10
                || channelType == 1 || channelType == 8;
    }


}
