/*
 * Decides whether a horn message may be sent, reporting through Listener.onResult(checkResult,
 * closeNow). checkHorn first requires a listener and no horn ban. It then branches on
 * GameAction.isHornEnough: a free horn, a coin price, or refusal. First-use flags from
 * ConfigManager decide whether a HornMessageDialog is shown before answering. The dialog buttons
 * are built by refuse or by inline listeners that report the same pairs.
 */
package com.dalrolio.ecg.chatui.helper;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.ecg.chatui.dialog.HornMessageDialog;
import com.dalrolio.ecg.chatui.lib.R;

public class HornMessageHelper {
    private static final String TAG = "HornMessageHelper";

    public interface Listener {
        /**
         * checkResult true lets the horn be sent. closeNow is false only on the free-horn paths,
         * both with and without the first-use confirmation.
         */
        void onResult(boolean checkResult, boolean closeNow);
    }

    /**
     * A result of 0 from isHornEnough takes the free path, with a confirmation on first use. A
     * positive value is the coin cost, e.g. 5 checks isCornEnough(5). A negative value (no horn,
     * no price) and an active horn ban refuse. Any other exception reports (true, true), but a
     * null listener gets no call. Every dialog's cancel, and the "not enough coins" tip, refuse.
     */
    public static void checkHorn(final Context context, final Listener listener) {
        try {
            // Checked first so a null listener goes to the generic catch, which skips the
            // callback.
            if (listener == null) {
                throw new NullPointerException("Listener is null!");
            }

            // checkSupport queries the ban time before the horn count is read, so a banned user
            // never reaches the price check.
            if (!checkSupport()) {
                throw new UnsupportedOperationException("UnSupport horn message!");
            }

            int own = GameAction.isHornEnough();
            if (own == 0) {
                boolean isFirstUse = isFirstUse();
                if (isFirstUse) {
                    showHornMessageConfirm(context, listener);
                } else {
                    listener.onResult(true, false);
                }
            } else if (own > 0) {
                final int corn = own;
                boolean isFirstUse = isFirstUseCorn();
                if (isFirstUse) {
                    showHornMessage(context, corn, listener);
                } else {
                    // Without the first-use dialog, coins are checked right away. If they fall
                    // short, the shortage tip is shown with a cancel button, and both its buttons
                    // refuse.
                    boolean isEnough = hasCorn(corn);
                    if (isEnough) {
                        listener.onResult(true, true);
                    } else {
                        showHornMessage(context, false, listener);
                    }
                }
            } else {
                listener.onResult(false, true);
            }

        } catch (UnsupportedOperationException e) {
            listener.onResult(false, true);
        } catch (Exception e) {
            Log.e(TAG, "checkHorn", e);
            if (listener != null) {
                listener.onResult(true, true);
            }
        }
    }

    /**
     * Confirming reports closeNow false; cancel refuses.
     */
    private static void showHornMessageConfirm(final Context context, final Listener listener) {
        String content = LanguageManager.getLangByKey("105332", LanguageManager.getLangByKey("104371"));
        showHornMessageDialog(context, content, true, false, 0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onResult(true, false);
                        }
                    }
                },
                refuse(listener)
        );
    }

    private static void showHornMessage(final Context context, final int corn, final Listener listener) {
        String content = LanguageManager.getLangByKey("105332", LanguageManager.getLangByKey("104371"));
        showHornMessageDialog(context, content, true, true, corn,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Coins are checked again when the user confirms, not when the dialog
                        // opened. A shortfall replaces the result with the shortage tip, this time
                        // without a cancel button.
                        boolean enough = GameAction.isCornEnough(corn);
                        if (enough) {
                            if (listener != null) {
                                listener.onResult(true, true);
                            }
                        } else {
                            showHornMessage(context, false, listener);
                        }
                    }
                },
                refuse(listener)
        );
    }

    private static void showHornMessage(final Context context, boolean showCancel, final Listener listener) {
        String content = LanguageManager.getLangByKey("104912");
        // Both buttons refuse, so this dialog only informs and never allows the send.
        showHornMessageDialog(context, content, showCancel, false, 0, refuse(listener), refuse(listener));
    }

    /** The horn is not sent. */
    private static View.OnClickListener refuse(final Listener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(false, true);
                }
            }
        };
    }

    private static void showHornMessageDialog(final Context context, final String content,
                                              final boolean showCancel, final boolean showCorn, final int corn,
                                              View.OnClickListener listener, View.OnClickListener cancelListener) {
        HornMessageDialog dialog = new HornMessageDialog(context, R.style.EcgFullScreenDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.showHornMessageDialog(
                content,
                showCancel,
                showCorn,
                corn,
                listener,
                cancelListener
        );
    }

    private static boolean checkSupport() {
        // Any non-zero ban time counts as unsupported.
        return (GameAction.getHornBanedTime() == 0);
    }

    private static boolean isFirstUse() {
        return ConfigManager.isFirstUserHorn;
    }

    private static boolean isFirstUseCorn() {
        return ConfigManager.isFirstUserCornForHorn;
    }

    private static boolean hasCorn(int corn) {
        return GameAction.isCornEnough(corn);
    }

}
