/*
 * Drives one reward ad: onCreate takes the ad from the intent and its listener from
 * AdListenerCache by tag id, finishing at once if either is missing, then plays the ad's local
 * video full screen. Preparing starts playback and reports ready, view and start; completion
 * reports and lays the end page over the video; an error reports and finishes. Pause and resume
 * follow the activity, and a finishing destroy records close, releases the click handler and
 * reports dismissal.
 */
package com.miui.zeus.mimo.sdk.ad.reward;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.miui.zeus.mimo.sdk.action.AdActionHandler;

import ad.request.model.AdInfo;
import ad.track.ResponseTracker;
import ad.util.LayoutResolver;
import ad.util.ResourceIds;
import ad.util.event.AdEventType;
import ads.rewardvideo.AdListenerCache;
import ads.sdk.RewardVideoAd;

import java.io.File;

/**
 * Plays a loaded reward video (extra "key_baseadinfo") full screen, then shows its end page. The
 * listener that RewardVideoAdImpl.show left in AdListenerCache hears every step.
 */
public class RewardVideoAdActivity extends Activity {
    private AdInfo adInfo;
    private RewardVideoAd.RewardVideoListener listener;
    private ResponseTracker<AdInfo> tracker;
    private AdActionHandler<AdInfo> actionHandler;
    private FrameLayout root;
    private VideoView videoView;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adInfo = (AdInfo) getIntent().getSerializableExtra("key_baseadinfo");
        // With no ad there is no tag id to look up, so the listener stays null and the activity
        // ends.
        listener = adInfo == null ? null : AdListenerCache.getInstance().getListener(adInfo.getTagId());
        if (listener == null) {
            finish();
            // Returns before any view is built, so onPause sees a null videoView and onDestroy a
            // null listener.
            return;
        }
        tracker = new ResponseTracker<>(this, "mimosdk_adfeedback");
        actionHandler = new AdActionHandler<>(this, tracker);
        root = new FrameLayout(this);
        videoView = new VideoView(this);
        root.addView(videoView);
        setContentView(root);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ready is reported only once the video is prepared, followed by the view record
                // and the start.
                listener.onAdReady();
                videoView.start();
                tracker.trackWithoutPosition(AdEventType.VIEW, adInfo);
                listener.onVideoStart();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onVideoComplete();
                showEndPage();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onAdError("video error " + what);
                finish();
                // Returning true marks the error handled, so VideoView neither shows its own error
                // dialog nor calls the completion listener.
                return true;
            }
        });
        // Setting the path starts preparation, so the listeners above must already be in place.
        videoView.setVideoPath(adInfo.getVideoLocalPath());
    }

    private void showEndPage() {
        int layoutId = LayoutResolver.getRewardLayoutId(adInfo.getTemplateId());
        // The root is passed only for layout parameters; addView then puts the page on top of the
        // finished video.
        View page = getLayoutInflater().inflate(layoutId != 0 ? layoutId : ResourceIds.getLayoutId("mimo_reward_view_end_page_portrait"), root, false);
        root.addView(page);
        ((ImageView) page.findViewById(ResourceIds.getViewId("mimo_reward_icon"))).setImageBitmap(BitmapFactory.decodeFile(adInfo.getImageLocalPath()));
        ((TextView) page.findViewById(ResourceIds.getViewId("mimo_reward_title"))).setText(adInfo.getTitle());
        TextView button = page.findViewById(ResourceIds.getViewId("mimo_reward_button"));
        button.setText(adInfo.getButtonText());
        WebView endCard = page.findViewById(ResourceIds.getViewId("mimo_reward_end_card"));
        if (TextUtils.isEmpty(adInfo.getEndCardLocalPath())) {
            endCard.setVisibility(View.GONE);
        } else {
            endCard.loadUrl(Uri.fromFile(new File(adInfo.getEndCardLocalPath())).toString());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.handleClick(adInfo, null);
                tracker.trackWithoutPosition(AdEventType.CLICK, adInfo);
                listener.onAdClick();
            }
        });
        page.findViewById(ResourceIds.getViewId("mimo_reward_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            // Set only when playback was running, so onResume restarts only a video this activity
            // paused.
            paused = true;
            listener.onVideoPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            videoView.start();
            listener.onVideoResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing leaves out destruction for a configuration change, so close and dismissal
        // are sent only when the ad really ends; the null check covers the early finish in
        // onCreate.
        if (listener != null && isFinishing()) {
            tracker.trackWithoutPosition(AdEventType.CLOSE, adInfo);
            actionHandler.release();
            listener.onAdDismissed();
        }
    }
}
