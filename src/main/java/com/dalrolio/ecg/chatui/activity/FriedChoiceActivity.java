/*
 * Shows a searchable friend list in which the user picks friends, then returns the picks to the
 * caller as an activity result. A caller starts it through showActivityForResult and may pass ids.
 * initData reads those ids together with a type that selects the title, and the ids also seed the
 * adapter's map. The friend list is loaded from FriendManager off the main thread and handed to
 * updateRecyclerView, which places the passed ids' friends first. Text typed into the search view
 * goes to the adapter's filter. The confirm button returns the adapter's choice list under
 * EXTRA_RESULT with RESULT_OK.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.ecg.chatui.adapter.FriendAdapter;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.FriendManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendListView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.FriendItem;
import com.dalrolio.ecg.chatui.widget.CustomDividerItemDecoration;
import com.dalrolio.ecg.chatui.widget.SearchView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import skin.support.annotation.Skinable;

@Skinable
public class FriedChoiceActivity extends BaseActivity {

    private static final String TAG = "FriedChoiceActivity";

    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;

    private FriendAdapter mAdapter;
    private TextView mChoiceButton;

    /**
     * Key under which the chosen ids are returned; ChatMainActivity reads it in onActivityResult.
     */
    public static final String EXTRA_RESULT = "extra_result";
    private static final String EXTRA_TYPE = "extra_type";
    private static final String EXTRA_IDS = "extra_ids";
    /**
     * Type values that select the title: TYPE_CHOICE_MEMBER when ids were passed and
     * TYPE_CREATE_GROUP otherwise; a missing type extra reads as 0, which is TYPE_CHOICE_MEMBER.
     */
    private static final int TYPE_CHOICE_MEMBER = 0;
    private static final int TYPE_CREATE_GROUP = 1;
    private int mType;
    /**
     * Ids passed by the caller, null when none were given; they seed the adapter's map and decide
     * the list order.
     */
    private ArrayList<String> mIds;

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume resets the search view to an empty, unfocused and collapsed state.
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
        mSearchView.onActionViewCollapsed();
    }

    @Override
    protected void initData(Bundle bundle) {
        // A fresh start reads the Intent extras; a recreated screen reads the saved bundle.
        if (bundle == null) {
            mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
            mIds = getIntent().getStringArrayListExtra(EXTRA_IDS);
        } else {
            mType = bundle.getInt(EXTRA_TYPE, 0);
            mIds = bundle.getStringArrayList(EXTRA_IDS);
        }
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_friend_choice);
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();
        if (mType == TYPE_CHOICE_MEMBER) {
            setActionbar(LanguageManager.getLangKey("132509"));
        } else {
            setActionbar(LanguageManager.getLangKey("132510"));
        }
    }

    @Override
    protected void initView() {
        initSearchView();
        initRecyclerView();
        initButtonView();
    }

    @Override
    protected void initData() {
        Log.d(TAG, "initData");
        // The query runs on an io thread, and its single result is handled on the main thread,
        // where the views are updated; the subscription is added to mDisposable.
        FriendManager.getInstance().querySingleChoiceFriendList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new SingleObserver<IFriendListView>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IFriendListView friendListView) {
                        updateRecyclerView(friendListView);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load is only logged, leaving the list and the empty view as
                        // they were.
                        Log.e(TAG, "querySingleChoiceFriendList", e);
                    }
                });
    }

    private void initSearchView() {
        mSearchView = (SearchView) findViewById(R.id.ecg_chatui_friend_choice_search);
        mSearchView.setQueryHint(LanguageManager.getLangKey("140247"));
        mSearchView.setOnCloseListener(new android.support.v7.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the search view run its own close handling.
                return false;
            }
        });
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d(TAG, "onQueryTextSubmit query:" + query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(TAG, "onQueryTextChange newText:" + newText);
                // The query reaches the adapter's filter only when the adapter implements
                // Filterable; an empty query is passed as null, and returning true marks the
                // change as handled.
                if (mAdapter instanceof Filterable) {
                    Filter filter = ((Filterable) mAdapter).getFilter();
                    if (TextUtils.isEmpty(newText)) {
                        filter.filter(null);
                    } else {
                        filter.filter(newText);
                    }
                }
                return true;
            }
        });
    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.ecg_chatui_friend_choice_list);
        mEmptyView = (TextView) findViewById(R.id.ecg_chatuichat_friend_choice_empty);
        mEmptyView.setText(LanguageManager.getLangKey("670596"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the caller's ids as a map from each non-empty id to itself, so mIds
        // must already be loaded when this runs.
        mAdapter = new FriendAdapter(getIdsMap());
        mRecyclerView.setAdapter(mAdapter);
        // Change animations are turned off on the current animator and again on the
        // DefaultItemAnimator that replaces it below, so rows updated in place do not cross-fade.
        if (mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "onItemClick");
                // A tap passes the row's position to choiceItem only while the adapter is in
                // choice mode; otherwise it does nothing here.
                if (mAdapter.isChoiceMode()) {
                    mAdapter.choiceItem(position);
                }
            }
        });

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(itemAnimator);
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void initButtonView() {
        mChoiceButton = (TextView) findViewById(R.id.ecg_chatuichat_friend_choice_button);
        mChoiceButton.setText(LanguageManager.getLangKey("confirm"));
        mChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoiceResult();
            }
        });
    }

    private void onChoiceResult() {
        // The result carries whatever the adapter reports as chosen, and finish delivers it to the
        // caller's onActivityResult.
        ArrayList<String> ids = mAdapter.getChoiceList();
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_RESULT, ids);
        setResult(RESULT_OK, intent);
        finish();
    }

    // Puts the preselected friends first, then the rest of the list
    private void updateRecyclerView(IFriendListView view) {
        if (view == null) {
            return;
        }

        // Without caller ids the loaded list is shown in its own order.
        if (mIds == null || mIds.isEmpty()) {
            setNewData(view.getFriendList());
        } else {
            // The set drops empty and duplicate ids; ids left in it after the loop are those not
            // found in the loaded list. Example: with mIds [b, x] and a loaded list [a, b, c], b
            // goes first and x is looked up separately, giving [b, x, a, c].
            Set<String> set = new HashSet<>(mIds.size());
            for (String id : mIds) {
                if (!TextUtils.isEmpty(id)) {
                    set.add(id);
                }
            }
            List<IFriendView> newList = new ArrayList<>();
            List<IFriendView> remainList = new ArrayList<>();
            List<IFriendView> friendList = view.getFriendList();
            if (friendList != null && !friendList.isEmpty()) {
                for (IFriendView item : friendList) {
                    if (item == null) {
                        continue;
                    }
                    IFriend friend = item.getFriend();
                    // Rows with no friend or no friend id are left out of the reordered list.
                    if (friend == null || TextUtils.isEmpty(friend.getFriendId())) {
                        continue;
                    }
                    // remove returns true only the first time an id matches, so a friend listed
                    // twice is moved up once and any later copy stays with the rest.
                    if (set.remove(friend.getFriendId())) {
                        newList.add(item);
                    } else {
                        remainList.add(item);
                    }
                }
            }
            // Each id not in the loaded list is looked up in FriendManager and wrapped through
            // BaseFriend.wrap with true, so it still appears among the first rows.
            for (String id : set) {
                IFriend friend = FriendManager.getInstance().getFriend(id);
                newList.add(new FriendItem(BaseFriend.wrap((UserInfo) friend.getFriend(), true)));
            }
            newList.addAll(remainList);
            setNewData(newList);
        }
    }

    private void setNewData(List<IFriendView> data) {
        // A null or empty list shows the empty-state text, and the adapter always receives a
        // non-null list.
        if (data == null || data.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        mAdapter.setNewData(data == null ? new ArrayList<IFriendView>() : data);
    }

    private Map<String, String> getIdsMap() {
        // Maps each non-empty caller id to itself; with no ids the map stays empty.
        Map<String, String> map = new HashMap<>();
        if (mIds != null && !mIds.isEmpty()) {
            for (String id : mIds) {
                if (!TextUtils.isEmpty(id)) {
                    map.put(id, id);
                }
            }
        }
        return map;
    }

    // ----------------------- static method ----------------------- //
    public static void showActivityForResult(Activity activity, int request) {
        // Without ids the picker opens as TYPE_CREATE_GROUP.
        showActivityForResult(activity, request, null);
    }

    public static void showActivityForResult(Activity activity, int request, ArrayList<String> ids) {
        try {
            // Does nothing for a null or finishing activity, and any exception while starting is
            // logged instead of thrown.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Intent intent = new Intent(activity, FriedChoiceActivity.class);
            // An empty list is treated like null: no ids extra is added, and the type is
            // TYPE_CREATE_GROUP.
            if (ids == null || ids.isEmpty()) {
                intent.putExtra(EXTRA_TYPE, TYPE_CREATE_GROUP);
            } else {
                intent.putStringArrayListExtra(EXTRA_IDS, ids);
                intent.putExtra(EXTRA_TYPE, TYPE_CHOICE_MEMBER);
            }
            activity.startActivityForResult(intent, request);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } catch (Exception e) {
            Log.e(TAG, "showActivityForResult", e);
        }
    }
}
