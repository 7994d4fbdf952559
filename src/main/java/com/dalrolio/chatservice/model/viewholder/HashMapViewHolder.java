/*
 * Caches views found under a root by id in a map, so each id is searched in the view tree once and
 * later calls reuse the stored view.
 */
package com.dalrolio.chatservice.model.viewholder;

import android.annotation.SuppressLint;
import android.view.View;

import java.util.HashMap;

/**
 * findViewById节约策略
 */
public class HashMapViewHolder extends MessageViewHolder{

	public HashMap<Integer, View> viewHolderHashMap = null;
	
	@SuppressLint("UseSparseArrays")
	public HashMapViewHolder() {
		viewHolderHashMap = new HashMap<>();
	}
	
	@Override
	public View findViewById(View root, int id) {
		if (null == viewHolderHashMap) {
			return null;
		}
		
		View view = viewHolderHashMap.get(id);
		
		// A miss stores whatever the root returns, including null, and a stored null reads back as
		// a miss, so that id is searched again next time.
		if (view == null) {
			view = root.findViewById(id);
			viewHolderHashMap.put(id, view);
		}
		
		return view;
	}

}
