/*
 * Collects the chat messages from the first visible row onward that still need automatic
 * translation, and passes them with the channel's type and id to TranslateHelper. translate gets
 * the channel id from the conversation view and checks that the wrapped channel type supports
 * auto-translation. Only then does it build the list from the RecyclerView position and the
 * adapter. An exception in either step is logged, not thrown.
 */
package com.dalrolio.ecg.chatui.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.translate.TranslateHelper;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

import java.util.ArrayList;
import java.util.List;

public class AutoTranslateHelper {
    private static final String TAG="AutoTranslateHelper";

    public static void translate(int channelType, IConversationView iConversationView, RecyclerView recyclerView, ChatAdapter chatAdapter){

        try {
            // The raw channel type is wrapped before the support check and passed on in wrapped
            // form.
            final int type = WrapUtils.wrapChannelType(channelType);
            String channelID = getChannelId(iConversationView);
            if(TranslateHelper.isSupportAutoTranslate(type)){
                TranslateHelper.autoTranslate(type,channelID,getAutoTranslateList(recyclerView,chatAdapter));
            }else{
                SDKLog.d(TAG,"translate is not support multi");
            }
        }catch (Exception e){
            SDKLog.e(TAG,"translate err:",e);
        }


    }

    private static String getChannelId(IConversationView iConversationView) {
        // The id is empty when the view, its conversation, or a ChatChannel conversation is
        // missing.
        if(iConversationView==null||iConversationView.getConversation()==null){
            return "";
        }
        IConversation iConversation=iConversationView.getConversation();
        if( !(iConversation.getConversation() instanceof ChatChannel)){
            return "";
        }
        ChatChannel chatChannel=(ChatChannel) iConversation.getConversation();
        if(chatChannel==null)
            return "";
        return   chatChannel.channelID;
    }

    private static List<MsgItem> getAutoTranslateList(RecyclerView recyclerView, ChatAdapter chatAdapter){
        // The cap on messages per request also sets the list's initial capacity.
        int maxCount= TranslateHelper.getMaxChatTranslateCount();
        List list=new ArrayList<>(maxCount);
        try {
            if(!(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
                return list;

            LinearLayoutManager linearLayoutManager=(LinearLayoutManager)recyclerView.getLayoutManager();
            int firstVisibleItemPosition=linearLayoutManager.findFirstVisibleItemPosition();
            int allItemCount=chatAdapter.getItemCount();
            int index=0;
            // Collect visible, not yet translated messages starting from the first visible item
            for(int i = firstVisibleItemPosition; i < allItemCount; i++){
                IMessageView iMessageView = chatAdapter.getItem(i);
                if(iMessageView==null || !(iMessageView.getMessage() instanceof IMessage))
                    continue;

                IMessage iMessage=iMessageView.getMessage();
                if(!iMessage.isAutoTranslateEnable() || iMessage.hasTranslated())
                    continue;
                if(index>=maxCount)
                    break;
                list.add(iMessage.getMessage());
                index++;
            }

        }catch (Exception e){
            SDKLog.e(TAG,"getAutoTranslateList err:",e);
        }

        return list;
    }

}
