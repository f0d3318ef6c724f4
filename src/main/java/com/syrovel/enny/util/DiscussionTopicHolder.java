/*
 * Looks up the child views of one discussion-thread list item once and caches them, together with
 * two pieces of per-item state: a follow flag and a follower count. DiscussionUtil creates one
 * holder per inflated view, fills the views through its fields, stores it as the view's tag, and
 * updates the follow flag and count from its click callbacks.
 */
package com.syrovel.enny.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovel.enny.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class DiscussionTopicHolder {

    public final ViewGroup contentLayout;
    public final CircleImageView userAvatar;
    public final TextView userName;
    public final TextView lastUpdate;
    public final TextView tags;
    public final TextView content;
    public final TextView followingCount;
    public final TextView commentCount;
    public final ImageView questionLink;
    public final LinearLayout followingButton;
    public final ImageView followingIcon;
    public final TextView followingStatus;
    public final LinearLayout commentButton;
    public final LinearLayout reportButton;

    /**
     * Mirrors the thread's follow state so click handlers can read it without the model. Nothing
     * syncs it automatically, so callers must set it whenever the model's flag changes.
     */
    private boolean isFollowing;
    private int followingCountValue;

    /**
     * Every lookup uses an id from the thread list item layout, and any id absent from the passed
     * layout leaves that field null. Because findViewById returns a generic type, these
     * assignments need no casts.
     */
    public DiscussionTopicHolder(View layout) {
        contentLayout = layout.findViewById(R.id.topic_contentview_layout);
        userAvatar = layout.findViewById(R.id.topic_user_avatar_image_view);
        userName = layout.findViewById(R.id.topic_user_name_text_view);
        lastUpdate = layout.findViewById(R.id.topic_user_last_updated_text_view);
        tags = layout.findViewById(R.id.topic_tags_text_view);
        content = layout.findViewById(R.id.topic_content_text_view);
        followingCount = layout.findViewById(R.id.topic_followings_count_textview);
        commentCount = layout.findViewById(R.id.topic_comments_count_textview);
        followingButton = layout.findViewById(R.id.discussion_topic_follow_button);
        followingIcon = layout.findViewById(R.id.discussion_topic_follow_icon);
        followingStatus = layout.findViewById(R.id.discussion_topic_follow_status);
        commentButton = layout.findViewById(R.id.discussion_topic_comment_button);
        reportButton = layout.findViewById(R.id.discussion_topic_report_button);
        questionLink = layout.findViewById(R.id.topic_question_link_mark);
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    public int getFollowingCountValue() {
        return followingCountValue;
    }

    /**
     * Written only after a server-confirmed follow change, so until the first toggle it keeps its
     * default of 0.
     */
    public void setFollowingCountValue(int followingCountValue) {
        this.followingCountValue = followingCountValue;
    }
}
