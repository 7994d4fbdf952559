/*
 * Wires the chat UI layer to its data APIs once at startup and then turns those APIs on and off as
 * a group. init stores the application context, gives the conversation, friend and group managers
 * their API implementations, and keeps those three in a list. It then registers the red-package
 * listener and handler and initializes skins. initApi and destroyApi call init or destroy on each
 * listed API in registration order.
 */
package com.dalrolio.ecg.chatui.manager;

import android.content.Context;

import com.dalrolio.chatservice.chatui.handler.HandlerManager;
import com.dalrolio.chatservice.chatui.listener.RedPackageWrapper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.ecg.chatui.data.api.BaseApi;
import com.dalrolio.ecg.chatui.data.api.impl.ConversationApiImpl;
import com.dalrolio.ecg.chatui.data.api.impl.FriendApiImpl;
import com.dalrolio.ecg.chatui.data.api.impl.GroupApiImpl;
import com.dalrolio.ecg.chatui.handler.RedPackageHandlerImpl;
import com.dalrolio.ecg.chatui.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class ChatManager {
    private static final String TAG = "ChatManager";
    private static Context sContext;
    /**
     * Filled by init in conversation, friend, group order; initApi and destroyApi walk every entry
     * it holds.
     */
    private static List<BaseApi> sApis = new ArrayList<>();
    public static Context getContext() {
        return sContext;
    }

    public static void init(Context context) {
        SDKLog.d(TAG, "init");
        // The application context is stored rather than the caller's, so the static field does not
        // keep an activity alive.
        ChatManager.sContext = context.getApplicationContext();

        ConversationApiImpl conversationApiImpl = new ConversationApiImpl();
        ConversationManager.getInstance().setApi(conversationApiImpl);

        FriendApiImpl friendApiImpl = new FriendApiImpl();
        FriendManager.getInstance().setApi(friendApiImpl);

        GroupApiImpl groupApiImpl = new GroupApiImpl();
        GroupManager.getInstance().setApi(groupApiImpl);

        sApis.add(conversationApiImpl);
        sApis.add(friendApiImpl);
        sApis.add(groupApiImpl);

        initRedPackageProxy();
        SkinManager.init(getContext());
        SDKLog.d(TAG, "init finish");
    }

    private static void initRedPackageProxy() {
        RedPackageWrapper.getInstance().registerListener(RedPackageProxyManager.getInstance());
        HandlerManager.getInstance().setRedPackageHandler(new RedPackageHandlerImpl());
    }

    public static void initApi() {
        SDKLog.d(TAG, "initApi");
        // Does nothing if init has not run yet, because the list is still empty.
        for(BaseApi api : sApis) {
            api.init();
        }
    }

    public static void destroyApi() {
        SDKLog.d(TAG, "destroyApi");
        for(BaseApi api : sApis) {
            api.destroy();
        }
    }

    public static String getAppId() {
        return WebSocketManager.getAppId();
    }

    public static String getUid() {
        return UserManager.getInstance().getCurrentUserId();
    }
}
