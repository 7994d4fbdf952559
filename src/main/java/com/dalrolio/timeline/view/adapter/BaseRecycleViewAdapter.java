package com.dalrolio.timeline.view.adapter;

import android.support.v7.widget.RecyclerView;

/** The base of the timeline's list adapters. */
public abstract class BaseRecycleViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
