/*
 * Backs a list of discussion topics with the caller's own list, which it edits in place.
 * Single-topic calls prepend, replace or remove one entry and refresh the list. The batch
 * updateData merges a page of topics and then sorts the whole list newest first. Every row is
 * built by DiscussionUtil, which receives the stored update listener.
 */
package com.syrovel.enny.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrovel.enny.model.Thread;
import com.syrovel.enny.util.DiscussionUtil;
import com.syrovel.enny.util.DiscussionUtil.OnDiscussionDetailUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ThreadListAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<Thread> mData;
	
	private OnDiscussionDetailUpdate mUpdateListener;
	
	public ThreadListAdapter(Context context, ArrayList<Thread> topics) {
		mContext = context;
		// The list is held by reference, not copied, so every add, replace, remove or clear here
		// also changes the caller's list.
		mData = topics;
	}
	
	public void setOnDiscussionDetailUpdateListener(OnDiscussionDetailUpdate updateListener) {
		mUpdateListener = updateListener;
	}
	
	public void addData(Thread topic) {
		if (topic == null) {
			return;
		}
		// Index 0 is used so a newly added topic appears at the top.
		mData.add(0, topic);
		notifyDataSetChanged();
	}
	
	/**
	 * Each incoming topic is matched with indexOf, so matching relies on Thread's equals. A match
	 * is replaced only if it changed. For example, with existing [A dated 10] and incoming [B
	 * dated 12] in mode 2, B is appended and the sort then gives [B, A].
	 */
	public void updateData(ArrayList<Thread> topics, int mode) {
		if (topics == null || topics.size() <= 0) {
			return;
		}
		// With no list yet, the incoming list is adopted by reference and left in its own order.
		if (mData == null) {
			mData = topics;
		} else {
			for (Thread updatedTopic : topics) {
				int index = mData.indexOf(updatedTopic);
				// Any mode other than 0, 1 or 2 drops topics that are not already present.
				if (index < 0) {
					// New threads go to the front for modes 0 and 1, to the end for mode 2
					if (mode == 0
						|| mode == 1) {
						mData.add(0, updatedTopic);
					} else if (mode == 2) {
						mData.add(updatedTopic);
					}
				} else {
					Thread existTopic = mData.get(index);
					// The topic counts as unchanged only when both counts and the following flag
					// are equal and its date is not later; any difference replaces it.
					if (updatedTopic.getFollowingCount() == existTopic.getFollowingCount()
						&& updatedTopic.getCommentCount() == existTopic.getCommentCount()
						&& updatedTopic.isFollowing() == existTopic.isFollowing()
						&& !updatedTopic.getCreatedDate().after(existTopic.getCreatedDate())) {
						continue;
					}
					// Removing and re-adding at the same index keeps the topic's position.
					mData.remove(index);
					mData.add(index, updatedTopic);
				}
				notifyDataSetChanged();
			}
			// Newest created date first; this sort runs only when the list already existed.
			Collections.sort(mData, new Comparator<Thread>() {
				@Override
				public int compare(Thread lhs, Thread rhs) {
					return rhs.getCreatedDate().compareTo(lhs.getCreatedDate());
				}
			});
		}
	}
	
	public void updateData(Thread topic) {
		if (topic == null) {
			return;
		}
		// Topics not already in the list are ignored rather than added.
		int index = mData.indexOf(topic);
		if (index >= 0) {
			mData.remove(index);
			mData.add(index, topic);
			notifyDataSetChanged();
		}
	}
	
	public void deleteData(Thread topic) {
		if (topic == null) {
			return;
		}
		if (mData.contains(topic)) {
			mData.remove(topic);
			notifyDataSetChanged();
		}
	}
	
	public void resetData() {
		if (mData != null) {
			mData.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Thread getItem(int position) {
		if (mData != null) {
			return mData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Thread topic = getItem(position);
		return DiscussionUtil.buildDiscussionTopicView(mContext, topic, mUpdateListener);
	}
	
}
