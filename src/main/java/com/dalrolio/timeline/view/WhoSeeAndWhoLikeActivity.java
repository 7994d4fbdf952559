/*
 * A list screen built on BaseListActivity. The lifecycle overrides here only delegate to the
 * superclass, and the paging and refresh callbacks do nothing.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;

/**
 * 谁赞过/谁阅读过
 */
public class WhoSeeAndWhoLikeActivity extends BaseListActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static void showActivity(Context context) {
        context.startActivity(new Intent(context, FansListActivity.class));
    }

    @Override
    public void onMoreAsked(int start, int size, int totalCount) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected BaseRecycleViewAdapter getListAdapter() {
        // Returns null, so any adapter the base class shows comes from elsewhere.
        return null;
    }


}
