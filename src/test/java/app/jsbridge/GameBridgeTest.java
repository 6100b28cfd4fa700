/*
 * Drives GameBridge through GameHost's launch and call helpers on a launched MainActivity. Each
 * reply to the page is read back from PageScripts.sent, where it arrives as a trigger script
 * carrying JSON. The tests cover login and system info, the splash dialog, sounds and music,
 * sharing with its image file, and scheduled notifications. Robolectric shadows expose the started
 * intents, sound pool playbacks and posted notifications.
 */
package app.jsbridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.prilarel.minigame.GameHost;
import com.prilarel.minigame.MainActivity;
import com.prilarel.minigame.PageScripts;

import app.jsbridge.core.DeviceIdUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class GameBridgeTest extends GameHost {
    /** The last answer the page got for func. */
    public static String answer(String func) {
        // A reply is a trigger call naming func, then a JSON argument, then a closing parenthesis.
        // The search runs from the newest script back, and the text between the prefix and the
        // last character is parsed for its data field.
        String prefix = "AlipayJSBridge.trigger(\"" + func + "\", ";
        for (int i = PageScripts.sent.size() - 1; i >= 0; i--) {
            String script = PageScripts.sent.get(i);
            if (script.contains(prefix)) {
                String param = script.substring(script.indexOf(prefix) + prefix.length(), script.length() - 1);
                return JSON.parseObject(param).getString("data");
            }
        }
        // null when the page never got a reply for func.
        return null;
    }

    /** A field Robolectric's shadow keeps to itself. */
    static Object field(Object shadow, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the shadow's own class, not its superclasses.
        Field field = shadow.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(shadow);
    }

    @Test
    public void systemCallsAnswerInThePage() {
        MainActivity game = launch();
        call("login", "{}");
        // login replies with the device id DeviceIdUtil derives for this activity.
        assertEquals(DeviceIdUtil.getDeviceId(game), JSON.parseObject(answer("login")).getString("deviceId"));
        call("getSystemInfo", "{}");
        assertTrue(answer("getSystemInfo").contains("\"osVer\":\"Android "));
        call("openUrl", "{\"url\":\"https://example.org/more\"}");
        Intent browser = shadowOf(game).getNextStartedActivity();
        // Other started activities are skipped until the first view intent.
        while (!Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = shadowOf(game).getNextStartedActivity();
        }
        assertEquals(Uri.parse("https://example.org/more"), browser.getData());
    }

    @Test
    public void splashCallsDriveTheSplash() {
        launch();
        SplashDialog splash = MainActivity.mSplashDialog;
        // Each splash call sets one widget: the progress value, the tip text color, the layout
        // background and the progress bar's visibility.
        call("loading", "{\"percent\":45}");
        assertEquals(45, splash.progressBar.getProgress());
        call("setFontColor", "{\"color\":\"#ff0000\"}");
        // Color strings become opaque ARGB, so #ff0000 reads as 0xffff0000.
        assertEquals(0xffff0000, splash.tipsView.getCurrentTextColor());
        call("bgColor", "{\"color\":\"#00ff00\"}");
        assertEquals(0xff00ff00, ((ColorDrawable) splash.layout.getBackground()).getColor());
        call("showTextInfo", "{\"isShow\":false}");
        assertEquals(View.INVISIBLE, splash.progressBar.getVisibility());
    }

    @Test
    public void audioCallsPlayTheGamesSounds() throws Exception {
        MainActivity game = launch();
        call("playSound", "{\"soundName\":\"silence\",\"loop\":-1}");
        // The first play registers the sound under its name; the load is then completed by hand
        // below.
        assertTrue(game.jsBridge.mapSounds.containsKey("silence"));
        // Robolectric never finishes loading from a descriptor; the load's end is told here.
        SoundPool pool = game.jsBridge.spSound;
        ((SoundPool.OnLoadCompleteListener) field(shadowOf(pool), "listener")).onLoadComplete(pool, game.jsBridge.mapSounds.get("silence"), 0);
        call("playSound", "{\"soundName\":\"silence\",\"loop\":-1}");
        List<ShadowSoundPool.Playback> played = (List<ShadowSoundPool.Playback>) field(shadowOf(pool), "playedSounds");
        // Two playbacks are recorded across the completed load and the second call, each keeping
        // loop -1.
        assertEquals(2, played.size());
        assertEquals(-1, played.get(0).loop);
        assertEquals(-1, played.get(1).loop);
        call("playMusic", "{\"musicName\":\"silence\",\"loop\":-1}");
        MediaPlayer player = game.jsBridge.mediaPlayer;
        // Loop -1 makes the media player loop.
        assertTrue(player.isPlaying() && player.isLooping());
        call("pauseMusic", "{}");
        assertFalse(player.isPlaying());
        call("resumeMusic", "{}");
        assertTrue(player.isPlaying());
        call("stopMusic", "{}");
        assertFalse(player.isPlaying());
        // After stop the player is idle at position 0.
        assertEquals(0, player.getCurrentPosition());
        // An unknown music name leaves the stopped player idle.
        call("playMusic", "{\"musicName\":\"missing\",\"loop\":-1}");
        assertFalse(player.isPlaying());
    }

    @Test
    public void shareSendsTheImageAndAnswers() throws Exception {
        MainActivity game = launch();
        call("share", "{\"title\":\"Play with me\"}");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(game).getNextStartedActivity();
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
        // The image is shared as a content URI under the app's file provider authority.
        assertEquals("com.example.hamster.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertEquals("{\"success\":true,\"reason\":\"success\"}", answer("share"));
        byte[] image = Files.readAllBytes(new File(game.getExternalCacheDir(), "share.png").toPath());
        // The first four bytes are the PNG signature; Latin-1 maps each byte to one char.
        assertEquals("\u0089PNG", new String(image, 0, 4, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void shareThatCannotWriteItsImageAnswersFailure() {
        MainActivity game = launch();
        // A folder in the image's place: the file cannot be written.
        new File(game.getExternalCacheDir(), "share.png").mkdirs();
        call("share", "{\"title\":\"Play with me\"}");
        // The failure reply carries reason.write_failed, and the loop below checks that no chooser
        // was started.
        assertEquals("{\"success\":false,\"reason\":\"reason.write_failed\"}", answer("share"));
        for (Intent started; (started = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
        }
    }

    @Test
    public void notificationsArePostedWhenTheAlarmFires() throws Exception {
        launch();
        // Twenty were scheduled before in this process.
        GameBridge.IdGenerator.counter.set(20);
        // One second ahead on Robolectric's clock, so the 1500 ms wait below passes it.
        long at = org.robolectric.shadows.ShadowSystem.currentTimeMillis() + 1000;
        call("scheduleNotification", "{\"timestamp\":" + at + ",\"title\":\"Come back\",\"body\":\"Energy is full\"}");
        assertEquals("{\"success\":true}", answer("scheduleNotification"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing is posted before the alarm time.
        assertEquals(0, shadowOf(manager).size());
        waitFor(1500);
        assertEquals("Come back", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
        // A second notification is scheduled 1.5 s after the first and cleared before it fires.
        // The counts after the next wait show that clearing removes the posted one and cancels the
        // pending one.
        call("scheduleNotification", "{\"timestamp\":" + (at + 1500) + ",\"title\":\"Come back\",\"body\":\"Energy is full\"}");
        // Clears the sent scripts so that only the clear call's scripts remain to be searched.
        PageScripts.sent.clear();
        call("clearNotifications", "{}");
        assertEquals("{\"success\":true}", answer("clearNotifications"));
        assertEquals(0, shadowOf(manager).size());
        waitFor(1500);
        assertEquals(0, shadowOf(manager).size());
    }
}
