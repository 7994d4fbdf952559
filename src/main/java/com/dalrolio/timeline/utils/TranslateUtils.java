/*
 * Wires the long-press quick-action menu of an ActionTextView for timeline posts and comments:
 * action 0 copies the text and action 1 requests a translation. When translation is on, the view
 * is first filled with the text plus any result getTranslate returns. The translate action is
 * offered only for content the current user did not write and that has no translated message yet.
 * A completed translation is posted to the view's thread and written into the view, after which
 * translate is disabled. Translated text goes below the original, followed by a source-language
 * line, unless the languages match or the text is only digits.
 */
package com.dalrolio.timeline.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.ndk.ECGUtils;
import com.dalrolio.chatservice.translate.Translate;
import com.dalrolio.chatservice.translate.TranslateEntry;
import com.dalrolio.chatservice.translate.TranslateManager;
import com.dalrolio.chatservice.translate.TranslateResult;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.ClipboardManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.widget.ActionTextView;

import net.londatiga.android.QuickAction;

import org.apache.commons.lang.StringUtils;

public class TranslateUtils {
    /**
     * Returns without touching the view for a null context or item, a finishing activity, empty
     * text, or when both copy and translate are switched off.
     */
    public static void setActionQuick(final Context context, final ActionTextView textView, final TimelineItem timelineItem) {
        if (context == null || timelineItem == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        if (TextUtils.isEmpty(timelineItem.getTextSpan()) || !isActionQuickEnable()) {
            return;
        }

        // The flags are read once here. cropEnable is captured by the callbacks, so a later change
        // of the setting does not affect this menu.
        final boolean cropEnable = ECGUtils.timeLineCropEnable();
        boolean translateEnable = ECGUtils.timeLineTranslateEnable();
        if (translateEnable) {
            TranslateResult result = TranslateManager.getInstance().getTranslate(timelineItem.getTextSpan().toString(), ConfigManager.getInstance().gameLang);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(getTranslateString(timelineItem, result));
            // A result that already has a message is shown under the text, so the menu hides
            // translate; the author check also hides it for the user's own posts.
            translateEnable =  isTranslateEnable(timelineItem) &&
                    (result == null || TextUtils.isEmpty(result.getMessage()));
        }

        textView.setEnable(cropEnable, translateEnable);
        textView.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                if (actionId == 0) {
                    ClipboardManager.copy(context, timelineItem.getTextSpan().toString());
                } else if (1 == actionId) {//translate
                    TranslateManager.getInstance().translate(timelineItem.getTextSpan().toString(), ConfigManager.getInstance().gameLang, new Translate.Listener() {
                        @Override
                        public void onTranslateComplete(final TranslateEntry entry, final TranslateResult result) {
                            // The translation service answers on its own thread; the view is the UI thread's.
                            textView.post(new Runnable() {
                                @Override
                                public void run() {
                            if (timelineItem == null
                                    || TextUtils.isEmpty(timelineItem.getTextSpan())) {
                                return;
                            }
                            // The text may have changed between request and answer. A result for
                            // other text is dropped rather than shown under the wrong post.
                            if (timelineItem.getTextSpan().toString().equals((entry.getMessage()))) {
                                textView.setText(getTranslateString(timelineItem, result));
                                textView.setEnable(cropEnable, false);
                            }
                                }
                            });
                        }

                        @Override
                        public void onTranslateError(TranslateEntry entry) {

                        }
                    });
                }
            }
        });
    }
    public static void setActionQuick(final Context context, final ActionTextView textView, final CommentItem commentItem){
        setActionQuick(context,textView,commentItem,false);
    }
    /**
     * With isReplay, the content is prefixed by a reply label and the coloured name of the user
     * being replied to, as built in getTranslateString.
     */
    public static void setActionQuick(final Context context, final ActionTextView textView, final CommentItem commentItem,final boolean isReplay) {
        if (context == null || commentItem == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        if (TextUtils.isEmpty(commentItem.getCommentContent())|| !isActionQuickEnable()) {
            return;
        }

        final boolean cropEnable = ECGUtils.timeLineCropEnable();
        boolean translateEnable = ECGUtils.timeLineTranslateEnable();
        if (translateEnable) {
            // Same flow as the timeline version, but keyed on the comment's plain content. The
            // reply prefix is rebuilt on every setText.
            TranslateResult result = TranslateManager.getInstance().getTranslate(commentItem.getCommentContent(), ConfigManager.getInstance().gameLang);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(getTranslateString(context, commentItem, result,isReplay));
            translateEnable =  isTranslateEnable(commentItem) &&
                    (result == null || TextUtils.isEmpty(result.getMessage()));
        }

        textView.setEnable(cropEnable, translateEnable);
        textView.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                if (actionId == 0) {
                    ClipboardManager.copy(context, commentItem.getCommentContent());
                } else if (1 == actionId) {//translate
                    TranslateManager.getInstance().translate(commentItem.getCommentContent(), ConfigManager.getInstance().gameLang, new Translate.Listener() {
                        @Override
                        public void onTranslateComplete(final TranslateEntry entry, final TranslateResult result) {
                            textView.post(new Runnable() {
                                @Override
                                public void run() {
                            if (commentItem == null
                                    || TextUtils.isEmpty(commentItem.getCommentContent())) {
                                return;
                            }
                            if (commentItem.getCommentContent().equals((entry.getMessage()))) {
                                textView.setMovementMethod(LinkMovementMethod.getInstance());
                                textView.setText(getTranslateString(context, commentItem, result, isReplay));
                                textView.setEnable(cropEnable, false);
                            }
                                }
                            });
                        }

                        @Override
                        public void onTranslateError(TranslateEntry entry) {

                        }
                    });
                }
            }
        });

    }

    /**
     * The menu is worth attaching if either action is available.
     */
    public static boolean isActionQuickEnable() {
        return ECGUtils.timeLineCropEnable() || ECGUtils.timeLineTranslateEnable();
    }

    /**
     * Returns null for an empty item. Otherwise it appends the translation to the builder that
     * getTextSpan returns, so the item's spans and click targets stay in the shown text.
     */
    private static SpannableStringBuilder getTranslateString(final TimelineItem timelineItem, TranslateResult result) {
        if (timelineItem == null ||
                TextUtils.isEmpty(timelineItem.getTextSpan())) {
            return null;
        }
        SpannableStringBuilder buffer = timelineItem.getTextSpan();
        buildTranslateBuffer(buffer, timelineItem.getTextSpan().toString(), result);
        return buffer;
    }

    private static SpannableStringBuilder getTranslateString(Context context, CommentItem commentItem, TranslateResult
                                                             result) {
        return  getTranslateString(context, commentItem, result, false);
    }

    /**
     * Only the content goes through buildTranslateBuffer, so the digits-only check sees the
     * content alone, not the reply prefix.
     */
    private static SpannableStringBuilder getTranslateString(Context context, CommentItem commentItem, TranslateResult
                                                             result, boolean isReplay) {
        SpannableStringBuilder buffer = new SpannableStringBuilder();
        if (commentItem == null) {
            return buffer;
        }
        if(isReplay && !TextUtils.isEmpty(commentItem.getReplyToUsername())) {
            buffer.append(LanguageManager.getLangByKey("150692"));
            Spannable span = new SpannableString(commentItem.getReplyToUsername());
            int color = context.getResources().getColor(R.color.txt_nickname);
            int length = commentItem.getReplyToUsername().length();
            span.setSpan(new ForegroundColorSpan(color), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            buffer.append(span).append("："); // full-width colon
        }

        if (!TextUtils.isEmpty(commentItem.getCommentContent())) {
            buffer.append(commentItem.getCommentContent());
            buildTranslateBuffer(buffer, commentItem.getCommentContent(), result);
        }
        return buffer;
    }

    /**
     * Example: message "hello" with result "hola", original language "en" and a different target
     * gives "hello\n\nhola\n\n" followed by the line LanguageManager builds from key 105321 and
     * the original language. Nothing is appended when there is no translated message, when the
     * languages count as the same, or when the message is digits only. With no original language,
     * only the translation is added.
     */
    private static void buildTranslateBuffer(SpannableStringBuilder buffer, String message, TranslateResult result) {
        if (buffer == null || result == null || TextUtils.isEmpty(result.getMessage())) {
            return;
        }
        if (isSameLang(result.getOriginalLang(), result.getTargetLang()) || TextUtils.isDigitsOnly(message)) {
            return;
        }
        buffer.append("\n\n").append(result.getMessage());
        if (TextUtils.isEmpty(result.getOriginalLang())) {
            return;
        }
        String originalLang = LanguageManager.getLangByKey("105321",
                LanguageManager.getOriginalLangByKey(result.getOriginalLang()));
        buffer.append("\n\n").append(originalLang);
    }

    /**
     * A comment with no creator uid, or with no signed-in user, stays translatable; only the
     * current user's own comments are excluded.
     */
    public static boolean isTranslateEnable(CommentItem commentItem) {
        if (commentItem == null) {
            Log.e("TranslateManager", "timelineItem is null");
            return false;
        }
        if(TextUtils.isEmpty(commentItem.getCreateUid())) {
            return true;
        }
        User currentUser = UserManager.getInstance().user;
        if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
            return true;
        }
        return !commentItem.getCreateUid().equals(currentUser.getUid());
    }
    /**
     * Same rule as for comments, with the uid read from the post's creator.
     */
    public static boolean isTranslateEnable(TimelineItem timelineItem) {
        if (timelineItem == null) {
            Log.e("TranslateManager", "timelineItem is null");
            return false;
        }
        User createUser = timelineItem.getCreateUser();
        if (createUser == null || TextUtils.isEmpty(createUser.getUid())) {
            return true;
        }
        User currentUser = UserManager.getInstance().user;
        if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
            return true;
        }
        return !createUser.getUid().equals(currentUser.getUid());
    }

    /**
     * Languages match case-insensitively, or when both fall in the same Chinese group of isZhCN or
     * isZhTW. An empty code on either side counts as different, so the translation is still
     * appended.
     */
    public static boolean isSameLang(String lang, String targetLang) {
        if (StringUtils.isEmpty(lang) || StringUtils.isEmpty(targetLang)) {
            return false;
        }
        if (lang.equalsIgnoreCase(targetLang)) {
            return true;
        }
        if (isSameZhLang(lang, targetLang)) {
            return true;
        }
        return false;
    }

    private static boolean isSameZhLang(String lang, String targetLang) {
        if (StringUtils.isEmpty(lang) || StringUtils.isEmpty(targetLang)) {
            return false;
        }
        // For example, "zh_CN" against "zh-Hans" counts as the same, while "zh-CN" against "zh-TW"
        // does not.
        if (isZhCN(lang) && isZhCN(targetLang)) {
            return true;
        }
        if (isZhTW(lang) && isZhTW(targetLang)) {
            return true;
        }
        return false;
    }

    /**
     * The four spellings treated as simplified Chinese, compared ignoring case.
     */
    private static boolean isZhCN(String lang) {
        return StringUtils.isEmpty(lang) ? false :
                "zh-CN".equalsIgnoreCase(lang) || "zh_CN".equalsIgnoreCase(lang) || "zh-Hans".equalsIgnoreCase(lang) || "zh-CHS".equalsIgnoreCase(lang) ? true : false;
    }

    /**
     * The four spellings treated as traditional Chinese, compared ignoring case.
     */
    private static boolean isZhTW(String lang) {
        return StringUtils.isEmpty(lang) ? false :
                "zh-TW".equalsIgnoreCase(lang) || "zh_TW".equalsIgnoreCase(lang) || "zh-Hant".equalsIgnoreCase(lang) || "zh-CHT".equalsIgnoreCase(lang) ? true : false;
    }

}
