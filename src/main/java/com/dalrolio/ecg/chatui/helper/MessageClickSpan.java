/*
 * A clickable span for a link inside message text carries an argument string and a message post
 * type, and routes the click by that type. Single-chat and gold-coin types go straight to
 * GameAction, types of 25 and above are parsed as pipe-separated fields, and the rest as
 * comma-separated fields. Parsing errors, such as a non-numeric coordinate, are caught and logged
 * in onURLClick.
 */
package com.dalrolio.ecg.chatui.helper;

import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.util.LogUtil;

import org.apache.commons.lang.StringUtils;

public class MessageClickSpan extends ClickableSpan {

    private static final String TAG = "MessageClickSpan";
    private String mUrl;
    /**
     * Stays 0 when the one-argument constructor is used.
     */
    private int mPost = 0;

    public MessageClickSpan(String url) {
        this.mUrl = url;
    }

    public MessageClickSpan(String url, int post) {
        this.mUrl = url;
        this.mPost = post;
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick");
        onURLClick(view, mUrl, mPost);
    }

    private void onURLClick(View view, String url, int post) {
        try {
            if (MsgItem.isSingleChatCommon(post)) {
                GameAction.onSingleChatCommon(url, post);
            } else if (MsgItem.isGoldCoinFountain(post)) {
                GameAction.onGoldCoinFountain(url, post);
            } else if (post >= 25) {
                onCoordinateClick(view, url, post);
            } else {
                onOtherClick(view, url, post);
            }
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }

    private void onCoordinateClick(View view, String url, int post) {
        // split drops trailing empty fields, so "showGameLink|" gives one field and opens the
        // popup with an empty argument, while "showGameLink|abc" gives two and passes "abc"; with
        // more fields nothing happens.
        String[] args = url.split("\\|");
        if(args[0].equals("showGameLink")) {
            if(args.length == 1) {
                GameAction.showGamePopupView(post, "");
            } else if(args.length == 2 && StringUtils.isNotEmpty(args[1])) {
                GameAction.showGamePopupView(post, args[1]);
            }
        } else {
            // Any other first field is read as an x|y pair, e.g. "100|200" moves to that
            // coordinate and "100|1300" shows the invalid-coordinate toast.
            if(isCoordinateValid(args[0]) && isCoordinateValid(args[1])) {
                GameAction.gotoCoordinate(args[0], args[1]);
            } else {
                Toast.makeText(view.getContext(), "coordinate (" + args[0] + "," + args[1] + ") is invalid!", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onOtherClick(View view, String url, int post) {
        // Same scheme with commas: "ShowEquip,id" shows that equipment and "x,y" goes to the
        // coordinate.
        String[] args = url.split(",");
        if(args[0].equals("ShowEquip")) {
            if(args.length == 2 && StringUtils.isNotEmpty(args[1])) {
                GameAction.showEquipment(args[1]);
            }
        } else {
            if(isCoordinateValid(args[0]) && isCoordinateValid(args[1])) {
                GameAction.gotoCoordinate(args[0], args[1]);
            } else {
                Toast.makeText(view.getContext(), "coordinate (" + args[0] + "," + args[1] + ") is invalid!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Accepts integers from 0 to 1200 inclusive; a non-numeric string makes parseInt throw, which
     * reaches the catch in onURLClick.
     */
    private boolean isCoordinateValid(String coordinate) {
        boolean result = true;
        if(Integer.parseInt(coordinate) < 0 || Integer.parseInt(coordinate) > 1200) {
            result = false;
        }
        return result;
    }
}
