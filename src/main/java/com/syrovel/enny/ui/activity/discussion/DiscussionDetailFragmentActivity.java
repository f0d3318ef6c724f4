/*
 * Shows one discussion thread with its answers, lets a signed-in user post answers, and lets the
 * thread's host delete it. onCreate takes the thread from the intent or fetches it through
 * loadData. Each successful load redraws the header and answer list, notifies the discussion list
 * observers through the static sObserverTrigger, and makes sure a 20-second reload timer is
 * running. A posted answer triggers a reload, and a delete notifies the observers with a deleted
 * code before the screen closes. onDestroy stops the timer and clears the shared trigger, which
 * checkObserverTrigger rebuilds on resume or before a delete notification.
 */
package com.syrovel.enny.ui.activity.discussion;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.model.Thread;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.ui.activity.login.LoginActivity;
import com.syrovel.enny.ui.adapter.ThreadAnswerListAdapter;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.util.AppUtil;
import com.syrovel.enny.util.BaseObservable;
import com.syrovel.enny.util.DialogUtil;
import com.syrovel.enny.util.DiscussionUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DiscussionDetailFragmentActivity extends FragmentActivity {

    /**
     * Created in onCreate on the main thread, so it is bound to the main looper. The timer task
     * posts through it because TimerTask.run executes on the Timer's own background thread.
     */
    private Handler mHandler;
    /**
     * Together with the task below, this stays null until the first successful load.
     * scheduleRefreshTask creates both once, and cancelRefreshTask nulls both so that a later
     * schedule can start again.
     */
    private Timer mTimer;
    private TimerTask mRefreshingTimerTask;

    /*
     * Id of the thread to show, passed into this Activity from outside
     * */
    public final static String EXTRAS_THREAD_ID = "EXTRAS_THREAD_ID";

    /*
     * This Thread may be pass into this Activity from outside,
     * Or it will be set when activity load data from server
     * */
    public final static String EXTRAS_THREAD_DETAIL = "EXTRAS_THREAD_DETAIL";
    /**
     * Once onCreate passes its guard, this is never empty: it holds either the intent id or the id
     * of the passed thread.
     */
    private String mThreadId;
    /**
     * Latest known thread. Each load replaces it, and so does the adapter's update listener. It is
     * the object sent to observers on back and on delete.
     */
    private Thread mCurrentThread;

    /**
     * The answer input row, made visible only once thread data has been drawn.
     */
    private LinearLayout mAnswerPostInput;
    private PullToRefreshListView mAnswerListView;
    private EditText mAnswerEditText;
    private Button mSendButton;
    private ProgressBar mLoadingBar;
    /**
     * Rebuilt on every successful load, so each 20-second poll replaces the adapter with one built
     * from the fresh thread.
     */
    private ThreadAnswerListAdapter mAnswerListAdapter;

    // Observer
    private static BaseObservable sObserverTrigger = new BaseObservable();

    /**
     * Closes at once when neither an id nor a thread object was given. With a thread object, it
     * draws without a network call, and no poll starts until a later load succeeds. With only an
     * id, it fetches first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enny_discussion_detail_activity);

        mHandler = new Handler();
        mThreadId = getIntent().getStringExtra(EXTRAS_THREAD_ID);
        // Read as a raw extra and cast, so a non-null extra of another type throws
        // ClassCastException here.
        mCurrentThread = (Thread) getIntent().getExtras().get(EXTRAS_THREAD_DETAIL);

        if (TextUtils.isEmpty(mThreadId) && mCurrentThread == null) {
            this.finish();
            return;
        }
        // A screen opened with the thread object alone takes the id from it, so reloads, answers
        // and delete name the thread.
        if (TextUtils.isEmpty(mThreadId)) {
            mThreadId = mCurrentThread.getId();
        }
        // Observer
        sObserverTrigger = new BaseObservable();
        // Each new instance gets a fresh static trigger, and the same three list observers are
        // attached to it.
        sObserverTrigger.addObserver(ApplicationController.getInstance().getAllDiscussionListObserver());
        sObserverTrigger.addObserver(ApplicationController.getInstance().getMyDiscussionListObserver());
        sObserverTrigger.addObserver(ApplicationController.getInstance().getFollowingDiscussionListObserver());

        // Views must be bound before either branch below, because both set visibility and adapters
        // on them.
        initMainContentView();

        if (mCurrentThread != null) {
            setupUIViewOnSuccess(mCurrentThread, false);
        } else {
            // isRefresh is false because no pull-to-refresh spinner is running that would need
            // stopping.
            loadData(mThreadId, false);
        }
    }

    @Override
    protected void onResume() {
        ApplicationController.sendView("discuss_detail");
        // This rebuilds the trigger when the onDestroy of another instance has cleared it.
        checkObserverTrigger();
        super.onResume();
    }

    /**
     * Runs on every successful load, so the title, back button and, for the host, delete button
     * are set again each time.
     */
    private void initHeaderBarView(Thread currentThread) {
        HeaderBar headerBar = (HeaderBar) this.findViewById(R.id.enny_discussion_detail_header_bar);
        headerBar.setTitleContent(getString(R.string.discussion_detail_title));

        headerBar.setFirstButtonView(R.drawable.icon_btn_back);
        headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trigger is null after another instance's onDestroy until a resume rebuilds
                // it. In that case the lists get no update from this button.
                if (sObserverTrigger != null) {
                    sObserverTrigger.setActionCode(DiscussionListFragment.ThreadCode.RESULT_THREAD_DETAIL_ON_UPDATED);
                    sObserverTrigger.notifyChangedContent(mCurrentThread);
                }
                DiscussionDetailFragmentActivity.this.finish();
            }
        });

        // Delete is offered only when a user is stored and its id equals the thread host's id;
        // guests and other users see no fourth button. currentThread.getHost() must be non-null
        // here.
        if (Config.getInstance().getUserInfo(this) != null && Config.getInstance().getUserInfo(this).getId().equals(currentThread.getHost().getId())) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            params.rightMargin = (int) (this.getResources().getDimension(R.dimen.layout_margin_middle));

            headerBar.setFourthButtonView(getString(R.string.delete), R.style.TextDefaultWhite_20Bold, params);
            headerBar.setFourthButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the positive button of the confirmation dialog sends the delete
                    // request; the other button just dismisses it.
                    DialogUtil.createAlertDialog(DiscussionDetailFragmentActivity.this, getString(R.string.dialog_title_confirmation), getString(R.string.dialog_message_confirmation), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deleteThreadAction();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * The pull gesture reloads with isRefresh true, so the spinner is stopped by
     * setupUIViewOnSuccess or setupUIViewOnError.
     */
    private void initMainContentView() {
        mAnswerPostInput = (LinearLayout) this.findViewById(R.id.enny_discussion_detail_answer_input);

        mLoadingBar = (ProgressBar) this.findViewById(R.id.discussion_detail_reply_list_view_loading_bar);
        mAnswerListView = (PullToRefreshListView) this.findViewById(R.id.discussion_detail_reply_list_view);
        mAnswerListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(mThreadId, true);
            }
        });

        mAnswerEditText = (EditText) this.findViewById(R.id.enny_text_input_edit_text);
        mAnswerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // For example, "   " and "!?" keep Send disabled, while " a " enables it.
                if (!TextUtils.isEmpty(text) && text.matches(".*\\w.*")) {
                    // Contains at least one word character
                    mSendButton.setEnabled(true);
                } else {
                    // Otherwise
                    mSendButton.setEnabled(false);
                }
            }
        });

        // Starts disabled because the field starts empty; the watcher then toggles it after each
        // edit.
        mSendButton = (Button) this.findViewById(R.id.enny_text_input_button);
        mSendButton.setEnabled(false);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are offered LoginActivity instead of posting. onActivityResult then
                // reloads the thread whatever the result.
                if (Config.getInstance().isGuest()) {
                    DialogUtil.createAlertDialog(DiscussionDetailFragmentActivity.this, getString(R.string.dialog_title_notice), getString(R.string.dialog_message_login_required), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(DiscussionDetailFragmentActivity.this, LoginActivity.class);
                            startActivityForResult(intent, 0);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("id", mThreadId);
                    // The content is read before the field is cleared on the next line, so the
                    // typed text is what gets posted.
                    param.put("content", mAnswerEditText.getText().toString());

                    // Clearing the field also fires the watcher, which disables Send until new
                    // text is typed.
                    mAnswerEditText.setText("");

                    // One callback object serves every post, so each send attaches a new progress
                    // dialog to it.
                    mAnswerThreadCallback.setProgressDialog(DialogUtil.createProgressDialog(DiscussionDetailFragmentActivity.this));

                    API.postThreadAnswer(param, mAnswerThreadCallback);
                }
            }
        });
    }

    /**
     * The adapter's update listener keeps mCurrentThread in step with changes made from list
     * items. Because of this, back and delete notify observers with that version of the thread.
     */
    private void setDiscussionAnswerContentView(Thread currentThread) {
        mAnswerListAdapter = new ThreadAnswerListAdapter(this, currentThread, currentThread.getDiscussions());
        mAnswerListAdapter.setOnDiscussionDetailUpdatedListener(new DiscussionUtil.OnDiscussionDetailUpdate() {
            @Override
            public void OnUpdate(Thread thread) {
                mCurrentThread = thread;
            }
        });

        mAnswerListAdapter.setOnCommentButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get a login prompt; for signed-in users this listener does nothing here.
                if (Config.getInstance().isGuest()) {
                    AppUtil.showLoginRequiringDialog(DiscussionDetailFragmentActivity.this);
                }
            }
        });

        mAnswerListView.setAdapter(mAnswerListAdapter);
    }

    /**
     * Fetches the thread by id. On success, it stores the thread, redraws the header and list,
     * notifies the list observers with the updated code, and ensures the poll timer runs. Any
     * error shows a toast and then finishes the activity, including during a pull refresh or a
     * timed poll.
     */
    private void loadData(String threadId, final boolean isRefresh) {
        // Cancel pending thread detail requests
        ApplicationController.getInstance().cancelPendingRequests("Thread Detail");

        Map<String, String> param = new HashMap<String, String>();
        param.put("id", threadId);
        API.getThreadDetail(param, new API.BaseAPICallback<APIResponse.GetThreadDetailResponse>(this) {
            @Override
            public void onResponse(final APIResponse.GetThreadDetailResponse response) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentThread = response.thread;

                        setupUIViewOnSuccess(response.thread, isRefresh);

                        if (sObserverTrigger != null) {
                            sObserverTrigger.setActionCode(DiscussionListFragment.ThreadCode.RESULT_THREAD_DETAIL_ON_UPDATED);
                            sObserverTrigger.notifyChangedContent(response.thread);
                        }
                        // The first success starts the timer. Later calls find mTimer already set
                        // and add nothing.
                        scheduleRefreshTask();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                DiscussionDetailFragmentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DiscussionDetailFragmentActivity.this.setupUIViewOnError(isRefresh);
                        DiscussionDetailFragmentActivity.this.finish();
                    }
                });

            }
        });
    }

    /**
     * The pull spinner is stopped only for loads started by a pull. The input row is then shown,
     * the loading bar hidden, and the header and list rebuilt from the given thread.
     */
    private void setupUIViewOnSuccess(Thread currentThread, boolean isRefresh) {
        if (isRefresh) {
            mAnswerListView.onRefreshComplete();
        }

        mAnswerPostInput.setVisibility(View.VISIBLE);
        mLoadingBar.setVisibility(View.GONE);

        initHeaderBarView(currentThread);
        setDiscussionAnswerContentView(currentThread);
    }

    private void setupUIViewOnError(boolean isRefresh) {
        if (isRefresh) {
            mAnswerListView.onRefreshComplete();
        }

        mLoadingBar.setVisibility(View.GONE);
        Toast.makeText(this, this.getString(R.string.api_error_load_data_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * Success shows a toast, notifies the observers with the deleted code and closes the screen.
     * An error only shows a toast and leaves the screen open.
     */
    private API.BaseAPICallback<APIResponse.DeleteThreadDeleteResponse> mDeleteThreadCallback = new API.BaseAPICallback<APIResponse.DeleteThreadDeleteResponse>(this) {
        @Override
        public void onResponse(APIResponse.DeleteThreadDeleteResponse response) {
            super.onResponse(response);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DiscussionDetailFragmentActivity.this, DiscussionDetailFragmentActivity.this.getString(R.string.api_success), Toast.LENGTH_SHORT).show();
                    // Another instance's onDestroy may have cleared the shared trigger meanwhile.
                    checkObserverTrigger();
                    sObserverTrigger.setActionCode(DiscussionListFragment.ThreadCode.RESULT_THREAD_DETAIL_ON_DELETED);
                    sObserverTrigger.notifyChangedContent(mCurrentThread);
                    DiscussionDetailFragmentActivity.this.finish();
                }
            });
        }

        @Override
        public void onError(int errorCode, String message) {
            super.onError(errorCode, message);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DiscussionDetailFragmentActivity.this, DiscussionDetailFragmentActivity.this.getString(R.string.api_error_response_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Sends the delete for mThreadId, attaching a fresh progress dialog to the shared callback.
     */
    private void deleteThreadAction() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", mThreadId);

        mDeleteThreadCallback.setProgressDialog(DialogUtil.createProgressDialog(DiscussionDetailFragmentActivity.this));
        API.deleteThreadDelete(param, mDeleteThreadCallback);
    }

    /**
     * Success reloads without the refresh flag, so the new answer arrives through the normal load
     * path and observers are notified from there. An error shows a toast, and the cleared input is
     * not restored.
     */
    private API.BaseAPICallback<APIResponse.PostThreadAnswerResponse> mAnswerThreadCallback = new API.BaseAPICallback<APIResponse.PostThreadAnswerResponse>(this) {
        @Override
        public void onResponse(APIResponse.PostThreadAnswerResponse response) {
            super.onResponse(response);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    loadData(mThreadId, false);
                }
            });
        }

        @Override
        public void onError(int errorCode, String message) {
            super.onError(errorCode, message);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DiscussionDetailFragmentActivity.this, DiscussionDetailFragmentActivity.this.getString(R.string.api_error_response_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Timing example: the first successful load at t=0 starts the timer with delay 0. A second
     * load is therefore posted at once, followed by loads at 20 s, 40 s and so on. Each later
     * success calls this method again but finds both fields set, so only one timer runs.
     */
    private void scheduleRefreshTask() {
        if (mRefreshingTimerTask == null) {
            mRefreshingTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Posting through mHandler moves loadData, and the view updates it causes,
                    // from the Timer thread to the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadData(mThreadId, false);
                        }
                    });
                }
            };
        }

        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(mRefreshingTimerTask, 0, 20000L);
        }
    }

    /**
     * Pending requests under the "Thread Detail" tag are cancelled first, then the task and timer.
     * purge drops the cancelled task from the queue, and nulling both fields lets
     * scheduleRefreshTask start a new timer later.
     */
    private void cancelRefreshTask() {
        ApplicationController.getInstance().cancelPendingRequests("Thread Detail");
        if (mRefreshingTimerTask != null) {
            mRefreshingTimerTask.cancel();
            mRefreshingTimerTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Stopping the timer keeps polls from calling loadData on a destroyed activity. Setting the
     * trigger to null makes other instances skip notifying from the back button and reloads until
     * a resume rebuilds it.
     */
    @Override
    public void onDestroy() {
        // Cancel current task
        cancelRefreshTask();
        if (sObserverTrigger != null) {
            sObserverTrigger.removeAllObservers();
            sObserverTrigger = null;
        }
        super.onDestroy();
    }

    /**
     * Any returning activity triggers a plain reload, with no check of request or result code.
     * This includes LoginActivity opened from the send button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadData(mThreadId, false);
    }

    // Rebuild the observer trigger with the discussion list observers
    private void checkObserverTrigger() {
        /**
         * Maybe In case the resource has been released
         * */
        if (sObserverTrigger != null) {
            // A trigger that is still in place is kept with its observers.
            return;
        }
        // The field is static and shared by all instances, so another instance's onDestroy may
        // have cleared it. A fresh trigger gets these three observers.
        sObserverTrigger = new BaseObservable();
        sObserverTrigger.addObserver(ApplicationController.getInstance().getAllDiscussionListObserver());
        sObserverTrigger.addObserver(ApplicationController.getInstance().getMyDiscussionListObserver());
        sObserverTrigger.addObserver(ApplicationController.getInstance().getFollowingDiscussionListObserver());
    }
}
