/*
 * Builds a fully wired list-item view for one discussion thread. It inflates the item layout,
 * fills a DiscussionTopicHolder from the Thread model, and attaches handlers for following,
 * opening the linked question, and reporting. Guests who press follow or report get a login prompt
 * instead. For other users these clicks post to the API and, on the UI thread, react to the reply.
 * A follow change updates the passed Thread in place and then hands it to the optional listener,
 * so the caller's copy matches what is shown.
 */
package com.syrovel.enny.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.model.Thread;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.ui.activity.testing.TestingSingleQuestionDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionUtil {
    /**
     * Receives the same Thread instance after a confirmed follow toggle, already holding the new
     * follow flag and follower count.
     */
    public interface OnDiscussionDetailUpdate {
        public void OnUpdate(Thread threadInfo);
    }

    /**
     * Returns null when context or thread is null. Otherwise the returned view carries its holder
     * as its tag. Every listener keeps the context, and the question link starts its activity with
     * FLAG_ACTIVITY_NEW_TASK, so a non-Activity context can also open it.
     */
    public static View buildDiscussionTopicView(final Context context,
                                                final Thread threadInfo,
                                                final OnDiscussionDetailUpdate listener) {
        if (context == null || threadInfo == null) {
            return null;
        }

        // With a null parent, the root's layout params are not applied until the caller adds the
        // view to a list or container.
        View discussionTopicView =
                LayoutInflater.from(context).inflate(R.layout.enny_thread_list_item_layout, null);

        final DiscussionTopicHolder holder =
                new DiscussionTopicHolder(discussionTopicView);
        // Requires getHost() to be non-null. The shared ImageLoader loads the avatar
        // asynchronously.
        ImageLoader.getInstance().displayImage(threadInfo.getHost().getAvatarUrl(), holder.userAvatar);
        holder.userName.setText(threadInfo.getHost().getUsername());
        holder.lastUpdate.setText(TimeUtil.getPastTimeSpan(context, threadInfo.getCreatedDate()));
        // Tags are joined with a comma and a space, so tags A and B show as "A, B".
        holder.tags.setText(TextUtils.join(", ", threadInfo.getTagContents()));
        holder.content.setText(threadInfo.getContent());
        holder.followingCount.setText(
                context.getString(R.string.discussion_followers_count, threadInfo.getFollowingCount()));
        holder.commentCount.setText(
                context.getString(R.string.discussion_comments_count, threadInfo.getCommentCount()));
        // The starting label and icon follow the model's flag, and the response handler below
        // reuses the same two label/icon pairs when it flips the state.
        if (threadInfo.isFollowing()) {
            holder.followingStatus.setText(context.getString(R.string.discussion_title_following_topics));
            holder.followingIcon.setImageResource(R.drawable.icon_follow_following);
        } else {
            holder.followingStatus.setText(context.getString(R.string.discussion_follow));
            holder.followingIcon.setImageResource(R.drawable.icon_follow_default);
        }
        holder.setFollowing(threadInfo.isFollowing());
        holder.followingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest gets the login dialog and no request is sent.
                if (Config.getInstance().isGuest()) {
                    AppUtil.showLoginRequiringDialog(context);
                    return;
                } else {
                    // Cancels pending requests tagged "Thread Detail" before posting the follow
                    // change.
                    ApplicationController.getInstance().cancelPendingRequests("Thread Detail");
                    JSONObject params = new JSONObject();
                    try {
                        params.put("id", threadInfo.getId());
                        // Asks for the opposite of the model's current flag: a thread with
                        // following true posts follow false.
                        params.put("follow", !threadInfo.isFollowing());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The click toggles the current state, so a non-following holder means a follow action
                    if (!holder.isFollowing()) {
                        ApplicationController.sendAction("thread_follow", null);
                    } else {
                        ApplicationController.sendAction("thread_unfollow", null);
                    }
                    // Nothing changes locally until the server replies, so the view keeps its old
                    // state while the request is in flight.
                    API.postThreadFollowing(params,
                            new API.BaseAPICallback<APIResponse.PostThreadFollowingResponse>(context) {
                        @Override
                        public void onResponse(final APIResponse.PostThreadFollowingResponse response) {
                            super.onResponse(response);
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the response's updatedFinished flag is false, the model
                                    // and views stay unchanged.
                                    if (!response.updatedFinished) {
                                        return;
                                    }
                                    // Flips the model's flag rather than reading back the request.
                                    // For example, following false becomes true and a count of 4
                                    // becomes 5.
                                    boolean isFollowing = !threadInfo.isFollowing();
                                    threadInfo.setFollowing(isFollowing);
                                    holder.setFollowing(isFollowing);
                                    if (threadInfo.isFollowing()) {
                                        threadInfo.setFollowingCount(threadInfo.getFollowingCount() + 1);
                                        holder.setFollowingCountValue(
                                                threadInfo.getFollowingCount());
                                        holder.followingIcon.setImageResource(R.drawable.icon_follow_following);
                                        holder.followingStatus.setText(
                                                context.getString(R.string.discussion_title_following_topics));
                                    } else {
                                        // The > 0 check keeps the count from going below zero on
                                        // unfollow: 3 becomes 2, but 0 stays 0.
                                        if (threadInfo.getFollowingCount() > 0) {
                                            threadInfo.setFollowingCount(threadInfo.getFollowingCount() - 1);
                                            holder.setFollowingCountValue(
                                                    threadInfo.getFollowingCount());
                                        }
                                        holder.followingIcon.setImageResource(R.drawable.icon_follow_default);
                                        holder.followingStatus.setText(
                                                context.getString(R.string.discussion_follow));
                                    }
                                    // The label is rebuilt from the model's count after either
                                    // branch, so it always shows the stored value.
                                    holder.followingCount.setText(
                                            context.getString(
                                                    R.string.discussion_followers_count,
                                                    threadInfo.getFollowingCount()));
                                    // The listener runs on the UI thread, after the views are
                                    // already updated.
                                    if (listener != null) {
                                        listener.OnUpdate(threadInfo);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        // A thread linked to a question shows the link mark and pushes the content down by 7 dp,
        // converted to pixels for the screen density. The cast requires the content layout's
        // parent in the item layout to be a FrameLayout.
        if (!TextUtil.isEmpty(threadInfo.getQuestionId())) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            layoutParams.topMargin = (int) AppUtil.dipToPixels(context, 7.0f);
            holder.contentLayout.setLayoutParams(layoutParams);
            holder.questionLink.setVisibility(View.VISIBLE);
            holder.questionLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApplicationController.sendAction("thread_open_question", null);
                    // Opens the single-question screen with the question id and a marker saying it
                    // was opened from a discussion.
                    Intent intent = new Intent(context, TestingSingleQuestionDetailActivity.class);
                    intent.putExtra(TestingSingleQuestionDetailActivity.EXTRAS_QUESTION_ID, threadInfo.getQuestionId());
                    intent.putExtra(TestingSingleQuestionDetailActivity.EXTRAS_STARTING_FROM, TestingSingleQuestionDetailActivity.SingleQuestion.FROM_DISCUSSION);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        } else {
            // Both branches set the margin explicitly, so a reused view's spacing depends only on
            // this thread's data. GONE also removes the mark from layout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            holder.contentLayout.setLayoutParams(layoutParams);
            holder.questionLink.setVisibility(View.GONE);
        }
        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-guests must confirm in a dialog before the report is posted. Guests get the
                // login prompt from the else branch.
                if (!Config.getInstance().isGuest()) {
                    DialogUtil.createAlertDialog(
                            context,
                            context.getString(R.string.dialog_title_confirmation),
                            context.getString(R.string.dialog_message_discussion_report),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The report request carries only the thread id.
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("id", threadInfo.getId());
                                    API.postThreadReport(
                                            params,
                                            new API.BaseAPICallback<APIResponse.PostThreadReportResponse>(context) {
                                                @Override
                                                public void onResponse(APIResponse.PostThreadReportResponse response) {
                                                    super.onResponse(response);
                                                    // The toast is posted to the UI thread because the
                                                    // callback may arrive on another thread.
                                                    runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(
                                                                    context,
                                                                    context.getString(R.string.api_success),
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(int code, String message) {
                                                    // The base handler runs first, then a short failure
                                                    // toast appears. The item view is not changed on
                                                    // either success or failure.
                                                    super.onError(code, message);
                                                    runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(
                                                                    context,
                                                                    context.getString(R.string.api_error_response_fail),
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            });
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only closes the dialog, and nothing is sent.
                                    dialog.dismiss();
                                }
                            });

                } else
                    AppUtil.showLoginRequiringDialog(context);
            }
        });
        // Storing the holder as the tag lets callers reach its views and follow state from the
        // view later.
        discussionTopicView.setTag(holder);
        return discussionTopicView;
    }
}
