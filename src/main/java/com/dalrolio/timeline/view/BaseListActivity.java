package com.dalrolio.timeline.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;

/** A timeline screen showing one list: the subclass gives its adapter and loads its pages. */
public abstract class BaseListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(getListAdapter());
        setContentView(list);
        onRefresh();
    }

    public abstract void onMoreAsked(int start, int size, int totalCount);

    public abstract void onRefresh();

    protected abstract BaseRecycleViewAdapter getListAdapter();
}
