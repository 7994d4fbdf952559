/*
 * Declares the conversation operations of the chat data layer, keyed by conversation id and an int
 * type. It covers entering and exiting a conversation and querying custom, regular, blocked and
 * mod conversation lists, single conversations and more messages. Most queries come in pairs: an
 * Observable form and a Single form that take the same arguments.
 */
package com.dalrolio.ecg.chatui.data.api;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IConversationList;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.Subject;

public interface ConversationApi extends BaseApi {
    void enterConversation(String conversationId, int type);

    void exitConversation(String conversationId, int type);

    Observable<IConversationList> queryCustomConversationList();

    Observable<IConversationList> queryConversationList();

    Observable<IConversationList> queryBlockConversationList();

    Observable<IConversationList> queryModConversationList();

    Observable<Boolean> queryMoreMessage(String conversationId, int type);

    Observable<IConversation> queryConversation(String conversationId, int type);


    Single<IConversationList> querySingleCustomConversationList();

    Single<IConversationList> querySingleConversationList();

    Single<IConversationList> querySingleBlockConversationList();

    Single<IConversationList> querySingleModConversationList();

    Single<Boolean> querySingleMoreMessage(String conversationId, int type);

    Single<IConversation> querySingleConversation(String conversationId, int type);

    /**
     * Two raw Subjects are exposed, named for chat and scroll.
     */
    Subject getChatSubject();

    Subject getScrollSubject();

    /**
     * These return only whether a battle or an alliance conversation exists, without returning the
     * conversation itself.
     */
    boolean hasBattleConversation();

    boolean hasAllianceConversation();
}
