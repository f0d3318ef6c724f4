/*
 * Application subclass that starts app-wide services and acts as a shared registry. onCreate
 * publishes the instance through the static getInstance, then sets up the image loader,
 * ActiveAndroid and Firebase. Until onCreate runs, getInstance returns null, so getTracker returns
 * null and the analytics helpers do nothing. UI classes store their adapters and fragments here
 * through setters so other components can reach them, and each getter returns null until the
 * matching setter runs. Network requests go through one lazily created Volley queue, tagged so a
 * caller can cancel its own group, and analytics hits go through one lazily created, statically
 * cached tracker.
 */
package com.syrovel.enny.application;

import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.syrovel.enny.R;
import com.syrovel.enny.ui.activity.discussion.AllDiscussionListFragment;
import com.syrovel.enny.ui.activity.discussion.FollowingDiscussionListFragment;
import com.syrovel.enny.ui.activity.discussion.MyDiscussionListFragment;
import com.syrovel.enny.ui.activity.lesson.LessonFragmentActivity;
import com.syrovel.enny.ui.activity.practice.MyNotePracticeFragment;
import com.syrovel.enny.ui.adapter.FlashCardGroupListAdapter;
import com.syrovel.enny.ui.adapter.GrammarListAdapter;
import com.syrovel.enny.ui.adapter.LessonListAdapter;
import com.syrovel.enny.ui.adapter.ThreadListAdapter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * This is an ApplicationController for this app
 */
public class ApplicationController extends MultiDexApplication {

    /**
     * Fallback tag for requests added without one; cancelPendingRequests with this value cancels
     * every untagged request at once.
     */
    private static final String TAG = ApplicationController.class.getName();

    private RequestQueue mRequestQueue;

    /**
     * These references are whatever a UI class last stored; this class never creates or clears
     * them, so each stays set until a setter replaces it.
     */
    private ThreadListAdapter mAllDiscussionThreadListAdapter;
    private FlashCardGroupListAdapter mFlashCardGroupListAdapter;
    private LessonListAdapter mLessonListAdapter;
    private AllDiscussionListFragment mAllDiscussionListFragment;
    private MyDiscussionListFragment mMyDiscussionListFragment;
    private FollowingDiscussionListFragment mFollowingDiscussionListFragment;
    private MyNotePracticeFragment mMyNotePracticeFragment;
    private LessonFragmentActivity mLesson450Fragment;
    private LessonFragmentActivity mLesson700Fragment;
    private GrammarListAdapter grammarListAdapter;

    private static Tracker tracker;

    /**
     * Null until onCreate runs; written there and read through the synchronized getInstance.
     */
    private static ApplicationController sInstance;

    public static synchronized ApplicationController getInstance() {
        return sInstance;
    }

    /**
     * The onCreate of this class
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        // Create global configuration and initialize ImageLoader with this
        // configuration
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The default options make every display request cache images in memory and on disk unless
        // the request passes its own options.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

        ImageLoader.getInstance().init(
                ImageLoaderConfiguration.createDefault(this));

        // Initialize ActiveAndroid.
        ActiveAndroid.initialize(this);

        FirebaseApp.initializeApp(this);
    }

    public ThreadListAdapter getAllDiscussionThreadListAdapter() {
        return mAllDiscussionThreadListAdapter;
    }

    public void setAllDiscussionThreadListAdapter(
            ThreadListAdapter allDiscussionThreadListAdapter) {
        this.mAllDiscussionThreadListAdapter = allDiscussionThreadListAdapter;
    }

    public FlashCardGroupListAdapter getFlashCardGroupListAdapter() {
        return mFlashCardGroupListAdapter;
    }

    public void setFlashCardGroupListAdapter(FlashCardGroupListAdapter adapter) {
        mFlashCardGroupListAdapter = adapter;
    }

    public LessonListAdapter getLessonListAdapter() {
        return mLessonListAdapter;
    }

    public void setLessonListAdapter(LessonListAdapter adapter) {
        mLessonListAdapter = adapter;
    }

    public AllDiscussionListFragment getAllDiscussionListObserver() {
        return mAllDiscussionListFragment;
    }

    public void setAllDiscussionListObserver(
            AllDiscussionListFragment observer) {
        this.mAllDiscussionListFragment = observer;
    }

    public MyDiscussionListFragment getMyDiscussionListObserver() {
        return mMyDiscussionListFragment;
    }

    public void setMyDiscussionListObserver(MyDiscussionListFragment observer) {
        this.mMyDiscussionListFragment = observer;
    }

    public FollowingDiscussionListFragment getFollowingDiscussionListObserver() {
        return mFollowingDiscussionListFragment;
    }

    public void setFollowingDiscussionListObserver(
            FollowingDiscussionListFragment observer) {
        this.mFollowingDiscussionListFragment = observer;
    }

    public MyNotePracticeFragment getMyNotePracticeObserver() {
        return mMyNotePracticeFragment;
    }

    public void setMyNotePracticeObserver(MyNotePracticeFragment myNotePracticeObserver) {
        this.mMyNotePracticeFragment = myNotePracticeObserver;
    }

    public void setmLesson450Fragment(LessonFragmentActivity mLesson450Fragment) {
        this.mLesson450Fragment = mLesson450Fragment;
    }

    public void setmLesson700Fragment(LessonFragmentActivity mLesson700Fragment) {
        this.mLesson700Fragment = mLesson700Fragment;
    }

    public GrammarListAdapter getGrammarListAdapter() {
        return grammarListAdapter;
    }

    public void setGrammarListAdapter(GrammarListAdapter grammarListAdapter) {
        this.grammarListAdapter = grammarListAdapter;
    }

    /**
     * @return The Volley Request queue, the queue will be created if it is null
     */
    public RequestQueue getRequestQueue() {
        // lazy initialize the request queue, the queue instance will be
        // created when it is accessed for the first time
        if (mRequestQueue == null) {
            // Built on the application context, so the queue is not tied to any single activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Adds the specified request to the global queue, if tag is specified then
     * it is used else Default TAG is used.
     *
     * @param req
     * @param tag
     */
    public <T> void addRequest(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        // Going through getRequestQueue rather than the field means the first added request
        // creates the queue. Example: addRequest(req, "") and addRequest(req, null) both tag the
        // request with TAG.
        getRequestQueue().add(req);
    }

    /**
     * Cancels all pending requests by the specified TAG, it is important to
     * specify a TAG so that the pending/ongoing requests can be cancelled.
     *
     * @param tag
     */
    public void cancelPendingRequests(String tag) {
        // The queue is only created by getRequestQueue, so when nothing was ever queued there is
        // nothing to cancel and this returns without creating one.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public static Tracker getTracker() {
        // No context exists before onCreate, so no tracker can be built and callers get null.
        if (null == getInstance()) {
            return null;
        }
        // Built once from the R.xml.global_tracker configuration and kept in a static field, so
        // every later call returns the same tracker.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(getInstance())
                    .newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    public static void sendView(String viewName) {
        if (null != getTracker()) {
            // The screen name is set on the tracker itself, so it also applies to later hits sent
            // through it, including events from sendAction.
            getTracker().setScreenName(viewName);
            getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void sendAction(String category, String label) {
        if (null != getTracker()) {
            // The action is always "Click"; only category and label vary. Example:
            // sendAction("Lesson", "Open") sends category Lesson, action Click, label Open.
            getTracker().send(
                    new HitBuilders.EventBuilder().setCategory(category)
                            .setAction("Click").setLabel(label).build());
        }
    }

}
