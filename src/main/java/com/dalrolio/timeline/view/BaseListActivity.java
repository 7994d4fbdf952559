package com.dalrolio.timeline.view;

import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;

/** A timeline screen showing one list: the subclass gives its adapter and loads its pages. */
public abstract class BaseListActivity extends BaseActivity {
    public abstract void onMoreAsked(int start, int size, int totalCount);

    public abstract void onRefresh();

    protected abstract BaseRecycleViewAdapter getListAdapter();
}
