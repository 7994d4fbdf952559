/*
 * Builds the warning text shown under a message the user sent that failed, chosen by the message's
 * error code. getErrorTip filters out null and received messages, any state other than 1 and empty
 * codes, then maps the code to localized text from LanguageManager. Two codes also get a blue
 * underlined link tail whose ClickableSpan asks the host, through ChatServiceController, to run
 * the "changeNickName" action. A null result means no tip is shown.
 */
package com.dalrolio.ecg.chatui.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;

import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.SwitchUtils;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.ecg.chatui.data.model.IMessage;

public class ErrorTipUtils {

    private static final String TAG = "ErrorTipUtils";

    public static Spannable getErrorTip(IMessage message) {
        if(message == null || message.isReceive()){
            return null;
        }
        int state = message.getState();
        // State 1 is the same value MessageItemView uses to show the send-failure icon; any other
        // state, such as 0 while sending, gets no tip.
        if(1!=state){
            return null;
        }
        String errorCode = message.getErrorCode();
        if(TextUtils.isEmpty(errorCode)){
            return null;
        }
        long errorTime = message.getErrorTime();
        if(errorCode.equals("105201")){
            // errorTime is treated as an epoch-millisecond deadline: if it is 90000 ms ahead, 90
            // seconds go to getBannerTime, and once it has passed the tip disappears.
            long remain = errorTime - System.currentTimeMillis();
            if(remain <= 0){
                return null;
            }else{
                String tip = LanguageManager.getLangByKey("132372",TimeManager.getBannerTime((int) (remain / 1000)));
                SpannableStringBuilder ssb = new SpannableStringBuilder(tip);
                // The link spans only the appended text, from the end of the tip to the end of the
                // builder; EXCLUSIVE_INCLUSIVE would let the spans grow over text appended after
                // it.
                int start = ssb.length();
                ssb.append(LanguageManager.getLangByKey("132374"));
                ssb.setSpan(new ForegroundColorSpan(Color.rgb(0x00, 0x00, 0xf0)), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new UnderlineSpan(), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new ErrorTipClick2(), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                return ssb;
            }
        }else if(errorCode.equals("114104")) {
            return new SpannableString(LanguageManager.getLangByKey("114104"));
        }else if(errorCode.equals("E100195")){
            String tip = LanguageManager.getLangByKey("132375");
            SpannableStringBuilder ssb = new SpannableStringBuilder(tip);
            int start = ssb.length();
            ssb.append(LanguageManager.getLangByKey("132376"));
            ssb.setSpan(new ForegroundColorSpan(Color.rgb(0x00, 0x00, 0xf0)), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new UnderlineSpan(), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ErrorTipClick(), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return ssb;
        }else if(errorCode.equals("E100196")){
            return new SpannableString(LanguageManager.getLangByKey("132377",ChatServiceController.getChatRestrictLevel()+""));
        }
        else if(errorCode.equals("132408")){
            return new SpannableString(LanguageManager.getLangByKey(errorCode));
        }
        else if(errorCode.equals("105509")){
            return new SpannableString(LanguageManager.getLangByKey(errorCode));
        }
        else if(errorCode.equals("132501")){
            return new SpannableString(LanguageManager.getLangByKey("132501"));
        }
        else if(!errorCode.equals("E100335")){
            return new SpannableString(LanguageManager.getLangByKey(errorCode));
        }
        else if(!SwitchUtils.messageLimitDisable){
            return new SpannableString(LanguageManager.getLangByKey("E100335"));
        }
        else{
            return null;
        }
    }

    /**
     * Link for the E100195 tip; a tap asks the host to run changeNickName with empty arguments.
     */
    private static class ErrorTipClick extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            Log.d(TAG, "ErrorTipClick onClick");
            ChatServiceController.doHostAction("changeNickName", "", "", "", false);
        }
    }

    /**
     * Link for the 105201 countdown tip; a tap triggers the same host action as ErrorTipClick.
     */
    private static class ErrorTipClick2 extends ClickableSpan{
        @Override
        public void onClick(View widget) {
            Log.d(TAG, "ErrorTipClick2 onClick");
            ChatServiceController.doHostAction("changeNickName", "", "", "", false);
        }
    }
}
