// The start of the game, with Robolectric as the host (mvn -q test -Dtest=StartApp -Dcalls=FILE).
// With the server stand-ins of GameHost running, launches MainActivity, grants each permission it
// asks for as a user tapping Allow, waits for the attached page, then plays the page's part from
// FILE, one line each: a bridge call "action {json params}", sent as the page's script sends it
// (NebulaBridge.call), or a user action "!click <view id name>", "!back" or "!wait <ms>".
// Activities the app starts are launched in turn (one started for a result hands it back when it
// finishes), and a video on screen plays to its end. Prints every script sent into the page,
// activity started, notification posted, toast and dialog shown; saves the screen (every window on
// it) to target/screen.png.
package com.prilarel.minigame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends GameHost {
    /** The activities on screen, the top one first. */
    static final Deque<ActivityController<? extends Activity>> shown = new ArrayDeque<>();
    /** The request code each launched activity was started with; -1: not for a result. */
    static final Map<Activity, Integer> requestCodes = new HashMap<>();
    static int scripts, toasts, dialogs, notifications;

    @Test
    public void start() throws Exception {
        launch();
        shown.push(controller);
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 2);
            if (parts[0].equals("!click")) {
                click(parts[1]);
            } else if (parts[0].equals("!back")) {
                top().onBackPressed();
            } else if (parts[0].equals("!wait")) {
                waitFor(Long.parseLong(parts[1]));
            } else {
                call(parts[0], parts.length > 1 ? parts[1] : "{}");
            }
            report();
        }
        screenshot();
    }

    static void click(String idName) {
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && windows.get(i).getVisibility() == View.VISIBLE) {
                view.performClick();
                idle();
                return;
            }
        }
        System.out.println("no view " + idName + " on screen");
    }

    /** The windows on screen (the activity's, its dialogs' and pop-ups'), the top one last. */
    static List<View> windows() {
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(top().getWindowManager())).getViews());
        // The window manager stacks a window by its type: an activity's own window under its dialogs.
        views.sort(Comparator.comparingInt(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type));
        return views;
    }

    static Activity top() {
        return shown.peek().get();
    }

    static void report() {
        while (shown.size() > 1 && top().isFinishing()) {
            Activity done = shown.pop().pause().stop().destroy().get();
            if (requestCodes.get(done) >= 0) {
                shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            shown.peek().resume();
            idle();
        }
        printScripts();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            System.out.println("activity " + started.intent);
            if (started.intent.getComponent() != null) {
                launchActivity(started.intent);
                requestCodes.put(top(), started.requestCode);
                printScripts();
            }
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (; notifications < shadowOf(manager).size(); notifications++) {
            System.out.println("notification " + shadowOf(shadowOf(manager).getAllNotifications().get(notifications)).getContentTitle());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast  " + ShadowToast.getTextOfLatestToast());
        }
        for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(dialogs);
            System.out.println("dialog " + (dialog instanceof AlertDialog
                    ? shadowOf((AlertDialog) dialog).getMessage() : dialog.getClass().getSimpleName()));
        }
    }

    static void printScripts() {
        for (; scripts < PageScripts.sent.size(); scripts++) {
            System.out.println("page   <- " + PageScripts.sent.get(scripts));
        }
    }

    static void launchActivity(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shown.peek().pause();
            shown.push(Robolectric.buildActivity(type, intent).setup());
            allow(top());
            play(top().getWindow().getDecorView());
            idle();
        } catch (ClassNotFoundException e) {
            System.out.println("activity not in the app: " + intent.getComponent());
        }
    }

    /** The device plays each video on the screen to its end. */
    static void play(View view) {
        if (view instanceof VideoView) {
            // A device hands these listeners the MediaPlayer; here they get null, so a listener
            // that uses its argument throws.
            shadowOf((VideoView) view).getOnPreparedListener().onPrepared(null);
            shadowOf((VideoView) view).getOnCompletionListener().onCompletion(null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                play(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static void screenshot() throws Exception {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            if (window.getVisibility() == View.VISIBLE) {
                window.draw(canvas);
            }
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen -> target/screen.png");
    }
}
