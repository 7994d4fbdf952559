/*
 * Fronts a ConversationApi held by a singleton and turns the model objects the API emits into
 * view-model objects for the UI. Each query forwards to the API and maps every emitted
 * IConversationList or IConversation through a wrapper, with separate wrappers for block, mod and
 * custom lists. The Single variants yield one result, while the Observable variants map each item
 * the API emits. Boolean queries, subjects and enterConversation pass straight through. setApi
 * must be called first, as ChatManager.init does; until then every API-backed method throws.
 */
package com.dalrolio.ecg.chatui.manager;

import com.dalrolio.ecg.chatui.data.api.ConversationApi;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IConversationList;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BaseConversationItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.ConversationListItem;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.subjects.Subject;

public class ConversationManager {
    /**
     * Null until setApi; checkApi guards each use, and a later setApi replaces it for all
     * following calls.
     */
    private ConversationApi mApi;

    private static class Instance {
        public final static ConversationManager instance = new ConversationManager();
    }

    public static ConversationManager getInstance() {
        return Instance.instance;
    }

    private ConversationManager() {

    }

    public void setApi(ConversationApi api) {
        mApi = api;
    }

    /**
     * The Subject is returned as the API gives it, with no mapping applied to what it emits.
     */
    public Subject getChatSubject() {
        checkApi();
        return mApi.getChatSubject();
    }

    public Subject getScrollSubject() {
        checkApi();
        return mApi.getScrollSubject();
    }

    public void enterConversation(String conversationId, int conversationType) {
        checkApi();
        mApi.enterConversation(conversationId, conversationType);
    }

    public boolean hasBattleConversation() {
        checkApi();
        return mApi.hasBattleConversation();
    }

    public boolean hasAllianceConversation() {
        checkApi();
        return mApi.hasAllianceConversation();
    }

    /**
     * The wrapper runs inside map, so it is applied when the caller subscribes and the list
     * arrives, not when this method returns.
     */
    public Single<IConversationListView> querySingleConversationList() {
        checkApi();
        return mApi.querySingleConversationList().map(new Function<IConversationList, IConversationListView>() {
            @Override
            public IConversationListView apply(IConversationList conversationList) {
                return ConversationListItem.wrap(conversationList);
            }
        });
    }
    /**
     * Each emission from the API's Observable is wrapped separately, so later list updates reach
     * subscribers as fresh view models.
     */
    public Observable<IConversationListView> queryConversationList() {
        checkApi();
        return mApi.queryConversationList().map(new Function<IConversationList, IConversationListView>() {
            @Override
            public IConversationListView apply(IConversationList conversationList) {
                return ConversationListItem.wrap(conversationList);
            }
        });
    }

    /**
     * Same flow as the plain list, but items are wrapped with wrapBlock.
     */
    public Single<IConversationListView> querySingleBlockConversationList() {
        checkApi();
        return mApi.querySingleBlockConversationList().map(new Function<IConversationList, IConversationListView>() {
            @Override
            public IConversationListView apply(IConversationList conversationList) {
                return ConversationListItem.wrapBlock(conversationList);
            }
        });
    }

    public Observable<IConversationListView> queryBlockConversationList() {
        checkApi();
        return mApi.queryBlockConversationList().map(new Function<IConversationList, IConversationListView>() {
            @Override
            public IConversationListView apply(IConversationList conversationList) {
                return ConversationListItem.wrapBlock(conversationList);
            }
        });
    }

    /**
     * Mod lists go through wrapMod instead of wrap.
     */
    public Single<IConversationListView> querySingleModConversationList() {
        checkApi();
        return mApi.querySingleModConversationList().map(new Function<IConversationList, IConversationListView>() {
            @Override
            public IConversationListView apply(IConversationList conversationList) {
                return ConversationListItem.wrapMod(conversationList);
            }
        });
    }

    public Observable<IConversationListView> queryModConversationList() {
        checkApi();
        return mApi.queryModConversationList().map(new Function<IConversationList, IConversationListView>() {
            @Override
            public IConversationListView apply(IConversationList conversationList) {
                return ConversationListItem.wrapMod(conversationList);
            }
        });
    }

    /**
     * Custom lists go through wrapCustom instead of wrap.
     */
    public Single<IConversationListView> querySingleCustomConversationList() {
        checkApi();
        return mApi.querySingleCustomConversationList().map(new Function<IConversationList, IConversationListView>() {
            @Override
            public IConversationListView apply(IConversationList conversationList) {
                return ConversationListItem.wrapCustom(conversationList);
            }
        });
    }

    public Observable<IConversationListView> queryCustomConversationList() {
        checkApi();
        return mApi.queryCustomConversationList().map(new Function<IConversationList, IConversationListView>() {
            @Override
            public IConversationListView apply(IConversationList conversationList) {
                return ConversationListItem.wrapCustom(conversationList);
            }
        });
    }


    /**
     * A single conversation is wrapped by BaseConversationItem.wrap rather than by a list wrapper.
     */
    public Single<IConversationView> querySingleConversation(String conversationId, int conversationType) {
        checkApi();
        return mApi.querySingleConversation(conversationId, conversationType).map(new Function<IConversation, IConversationView>() {
            @Override
            public IConversationView apply(IConversation conversation) {
                return BaseConversationItem.wrap(conversation);
            }
        });
    }

    public Observable<IConversationView> queryConversation(String conversationId, int conversationType) {
        checkApi();
        return mApi.queryConversation(conversationId, conversationType).map(new Function<IConversation, IConversationView>() {
            @Override
            public IConversationView apply(IConversation conversation) {
                return BaseConversationItem.wrap(conversation);
            }
        });
    }

    /**
     * The Boolean comes from the API unmapped.
     */
    public Single<Boolean> querySingleMoreMessage(String conversationId, int conversationType) {
        checkApi();
        return mApi.querySingleMoreMessage(conversationId, conversationType);
    }

    public Observable<Boolean> queryMoreMessage(String conversationId, int conversationType) {
        checkApi();
        return mApi.queryMoreMessage(conversationId, conversationType);
    }

    /**
     * Throws IllegalArgumentException when setApi has not been called, before any API method is
     * touched.
     */
    private void checkApi() {
        if(mApi == null) {
            throw new IllegalArgumentException("Api not init");
        }
    }

    public void sendMessage() {

    }
}
