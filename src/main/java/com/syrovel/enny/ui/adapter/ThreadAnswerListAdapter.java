/*
 * Shows a discussion topic followed by its answers as one scrolling list. The constructor copies
 * the topic and the answers into the adapter's own list, with the topic at index 0. When a topic
 * was given, getView hands row 0 to DiscussionUtil and wires the comment-button listener into that
 * row. Every other row is inflated from the answer layout and filled from the answer's author,
 * posting time and content.
 */
package com.syrovel.enny.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.model.Thread;
import com.syrovel.enny.util.DiscussionTopicHolder;
import com.syrovel.enny.util.DiscussionUtil;
import com.syrovel.enny.util.DiscussionUtil.OnDiscussionDetailUpdate;
import com.syrovel.enny.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Row 0 is the discussion topic, when there is one, and every other row is one answer.
 */
public class ThreadAnswerListAdapter extends BaseAdapter {
	
	private Context mContext;
    /**
     * The adapter's own list, so the caller's answers list is never changed here: topic T with
     * answers [A, B] gives rows T, A, B.
     */
    private ArrayList<Thread> mData;
    /**
     * Used only to decide whether row 0 is the topic; when it is null, row 0 is rendered as an
     * ordinary answer.
     */
    private Thread mTopic;
    
    /**
     * Both listeners are read each time row 0 is built, so set them before the list first asks for
     * views; rows built earlier keep whatever listener they were given.
     */
    private OnDiscussionDetailUpdate mDiscussionDetailUpdatedListener;
    
    private OnClickListener mOnCommentButtonClickListener;
    
    /**
     * A null topic or a null answers list is skipped, so passing both as null yields an empty
     * adapter.
     */
    public ThreadAnswerListAdapter(Context context, Thread topic, ArrayList<Thread> answers) {
    	mContext = context;
		mData = new ArrayList<Thread>();
		mTopic = topic;
		if (topic != null) {
			mData.add(topic);
		}
		if (answers != null) {
			mData.addAll(answers);
		}
		
	}
    
    public void setOnDiscussionDetailUpdatedListener(OnDiscussionDetailUpdate updateListener) {
		mDiscussionDetailUpdatedListener = updateListener;
	}
    
    public void setOnCommentButtonClickListener(OnClickListener listener) {
		mOnCommentButtonClickListener = listener;
	}

	@Override
	public int getCount() {
		// Never null after the constructor, so the count is always the list size.
		if (mData != null) {
			return mData.size();
		}
		return 0;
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so each call builds a brand-new row view.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		Thread threadAnswer = getItem(position);
		View view = null;
		// The topic's row 0 is built by DiscussionUtil, and its tag is cast to DiscussionTopicHolder
		// so the comment button listener can be attached.
		if (position == 0 && mTopic != null) {
			view = DiscussionUtil.buildDiscussionTopicView(mContext, threadAnswer, mDiscussionDetailUpdatedListener);
			DiscussionTopicHolder holder = (DiscussionTopicHolder)view.getTag();
			holder.commentButton.setOnClickListener(mOnCommentButtonClickListener);
		} else {
			// Inflating with a null parent means the root layout parameters from the XML are not
			// applied.
			view = inflater.inflate(R.layout.enny_thread_answer_list_item_layout, null);
			// A null entry in the answers list leaves the row showing the layout's default,
			// unfilled content.
			if (threadAnswer != null) {
				CircleImageView avatarImageView = (CircleImageView)view.findViewById(R.id.topic_answer_user_avatar_image_view);
				// Universal Image Loader fetches the avatar asynchronously and sets it on the view
				// when it arrives.
				ImageLoader.getInstance().displayImage(threadAnswer.getHost().getAvatarUrl(), avatarImageView);
				
				TextView nameTextView = (TextView)view.findViewById(R.id.topic_answer_user_name_text_view);
				nameTextView.setText(threadAnswer.getHost().getUsername());
				TextView timeTextView = (TextView)view.findViewById(R.id.topic_answer_user_post_time_text_view);
				// The posting time is shown as a span relative to now, worked out from the
				// answer's created date.
				timeTextView.setText(TimeUtil.getPastTimeSpan(mContext, threadAnswer.getCreatedDate()));
				TextView contentTextView = (TextView)view.findViewById(R.id.topic_answer_content_text_view);
				contentTextView.setText(threadAnswer.getContent());
			}
		}
		return view;
	}
}
