/*
 * Exposes audio, ad, splash-screen, notification and device-info operations to the page's
 * JavaScript through @JavascriptInterface methods. Results go back through
 * MainActivity.invokeCallback or operateEndCallback, as a method name plus a JSON string. Short
 * sounds share one lazily built SoundPool keyed by name. Background music uses a single
 * MediaPlayer that remembers the current track name. Bridge calls arrive on a WebView background
 * thread, so work on views, the activity or the ad adapter is posted to the main looper through
 * the shared static m_Handler. Scheduled notifications take request codes from IdGenerator, and
 * clearNotifications later walks those codes to cancel the alarms.
 */
package app.jsbridge;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseIntArray;
import android.webkit.JavascriptInterface;

import androidx.core.app.NotificationCompat;

import com.prilarel.minigame.MainActivity;
import com.prilarel.minigame.NotificationPublisher;
import com.prilarel.minigame.R;

import app.jsbridge.api.AdAdapterApi;
import app.jsbridge.core.DeviceIdUtil;
import app.util.device.info.DeviceModelUtil;
import util.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GameBridge {

    public MainActivity mMainActivity = null;

    public XiaomiAdAdapter adAdapter = null;

    public int musicSoundID = -1;
    public SoundPool spSound = null;

    /**
     * Maps a sound name to the SoundPool sample id returned by load. A name is added once its
     * asset opens, so later calls play the stored sample directly instead of loading it again.
     */
    public HashMap<String,Integer> mapSounds = new HashMap<>();
    /** The loop each sound was asked with, for its first play once it has loaded. */
    public SparseIntArray soundLoops = new SparseIntArray();

    /**
     * The player is created on the first playMusic call and reused for every later track.
     * musicDescriptor stays open while the player reads it and is closed before the next track
     * opens. An empty currentMusic means no track is set, so any name counts as new.
     */
    public MediaPlayer mediaPlayer = null;
    public AssetFileDescriptor musicDescriptor = null;
    public String currentMusic = "";

    public GameBridge(MainActivity ma, AdAdapterApi adapter) {
        this.mMainActivity = ma;
        // The cast makes construction throw ClassCastException for any AdAdapterApi that is not a
        // XiaomiAdAdapter.
        this.adAdapter = (XiaomiAdAdapter) adapter;
    }

    /**
     * Builds a pool with up to max simultaneous streams, using AudioAttributes on API 21+ and the
     * stream-type constructor below that. Its load-complete listener plays each sound the first
     * time it is requested. The loop count comes from soundLoops, and SparseIntArray.get returns 0
     * (play once) for an id that was never stored.
     */
    public final SoundPool createSoundPool(int max) {
        SoundPool sound = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 音频属性
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)// USAGE_GAME
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            sound  = new SoundPool.Builder()
                    .setMaxStreams(max) // 同时播放的流的最大数量
                    .setAudioAttributes(attrs)
                    .build();
        }
        else {
            sound  = new SoundPool(max, AudioManager.STREAM_MUSIC, 1); // Deprecated in API level 21
        }

        sound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Status 0 means the sample loaded, so only successful loads are played; a failed
                // load stays silent.
                if (status == 0) {
                    soundPool.play(sampleId, 1f, 1f, 1, soundLoops.get(sampleId), 1f);
                }
            }
        });

        return sound;
    }

    @JavascriptInterface
    public void playSound(String soundName, int loop) {
        // The pool is built on first use, with 15 streams.
        if( null == spSound ) {
            spSound = this.createSoundPool(15);
        }

        // A known name plays at once at full volume on both channels, priority 1, normal rate.
        // SoundPool treats loop -1 as repeat forever, 0 as play once and n as n extra repeats.
        if( mapSounds.containsKey(soundName) ) {
            int sampleId = mapSounds.get(soundName);
            float volume = 1f;
            float rate = 1f;
            spSound.play(sampleId, volume, volume, 1, loop, rate);
        }else {
            // Names map to MP3 assets under cache/web, e.g. "hit" becomes cache/web/hit.mp3.
            String file = String.format("cache/web/%s.mp3",soundName);
            Logger.log("load sound file:"+file);
            int sampleId = 0;

            AssetFileDescriptor afd = null;
            Context context = this.mMainActivity.getApplicationContext();
            // If the asset cannot be opened, only a stack trace is printed and nothing is stored,
            // so the next call with this name tries again.
            try {
                afd = context.getResources().getAssets().openFd(file);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if( null != afd ) {
                // load is asynchronous and the sample is not playable yet, so this call does not
                // play it. The loop is saved under the returned id so the load-complete listener
                // can start it with the requested count.
                sampleId = spSound.load(afd, 1);
                mapSounds.put(soundName, sampleId);
                soundLoops.put(sampleId, loop);
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @JavascriptInterface
    public void playMusic(String musicName, int loop) {
        try{
            Log.d("Main", "正在播放");
            if( null == mediaPlayer) mediaPlayer = new MediaPlayer();

            // A name equal to the current track does nothing, so repeated calls do not restart the
            // music. After stopMusic clears currentMusic, the same name loads again.
            if( !this.currentMusic.equals(musicName)){

                this.currentMusic=musicName;

                String file = String.format("cache/web/%s.mp3",musicName);
                Logger.log("load music file:"+file);

                Context context = this.mMainActivity.getApplicationContext();

                try {
                    // A non-null descriptor means a source was set earlier. The player is stopped
                    // and reset to the idle state, because setDataSource throws
                    // IllegalStateException on a player that already has a source.
                    if( null != musicDescriptor ) {
                        this.mediaPlayer.stop();
                        this.mediaPlayer.reset();
                        musicDescriptor.close();
                    }

                    musicDescriptor = context.getResources().getAssets().openFd(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Nothing to play: a later call with this name tries again.
                    musicDescriptor = null;
                    // Clearing the name as well as the descriptor keeps the next call from being
                    // skipped by the name check.
                    this.currentMusic = "";
                }

                if( null != this.musicDescriptor ) {
                    // The offset and length pick the track out of the APK, since an openFd
                    // descriptor points into the package file rather than at a standalone file.
                    mediaPlayer.setDataSource(musicDescriptor.getFileDescriptor(),musicDescriptor.getStartOffset(), musicDescriptor.getLength());

                    // Only -1 calls setLooping(true); other values do not touch the looping flag.
                    if( loop == -1 ) mediaPlayer.setLooping(true);

                    // prepare is synchronous and blocks the calling bridge thread until the file
                    // is ready to play.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                }

            }

        }catch(IOException e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void resumeMusic() {
        // Before the first playMusic call there is no player, so resume and pause do nothing.
        if( null == mediaPlayer) return;

        this.mediaPlayer.start();
    }

    @JavascriptInterface
    public void pauseMusic() {
        if( null == mediaPlayer) return;

        this.mediaPlayer.pause();
    }

    @JavascriptInterface
    public void stopMusic() {
        // Clearing the name makes the next playMusic reload even the same track.
        this.currentMusic = "";

        if( null == mediaPlayer) return;

        // Pausing and rewinding instead of stopping keeps the player prepared, so resumeMusic can
        // start again from the beginning without another prepare.
        this.mediaPlayer.pause();
        this.mediaPlayer.seekTo(0);
    }

    @JavascriptInterface
    public void playBuAd(String type, String id) {
        // Ad calls and view updates are posted to the main thread because bridge methods run off
        // the UI thread.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.log("=======playBuAd");
                adAdapter.playRewardAd("Toutiao", "YOUR_REWARD_SLOT_ID");
            }
        });

    }

    @JavascriptInterface
    public void loadBuAd(String type, String id) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.log("=======loadBuAd");
                // type is passed as the user id, and sync is true, so the adapter reports the
                // outcome to JavaScript under "loadBuAd" even when an ad is already cached or
                // loading.
                adAdapter.loadRewardAd(type, "YOUR_REWARD_SLOT_ID", true);
            }
        });

    }

    @JavascriptInterface
    public void getSystemInfo() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager) mMainActivity.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);
                JSONObject jsonResult = new JSONObject();
                try {
                    // totalMem is in bytes. The reply {memory, deviceModel, osVer} goes to the
                    // "getSystemInfo" callback.
                    jsonResult.put("memory", memoryInfo.totalMem);
                    jsonResult.put("deviceModel", DeviceModelUtil.getDeviceModel());
                    jsonResult.put("osVer", "Android " + Build.VERSION.RELEASE);
                    Logger.log("=======getSystemInfo");
                    mMainActivity.invokeCallback("getSystemInfo", jsonResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void showInterstitialAd() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.log("=======showInterstitialAd");
                adAdapter.showInterstitial("YOUR_INTERSTITIAL_SLOT_ID");
            }
        });
    }

    @JavascriptInterface
    public void share(String title, String image, String query) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.log("=======share");
                mMainActivity.Share(title, image, query);
            }
        });
    }

    @JavascriptInterface
    public void login() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonResult = new JSONObject();
                try {
                    // On success the reply always carries success true with the device id; if a
                    // JSON put throws, no callback is sent.
                    jsonResult.put("deviceId", DeviceIdUtil.getDeviceId(mMainActivity.getApplicationContext()));
                    jsonResult.put("success", true);
                    Logger.log("=======login");
                    mMainActivity.invokeCallback("login", jsonResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void openUrl(String url) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Builds a VIEW intent in the BROWSABLE category. Component and selector are
                // cleared so the system picks the handler from the URI alone.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                mMainActivity.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void setTips(String word) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @JavascriptInterface
    public void setFontColor(String color) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
                // IllegalArgumentException for other strings, here on the main thread.
                MainActivity.mSplashDialog.setTipColor(Color.parseColor(color));
            }
        });
    }

    @JavascriptInterface
    public void loading(final double percent) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The value is treated as a percentage, truncated, then scaled to a fraction: 57.9
                // becomes 57, then 0.57.
                int pc = (int)percent;
                MainActivity.mSplashDialog.setProgress(pc / 100.0);
            }
        });
    }

    @JavascriptInterface
    public void showTextInfo(final boolean isShow) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.setContentVisible(isShow);
            }
        });
    }

    @JavascriptInterface
    public void bgColor(String color) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.setLayoutColor(Color.parseColor(color));
            }
        });
    }

    @JavascriptInterface
    public void hideSplash() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.hide();
            }
        });
    }

    /**
     * This method and onShowCallback send the same "onShow" event with an empty result; the two
     * hide methods likewise both send "onHide".
     */
    public void onshowCallback() {
        invokeCallback("onShow", "");
    }

    public void onhideCallback() {
        invokeCallback("onHide", "");
    }

    public void onShowCallback() {
        invokeCallback("onShow", "");
    }

    public void onHideCallback() {
        invokeCallback("onHide", "");
    }

    /**
     * If a put throws, the "share" callback still fires with whatever keys were already added.
     */
    public void shareEndCallback(boolean success, String info) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            result.put("reason", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mMainActivity.invokeCallback("share", result.toString());
    }

    @JavascriptInterface
    public void clearNotifications() {
        Logger.log("=======clearNotifications");
        // cancelAll removes notifications already shown. The loop below then removes alarms that
        // have not fired yet. Unlike most bridge methods, this work runs on the calling thread.
        NotificationManager manager = (NotificationManager) mMainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        // Request codes are walked from 0 to at least 20, or up to the highest id issued in this
        // process: counter 7 gives 0..20, counter 35 gives 0..35. An intent with the same
        // component but no extras still matches a scheduled broadcast, because PendingIntent
        // matching ignores extras.
        for (int scheduledId = 0; scheduledId <= Math.max(20, IdGenerator.counter.get()); scheduledId++) {
            Intent intent = new Intent(mMainActivity, NotificationPublisher.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mMainActivity, scheduledId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) mMainActivity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        mMainActivity.operateEndCallback("clearNotifications", true);
    }

    public void invokeCallback(String method, String result) {
        mMainActivity.invokeCallback(method, result);
    }

    /**
     * The handler is created when the class loads and bound to the main looper, so posted
     * runnables run on the UI thread whichever thread posts them.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());

    /**
     * A process-wide counter starting at 0. incrementAndGet makes the first id 1, and the atomic
     * update keeps ids unique when bridge calls arrive concurrently. The counter starts again from
     * 0 in a new process.
     */
    public static class IdGenerator {
        public static final AtomicInteger counter = new AtomicInteger(0);

        public static int nextId() {
            return counter.incrementAndGet();
        }
    }

    @JavascriptInterface
    public void scheduleNotification(long timestamp, String title, String body) {
        Logger.log("=======scheduleNotification timestamp: %s, title: %s, content: %s", timestamp, title, body);
        // One value serves as the notification id in the broadcast extra and as the request code
        // of both PendingIntents. A distinct request code keeps each schedule's PendingIntent
        // separate, so FLAG_UPDATE_CURRENT does not overwrite an earlier one.
        int scheduledId = IdGenerator.nextId();
        int requestCode = scheduledId;

        // Tapping the notification opens MainActivity.
        Intent notificationIntent = new Intent(mMainActivity, MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(mMainActivity, requestCode, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mMainActivity, "");
        // The second setDefaults call replaces the first, so the notification uses only the
        // default sound and lights. setWhen shows the scheduled time.
        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(timestamp)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent);

        Intent intent = new Intent(mMainActivity, NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.notificationIdKey, scheduledId);
        // The notification is built now and carried as a Parcelable extra. NotificationPublisher
        // receives it, together with the id, under its own keys when the alarm fires.
        intent.putExtra(NotificationPublisher.notificationKey, builder.build());
        PendingIntent pending = PendingIntent.getBroadcast(mMainActivity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) mMainActivity.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP reads timestamp as wall-clock milliseconds since the epoch and wakes the
        // device. On API 19+ set is inexact, so delivery may come somewhat late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, pending);
        mMainActivity.operateEndCallback("scheduleNotification", true);
    }
}
