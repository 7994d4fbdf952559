package com.mellaren.of.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellaren.of.share.ShareManager;

/** The Twitter kit composer's upload result broadcasts, handed to the pending Twitter share. */
public class TwitterShareReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ShareManager.getTwitterShare().notifyShareResult(context, intent);
    }
}
