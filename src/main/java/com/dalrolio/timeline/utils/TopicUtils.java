/*
 * Converts Firebase snapshots into topic-collect and timeline-item lists, and orders timeline
 * items by collect time. wrapCollectMap indexes collects by topic id. sortTopicCollects uses that
 * map so collected items come first, newest collect first; with no map, items are ordered newest
 * creation time first. canClick gates keyword clicks on the app version.
 */
package com.dalrolio.timeline.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.timeline.model.SpecialText;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.TopicCollect;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TopicUtils {

	private static final String TAG = "TopicUtils";

	/**
	 * The exception thrown for a missing snapshot is caught by the same try. So a null or absent
	 * snapshot, like any failure while wrapping, is logged and yields an empty list. Children are
	 * added exactly as TopicCollect.wrap returns them, with no null check.
	 */
	public static List<TopicCollect> wrapTopicCollects(DataSnapshot dataSnapshot) {
		try {
			if (dataSnapshot == null || !dataSnapshot.exists()) {
				throw new IllegalArgumentException("DataSnapshot is null or not exist!!!");
			}
			LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "dataSnapshot count:",  (int) dataSnapshot.getChildrenCount());
			List<TopicCollect> topicCollects = new ArrayList<TopicCollect>();
			for (DataSnapshot child : dataSnapshot.getChildren()) {
				TopicCollect collect = TopicCollect.wrap(child);
				topicCollects.add(collect);
			}
			return topicCollects;
		} catch (Exception e) {
			Log.e(TAG, "wrap error:", e);
		}
		return new ArrayList<TopicCollect>();
	}

	/**
	 * Same error handling as wrapTopicCollects, except that children which TimelineItem.wrap turns
	 * into null are skipped.
	 */
	public static List<TimelineItem> wrap(DataSnapshot dataSnapshot) {
		try {
			if(dataSnapshot == null || !dataSnapshot.exists()) {
				throw new IllegalArgumentException("DataSnapshot is null or not exist!!!");
			}
			LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "dataSnapshot count:",  (int) dataSnapshot.getChildrenCount());
			List<TimelineItem> itemList = new ArrayList<TimelineItem>();
			for (DataSnapshot child : dataSnapshot.getChildren()) {
				TimelineItem timelineItem = TimelineItem.wrap(child);
				if (timelineItem == null) {
					continue;
				}
				itemList.add(timelineItem);
			}
			return itemList;
		}catch (Exception e) {
			Log.e(TAG, "wrap error:", e);
		}
		return new ArrayList<TimelineItem>();
	}

	/**
	 * Clickable only when a minimum version is set and it is not greater than the app version. The
	 * versions are compared as dotted numbers, part by part; e.g. "1.10.0" against app "1.9.0" is
	 * not clickable. Any error, including in reading the app version, gives false.
	 */
	public static boolean canClick(SpecialText special) {
		if(special == null || TextUtils.isEmpty(special.getCanClickVersion())) {
			return false;
		}
		try {
			String version = ChatServiceController.getApplicationVersionName();
			String[] need = special.getCanClickVersion().split("\\."), have = version.split("\\.");
			// Missing parts count as 0, so a minimum of "2.0" against app "2.0.0" is clickable. A
			// non-numeric part throws, and the catch then gives false.
			for (int i = 0; i < Math.max(need.length, have.length); i++) {
				int diff = (i < need.length ? Integer.parseInt(need[i]) : 0) - (i < have.length ? Integer.parseInt(have[i]) : 0);
				if (diff != 0) {
					return diff < 0;
				}
			}
			return true;
		} catch (Exception e) {

		}
		return false;
	}

	public static HashMap<String, TopicCollect> wrapCollectMap(List<TopicCollect> collectList) {
		HashMap<String,TopicCollect> collectMap = new HashMap<String, TopicCollect>();
		if(collectList != null) {
			for(TopicCollect collect:collectList) {
				// For a duplicate topic id, the later collect replaces the earlier one.
				if(collect != null && !TextUtils.isEmpty(collect.getTopicId())) {
					collectMap.put(collect.getTopicId(), collect);
				}
			}
		}
		return collectMap;
	}

	public static void sortTopicCollects(List<TimelineItem> itemList,final HashMap<String, TopicCollect> collectMap) {
		Collections.sort(itemList, new Comparator<TimelineItem>() {
			@Override
			public int compare(TimelineItem lhs, TimelineItem rhs) {
				return TopicUtils.compare(collectMap, lhs, rhs);

			}
		});
	}

	/**
	 * The arguments to compareLong are swapped to sort in descending order. Items with no collect
	 * get -1, so they sort after collected items with non-negative times: collects A at 100 and B
	 * at 200, with C uncollected, give the order B, A, C.
	 */
	public static int compare(HashMap<String, TopicCollect> collectMap, TimelineItem lhs,
							  TimelineItem rhs) {
		if(collectMap == null || collectMap.isEmpty()) {
			return compareLong(rhs.getCreateTime(), lhs.getCreateTime());
		} else {
			long lhsTime = -1;
			if(collectMap.containsKey(lhs.getId())) {
				lhsTime = collectMap.get(lhs.getId()).getTime();
			}
			long rhsTime = -1;
			if(collectMap.containsKey(rhs.getId())) {
				rhsTime = collectMap.get(rhs.getId()).getTime();
			}
			return compareLong(rhsTime, lhsTime);

		}
	}
	/**
	 * Gives an explicit three-way result instead of subtracting, since a long difference cast to
	 * int could overflow and flip the sign.
	 */
	public static int compareLong(long lhs, long rhs)  {
		return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
	}

}
