/*
 * Hosts the three-tab chat screen: a ViewPager backed by ChatMainAdapter, a ChatTabLayout kept in
 * step with it, a title bar whose buttons go to back, add, close and choice handlers, and a
 * red-package tip. The selected tab and a battle flag arrive as Intent extras from the static
 * showActivity helpers. They survive recreation through the saved-state bundle and are read by
 * initData before the views are built. While resumed, the screen subscribes to GroupManager's
 * group subject and opens a ChatActivity when a group_create event for the current creator
 * arrives. The add button starts FriedChoiceActivity for a result, and that result feeds group
 * creation.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.maskword.MaskWordManager;
import com.dalrolio.chatservice.translate.TranslateHelper;
import com.dalrolio.ecg.chatui.adapter.ChatMainAdapter;
import com.dalrolio.ecg.chatui.developer.DeveloperClick;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatListUIManager;
import com.dalrolio.ecg.chatui.manager.GroupManager;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BattleItem;
import com.dalrolio.ecg.chatui.widget.Actionbar;
import com.dalrolio.ecg.chatui.widget.ChatTabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import skin.support.annotation.Skinable;

@Skinable
public class ChatMainActivity extends BaseFragmentActivity {

    private static final String TAG = "ChatMainActivity";
    /**
     * Intent and saved-state key for the selected tab index, which holds one of the TAB_ constants
     * and defaults to TAB_COUNTRY when absent.
     */
    private static final String CURRENT_TAG = "current_tab";
    /**
     * Key for the battle flag, which decides whether the first tab shows the battle title instead
     * of the country title.
     */
    private static final String BATTLE_ARGS = "battle_args";
    /**
     * Request code that onActivityResult matches to recognise the member picker's result.
     */
    private static final int REQUEST_CODE_CHOICE_MEMBER = 10000;
    /**
     * Holds the group-subject subscription, which is recreated on each onResume and disposed on
     * each onPause, so group events are handled only while this screen is in the foreground.
     */
    protected CompositeDisposable mDisposable;

    /**
     * Tab indices in pager order; they must match the order of the titles from getTitles, and
     * TAB_COUNT sizes the adapter.
     */
    public static final int TAB_COUNTRY = 0;
    public static final int TAB_ALLIANCE = 1;
    public static final int TAB_CUSTOM = 2;
    public static final int TAB_COUNT = 3;

    private ViewPager mViewPager;
    private ChatTabLayout mTabLayout;
    private View mRedPackageContainer;
    private ImageView mRedPackageTipView;
    private Actionbar mActionbar;

    private ChatMainAdapter mAdapter;
    /**
     * Index of the page shown; onPageSelected updates it, so onSaveInstanceState stores the page
     * the user last chose rather than the one first opened.
     */
    private int mCurrentTab;
    /**
     * Battle mode as read from the Intent or saved state; enterBattle can flip it later.
     */
    private boolean mBattle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_activity_chat_main);
        // initData must run before initView, because initView selects mCurrentTab and getTitles
        // reads mBattle.
        initData(savedInstanceState);
        initActionbarView();
        initView();
        MaskWordManager.showDialog(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Writes the same keys initData reads back, so a recreated screen reopens on the same tab
        // and in the same battle mode.
        savedInstanceState.putInt(CURRENT_TAG, mCurrentTab);
        savedInstanceState.putBoolean(BATTLE_ARGS, mBattle);
    }

    @Override
    protected void onResume() {
        SDKLog.d(TAG, "onResume");
        super.onResume();
        // Sets TranslateHelper's in-chat flag on resume; onPause clears it, so the flag follows
        // this screen's foreground state.
        TranslateHelper.setInChat(true);
        initDisposable();
    }

    @Override
    protected void onPause() {
        SDKLog.d(TAG, "onPause");
        super.onPause();
        TranslateHelper.setInChat(false);
        clearDisposable();
    }

    @Override
    public void onBackPressed() {
        // A back press takes the same path as the title bar's back button, so the chat list state
        // is cleared first.
        onBack();
    }

    @Override
    public void finish() {
        SDKLog.d(TAG, "finish");
        super.finish();
    }

    @Override
    protected void onBack() {
        // Clears ChatListUIManager before the base class handles leaving; onClose does the same
        // before closing.
        ChatListUIManager.getInstance().clearAll();
        super.onBack();
    }

    @Override
    protected void onClose() {
        ChatListUIManager.getInstance().clearAll();
        super.onClose();
    }

    @Override
    protected void onChoice(boolean manualChoiceChecked) {
        super.onChoice(manualChoiceChecked);
        SDKLog.d(TAG, "onChoice:" + manualChoiceChecked);
        // Ignores a choice toggle that arrives before initView has created the adapter and pager;
        // otherwise the toggle goes to the page shown now.
        if (mAdapter != null && mViewPager != null) {
            mAdapter.onChoice(mViewPager.getCurrentItem(), manualChoiceChecked);
        }
    }

    // Tip mode from chat settings: 1 = red point, 2 = number, otherwise none
    public void setTabTip(int tabType, int message) {
        SDKLog.d(TAG, "setTabTip tab:" + tabType + ", count:" + message);
        // Caps the label text: a count of 5 gives "5" and 150 gives "99+", while the raw count
        // still decides visibility through message > 0.
        String msg = message > 99 ? "99+" : message + "";
        // Only the country and alliance tabs have tips; any other tab value changes nothing.
        if (tabType == TAB_COUNTRY) {
            // A missing chat setting counts as mode 0, which hides the indicator.
            int countryTabTip = ConfigManager.getInstance().getChatSetting() == null ? 0 : ConfigManager.getInstance().getChatSetting().getCountryTabTip();
            if (countryTabTip == 1) {
                mTabLayout.setIndicate(tabType, message > 0);
            } else if (countryTabTip == 2) {
                mTabLayout.setIndicate(tabType, msg, message > 0);
            } else {
                mTabLayout.setIndicate(tabType, false);
            }
        } else if (tabType == TAB_ALLIANCE) {
            int allianceTabTip = ConfigManager.getInstance().getChatSetting() == null ? 0 : ConfigManager.getInstance().getChatSetting().getAllianceTabTip();
            if (allianceTabTip == 1) {
                mTabLayout.setIndicate(tabType, message > 0);
            } else if (allianceTabTip == 2) {
                mTabLayout.setIndicate(tabType, msg, message > 0);
            } else {
                mTabLayout.setIndicate(tabType, false);
            }
        }
    }

    public boolean isSoftKeyBoardShow() {
        if (mAdapter != null) {
            return mAdapter.isSoftKeyBoardShow(mViewPager.getCurrentItem());
        }
        return false;
    }

    private void initDisposable() {
        // Disposes any earlier subscription first, so repeated resumes never leave two subscribers
        // on the group subject.
        clearDisposable();
        mDisposable = new CompositeDisposable();
        // Events are delivered on the main thread because onHandleGroupAction may start an
        // activity.
        mDisposable.add(GroupManager.getInstance().getGroupSubject().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> args) {
                onHandleGroupAction(args);
            }
        }));
    }

    private void clearDisposable() {
        // The disposed composite stays in the field; initDisposable replaces it with a new one,
        // since RxJava disposes anything added to an already disposed composite.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    protected void initData(Bundle savedInstanceState) {
        // A fresh launch takes the tab and battle mode from the Intent extras; a recreated screen
        // takes them from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            mCurrentTab = getIntent().getIntExtra(CURRENT_TAG, TAB_COUNTRY);
            mBattle = getIntent().getBooleanExtra(BATTLE_ARGS, false);
        } else {
            mCurrentTab = savedInstanceState.getInt(CURRENT_TAG, TAB_COUNTRY);
            mBattle = savedInstanceState.getBoolean(BATTLE_ARGS, false);
        }
    }

    public boolean isBattleEnter() {
        return mBattle;
    }

    private void initActionbarView() {
        mActionbar = (Actionbar) findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setTitle(LanguageManager.getLangKey("164322"));
        mActionbar.setAddEnable(true);
        mActionbar.setOnDeveloperClick(new DeveloperClick());
        // One listener serves the whole bar and dispatches on the id of the view it receives; ids
        // not listed here are ignored.
        mActionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ecg_chatui_actionbar_back) {
                    onBack();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_add) {
                    onAdd();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
                    onClose();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_choice) {
                    // The choice handler gets the bar's checked state at the moment of the click.
                    onChoice(mActionbar.isChoiceChecked());
                }
            }
        });
    }

    private void initView() {
        mTabLayout = (ChatTabLayout) findViewById(R.id.ecg_chatui_chat_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.ecg_chatui_chat_view_pager);
        // The adapter is built for TAB_COUNT pages, matching the three titles from getTitles.
        mAdapter = new ChatMainAdapter(getSupportFragmentManager(), TAB_COUNT);
        mViewPager.setAdapter(mAdapter);

        // Pager swipes drive the tab strip through TabLayoutOnPageChangeListener, and the tab
        // listener below drives the pager, keeping the two in step in both directions.
        ViewPager.OnPageChangeListener pageChange = new TabLayout.TabLayoutOnPageChangeListener(mTabLayout);
        mViewPager.addOnPageChangeListener(pageChange);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SDKLog.d(TAG, "onPageSelected position:" + position);
                mCurrentTab = position;
                // Lets the adapter react to the newly shown page.
                mAdapter.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        updateTabTitle();
        // getTabCount is read after updateTabTitle has set the titles; with that many pages kept
        // on each side, every page stays created while the user switches tabs.
        mViewPager.setOffscreenPageLimit(mTabLayout.getTabCount());
        // Both the pager and the tab strip are pointed at mCurrentTab, which came from the Intent
        // or the saved state.
        mViewPager.setCurrentItem(mCurrentTab);
        TabLayout.Tab tab = mTabLayout.getTabAt(mCurrentTab);
        mTabLayout.setTabSelect(tab, true);
        initRedPackageView();
    }

    private void initRedPackageView() {
        mRedPackageContainer = findViewById(R.id.ecg_chatui_chat_new_red_packag_container);
        mRedPackageTipView = (ImageView) findViewById(R.id.ecg_chatui_chat_new_red_package);
    }

    private void updateTabTitle() {
        mTabLayout.setTitle(getTitles());
    }

    private String[] getTitles() {
        // In battle mode the first title comes from BattleItem instead of the country key;
        // enterBattle flips the mode and rebuilds the titles through this method.
        String country = mBattle ? BattleItem.getBattleTitle() : LanguageManager.getLangKey("105300");
        return new String[]{country, LanguageManager.getLangKey("115000"), LanguageManager.getLangKey("176018")};
    }

    public void showUnhandledRedPackageTip(boolean flag, View.OnClickListener onClickListener) {
        SDKLog.d(TAG, "showUnhandledRedPackageTip visibility:" + flag);
        // Exceptions here, including those from calling before initView has found the views, are
        // logged and not thrown.
        try {
            mRedPackageContainer.setVisibility(flag ? View.VISIBLE : View.GONE);
            mRedPackageContainer.setOnClickListener(onClickListener);
            // The tip image animates only when its drawable is an AnimationDrawable; the animation
            // is started when the tip is shown and stopped when it is hidden.
            Drawable drawable = mRedPackageTipView.getDrawable();
            if (flag) {
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            } else {
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "showUnhandledRedPackageTip err:", e);
        }
    }

    public void setCreateGroupEnable(boolean enable) {
        // Ignored before initActionbarView has set mActionbar.
        if (mActionbar != null) {
            mActionbar.setChoiceEnable(enable);
        }
    }

    public void onGroupMemberChoice(List<String> ids) {
        // Creates a group from the given ids with type argument 3, unlike onMemberChoiceResult,
        // which passes 1; any failure, including a null list, is logged rather than thrown.
        try {
            SDKLog.d(TAG, "onGroupMemberChoice members:" + ids.size());
            GroupManager.getInstance().createGroup(ids, 3);
        } catch (Exception e) {
            SDKLog.e(TAG, "onGroupMemberChoice err:", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the picker started by startGroupMemberChoice is handled; a
        // cancelled picker creates no group.
        if (requestCode == REQUEST_CODE_CHOICE_MEMBER && resultCode == RESULT_OK) {
            // The picker returns the chosen friend ids under FriedChoiceActivity.EXTRA_RESULT.
            List<String> result = data.getStringArrayListExtra(FriedChoiceActivity.EXTRA_RESULT);
            onMemberChoiceResult(result);
        }
    }

    public void startGroupMemberChoice() {
        // Uses the overload without preselected ids, so the picker opens as its create-group type.
        FriedChoiceActivity.showActivityForResult(this, REQUEST_CODE_CHOICE_MEMBER);
    }

    private void onMemberChoiceResult(List<String> ids) {
        SDKLog.d(TAG, "onMemberChoiceResult members:" + ids.size());
        // The chat for the new group is not opened here; onHandleGroupAction opens it when a
        // group_create event arrives on the subscription.
        GroupManager.getInstance().createGroup(ids, 1);
    }

    private void onHandleGroupAction(Map<String, String> action) {
        // Null or empty events are ignored, and so are events without a group id, events other
        // than group_create and groups whose creator is not current, so a chat opens only for the
        // current creator's new group.
        if (action == null || action.isEmpty()) {
            return;
        }
        try {
            String groupId = action.get("group_arg_id");
            String actionName = action.get("action_name");
            if (TextUtils.isEmpty(groupId) || !"group_create".equals(actionName)) {
                return;
            }
            String creator = action.get("group_arg_creator");
            if (!GroupManager.getInstance().isCurrentCreator(creator)) {
                return;
            }
            SDKLog.d(TAG, "onHandleGroupAction groupId:" + groupId + ", action:" + actionName + ", creator:" + creator);
            // group_arg_type must hold a decimal integer; a missing or malformed value throws
            // NumberFormatException, and the catch below logs it without opening the chat.
            ChatActivity.showActivity(this, groupId, Integer.parseInt(action.get("group_arg_type")));
        } catch (Exception e) {
            SDKLog.e(TAG, "onHandleGroupAction", e);
        }
    }

    private void onAdd() {
        startGroupMemberChoice();
    }

    public void enterBattle() {
        // Toggles battle mode rather than setting it, so two calls restore the original titles.
        mBattle = !mBattle;
        updateTabTitle();
    }

    // ----------------------- static method ----------------------- //
    public static boolean checkActivity(Activity activity) {
        // True only for a ChatMainActivity that is not finishing; a null or finishing activity
        // gives false.
        if (activity != null && !activity.isFinishing()) {
            return activity instanceof ChatMainActivity;
        }
        return false;
    }

    // Conversation type 8 is the battle chat room
    public static void showActivity(Context context, int conversationType) {
        SDKLog.d(TAG, "showActivity conversationType:" + conversationType);
        // Example: type 2 opens the alliance tab without battle mode, and type 8 opens the country
        // tab, as getTab maps it, with battle mode on.
        showActivity(context, getTab(conversationType), conversationType == 8);
    }

    public static void showActivity(Context context, int tab, boolean isBattleChat) {
        try {
            SDKLog.d(TAG, "showActivity chatTab:" + tab + ", battle:" + isBattleChat);
            // The screen is started only from an Activity context, which is needed here for
            // overridePendingTransition; for any other context the call is only logged.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, ChatMainActivity.class);
                // These extras carry the tab and battle mode that initData reads when the screen
                // is created.
                intent.putExtra(CURRENT_TAG, tab);
                intent.putExtra(BATTLE_ARGS, isBattleChat);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                SDKLog.d(TAG, "showActivity not support.");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "showActivity", e);
        }
    }

    // Maps a conversation type to its tab: 2 = alliance, 999 = custom, else country
    private static int getTab(int conversationType) {
        if (conversationType == 2) {
            return TAB_ALLIANCE;
        } else if (conversationType == 999) {
            return TAB_CUSTOM;
        } else {
            return TAB_COUNTRY;
        }
    }
}
