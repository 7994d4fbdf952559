/*
 * Logs red-packet events as info lines under one shared tag, one static method per event, each
 * building a single line from the event label and its arguments. Methods given a pay item print
 * null for its id when the item is missing rather than throwing.
 */
package com.dalrolio.chatservice.dot;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.model.RedPackagePayItem;

/** Red-packet analytics points, logged under the tag "RedPackageDot" (sent on by DotLog when config names it). */
public class RedPackageDot {
    /**
     * Every method below logs under this tag, so renaming it changes the tag for the whole set of
     * points.
     */
    private static final String TAG = "RedPackageDot";

    public static void userCanBuyRedEnvelopeNum(int count) {
        SDKLog.i(TAG, "userCanBuyRedEnvelopeNum:" + count);
    }

    public static void redEnvelopeBuyListIsNull(String result) {
        SDKLog.i(TAG, "redEnvelopeBuyListIsNull:" + result);
    }

    /**
     * For example, an item with id 5, type 1, size 3 and message "hi" logs "buyRedPackage id:5,
     * type:1, size:3, message:hi".
     */
    public static void bugRedPackage(RedPackagePayItem item, int type, int size, String message) {
        SDKLog.i(TAG, "buyRedPackage id:" + (item == null ? null : item.getId()) + ", type:" + type + ", size:" + size + ", message:" + message);
    }

    public static void buyRedEnvelopeItemIdIsNull() {
        SDKLog.i(TAG, "buyRedEnvelopeItemIdIsNull");
    }

    public static void bugRedPackageResult(String result) {
        SDKLog.i(TAG, "buyRedPackageResult:" + result);
    }

    public static void buyRedEnvelopeResultIsNull(String result) {
        SDKLog.i(TAG, "buyRedEnvelopeResultIsNull:" + result);
    }

    public static void clickRedEnvelopeGift() {
        SDKLog.i(TAG, "clickRedEnvelopeGift");
    }

    public static void selectRedEnvelopeGift(RedPackagePayItem item) {
        SDKLog.i(TAG, "selectRedEnvelopeGift id:" + (item == null ? null : item.getId()));
    }

    /**
     * The flag is printed as true or false.
     */
    public static void sendRedEnvelopeSwitch(boolean enable) {
        SDKLog.i(TAG, "sendRedEnvelopeSwitch:" + enable);
    }
}
