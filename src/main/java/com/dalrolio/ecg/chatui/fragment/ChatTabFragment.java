/*
 * Hosts two child ChatFragments in one container, a country chat (type 1) and a battle chat (type
 * 8), and shows one at a time. The activity's battle state picks which one is shown. Visibility
 * hints, data queries and the BaseFragment hooks go to the current child only. Callbacks from
 * children reach ChatMainActivity only when they come from the current child. A sub-tab bar
 * appears only when a battle conversation exists, and tapping it switches the activity into battle
 * mode, swaps the child and refreshes the bar.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BattleItem;
import com.dalrolio.ecg.chatui.widget.TabSubLayout;

import java.util.List;

public class ChatTabFragment extends BaseFragment {
    private static final String TAG = "ChatTabFragment";
    private static final String COUNTRY = "country";
    private static final String BATTLE = "battle";
    private static final int TAB_COUNTRY = 0;
    private static final int TAB_BATTLE = 1;
    private static final String CURRENT_TAB = "current_tab";
    /**
     * Index 0 holds the country child and index 1 the battle child, matching TAB_COUNTRY and
     * TAB_BATTLE; null until onViewCreated.
     */
    private Fragment[] mFragments;
    /**
     * Saved on state save and read back in initFragment, but switchFragment sets it again from the
     * activity's battle state.
     */
    private int mCurrentTab;

    private TabSubLayout mTabSubView;

    public static ChatTabFragment newInstance(int conversationType) {
        // Leaves the conversation id null.
        return newInstance(null, conversationType);
    }

    public static ChatTabFragment newInstance(String conversationId, int conversationType) {
        ChatTabFragment fragment = new ChatTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("conversation_id", conversationId);
        bundle.putInt("conversation_type", conversationType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called so BaseFragment marks the view as created; its returned view is discarded in
        // favour of the inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ecg_chatui_fragment_chat_tab, container, false);
        mTabSubView = view.findViewById(R.id.ecg_chatui_tab_sub_layout);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Children must exist before the tab bar gets its click listener, because a click runs
        // switchFragment, which indexes mFragments.
        initFragment(savedInstanceState);
        updateTabView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_TAB, mCurrentTab);
    }

    @Override
    protected void onInitData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The length check keeps the index in range; only the current child gets the hint, and the
        // other keeps its previous one.
        if(mFragments != null && mFragments.length > mCurrentTab) {
            Fragment fragment = mFragments[mCurrentTab];
            if(fragment != null) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    @Override
    protected void onQueryData() {
        // Queries the current child directly; that child's own onFragmentShow, reached when
        // BaseFragment dispatches to children, can query again.
        if(mFragments != null && mFragments.length > mCurrentTab) {
            Fragment fragment = mFragments[mCurrentTab];
            if(fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onQueryData();
            }
        }
    }

    @Override
    public void hideExpandView(){
        super.hideExpandView();
        // Each hook below passes the call to the current child only.
        if(mFragments != null && mFragments.length > mCurrentTab) {
            Fragment fragment = mFragments[mCurrentTab];
            if(fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).hideExpandView();
            }
        }
    }

    @Override
    public void recordState() {
        super.recordState();
        if(mFragments != null && mFragments.length > mCurrentTab) {
            Fragment fragment = mFragments[mCurrentTab];
            if(fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).recordState();
            }
        }
    }

    @Override
    public void clearState() {
        super.clearState();
        if(mFragments != null && mFragments.length > mCurrentTab) {
            Fragment fragment = mFragments[mCurrentTab];
            if(fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).clearState();
            }
        }
    }

    @Override
    public void onChoice(boolean isShow) {
        if(mFragments != null && mFragments.length > mCurrentTab) {
            Fragment fragment = mFragments[mCurrentTab];
            if(fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onChoice(isShow);
            }
        }
    }

    @Override
    public boolean isSoftKeyBoardShow(){
        // Returns false when there is no current child or it is not a BaseFragment.
        if(mFragments != null && mFragments.length > mCurrentTab) {
            Fragment fragment = mFragments[mCurrentTab];
            if(fragment != null && fragment instanceof BaseFragment) {
                return ((BaseFragment) fragment).isSoftKeyBoardShow();
            }
        }
        return  false;
    }

    public void setTabTip(ChatFragment fragment, int level) {
        // Must run after onViewCreated, since mFragments is indexed without a null check; calls
        // from the hidden child are dropped so it cannot change shared activity UI.
        boolean isCurrent = fragment != null && fragment == mFragments[mCurrentTab];
        if (!isCurrent) {
            return;
        }
        FragmentActivity activity = getActivity();
        // The tip always goes to the activity's TAB_COUNTRY tab, whichever child is current.
        if(ChatMainActivity.checkActivity(activity)) {
            ((ChatMainActivity) activity).setTabTip(TAB_COUNTRY, level);
        }
    }

    public void showUnhandledRedPackageTip(ChatFragment fragment, boolean visibility, View.OnClickListener listener) {
        SDKLog.d(TAG, "showUnhandledRedPackageTip visibility:" + visibility);
        // Same current-child filter as setTabTip; the log line is written even for dropped calls.
        boolean isCurrent = fragment != null && fragment == mFragments[mCurrentTab];
        if (!isCurrent) {
            return;
        }
        FragmentActivity activity = getActivity();
        if(ChatMainActivity.checkActivity(activity)) {
            ((ChatMainActivity) activity).showUnhandledRedPackageTip(visibility, listener);
        }
    }

    public void setCreateGroupEnable(ChatFragment fragment, boolean isEnable) {
        SDKLog.d(TAG, "setCreateGroupEnable enable:" + isEnable);
        // Only the current child may enable or disable group creation in the activity.
        boolean isCurrent = fragment != null && fragment == mFragments[mCurrentTab];
        if (!isCurrent) {
            return;
        }
        FragmentActivity activity = getActivity();
        if(ChatMainActivity.checkActivity(activity)) {
            ((ChatMainActivity) activity).setCreateGroupEnable(isEnable);
        }
    }

    public void onGroupMemberChoice(ChatFragment fragment, List<String> users) {
        SDKLog.d(TAG, "onGroupMemberChoice");
        // Member choices from the hidden child are ignored.
        boolean isCurrent = fragment != null && fragment == mFragments[mCurrentTab];
        if (!isCurrent) {
            return;
        }
        FragmentActivity activity = getActivity();
        if(ChatMainActivity.checkActivity(activity)) {
            ((ChatMainActivity) activity).onGroupMemberChoice(users);
        }
    }

    private void updateTabView() {
        boolean hasBattleConversation = ConversationManager.getInstance().hasBattleConversation();
        // With no battle conversation the bar is hidden and gets no title or listener.
        mTabSubView.setVisibility(hasBattleConversation ? View.VISIBLE : View.GONE);
        if(!hasBattleConversation) {
            return;
        }
        String title;
        // Inside battle the title comes from language key "105300"; otherwise it comes from
        // BattleItem's battle title.
        if(isBattleEnter()) {
            title = LanguageManager.getLangByKey("105300");
        } else {
            title = BattleItem.getBattleTitle();
        }
        mTabSubView.setTitle(title);
        // A new listener replaces the previous one each time the bar is refreshed.
        mTabSubView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterBattle();
            }
        });
    }

    private void initFragment(Bundle outState) {
        SDKLog.d(TAG, "initFragment");
        Fragment fragmentCountry;
        Fragment fragmentBattle;
        // The parameter is the saved state from onViewCreated; when present, the FragmentManager
        // has already restored both children, so they are found by tag instead of being added
        // twice.
        if (outState == null) {
            // conversation types: 1 = country, 8 = battle
            fragmentCountry = ChatFragment.newInstance(1);
            fragmentBattle = ChatFragment.newInstance(8);
            // Both children go into the same container and both stay visible until switchFragment
            // hides one; that later transaction is committed after this one.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.ecg_chatui_chat_tab_container, fragmentCountry, COUNTRY)
                    .add(R.id.ecg_chatui_chat_tab_container, fragmentBattle, BATTLE)
                    .commit();
        } else {
            mCurrentTab = outState.getInt(CURRENT_TAB, 0);
            fragmentCountry = getChildFragmentManager().findFragmentByTag(COUNTRY);
            fragmentBattle = getChildFragmentManager().findFragmentByTag(BATTLE);
        }
        // Array order must match the TAB_ constants used for indexing.
        mFragments = new Fragment[]{fragmentCountry, fragmentBattle};
        switchFragment();
    }

    private boolean isBattleEnter() {
        // Returns false unless the activity passes ChatMainActivity's check, which selects the
        // country tab.
        FragmentActivity activity = getActivity();
        if(ChatMainActivity.checkActivity(activity)) {
            return ((ChatMainActivity) activity).isBattleEnter();
        }
        return false;
    }

    private void enterBattle() {
        // The activity is switched first so that switchFragment reads the new battle state, and
        // the bar is then refreshed with the matching title.
        switchActivity();
        switchFragment();
        updateTabView();
    }

    private void switchFragment() {
        SDKLog.d(TAG, "initFragment");
        boolean enterBattle = isBattleEnter();
        // Battle mode selects index 1 and otherwise 0; XOR with 1 gives the other index, 0 to 1
        // and 1 to 0.
        mCurrentTab = enterBattle ? TAB_BATTLE : TAB_COUNTRY;
        // hide the other tab and show the current one
        getChildFragmentManager().beginTransaction()
                .hide(mFragments[mCurrentTab ^ 1])
                .show(mFragments[mCurrentTab])
                .commit();
    }

    private void switchActivity() {
        FragmentActivity activity = getActivity();
        // Does nothing unless the activity passes ChatMainActivity's check.
        if(ChatMainActivity.checkActivity(activity)) {
            ((ChatMainActivity) activity).enterBattle();
        }
    }
}
