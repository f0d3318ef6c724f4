// Stand-in for the Facebook SDK 3.x com.facebook.Request: the "me" request answers on the main
// thread with a fixed user.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
    private final GraphUserCallback mCallback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(GraphUserCallback callback) {
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(callback);
    }

    /**
     * Sends nothing: the callback gets a fixed user on the main thread, where the SDK would query
     * the Graph API.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(new GraphUser() {
                    @Override
                    public String getId() {
                        return "100000000000001";
                    }

                    @Override
                    public String getName() {
                        return "Facebook User";
                    }
                }, new Response());
            }
        });
    }
}
