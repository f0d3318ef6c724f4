// Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayerView:
// an empty view whose player plays nothing but keeps the loaded video id (getVideoId()).
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    private String mVideoId;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String videoId) {
                mVideoId = videoId;
            }
        }, false);
    }

    public String getVideoId() {
        return mVideoId;
    }
}
