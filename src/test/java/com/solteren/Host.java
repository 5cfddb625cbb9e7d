package com.solteren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.solteren.server.GameServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host's part under Robolectric: the app's sounds, and waiting for the server's replies. */
final class Host {

    /** The game server's stand-in with Ann, the app pointed at it, its sounds registered and on. */
    static GameServer serve() throws IOException {
        // Robolectric's ShadowMediaPlayer only plays a source that has media info registered, so
        // the sounds are registered before any activity creates its players.
        registerSounds();
        // Menu.speaker is static, so it is set here for each test rather than left as the last
        // test set it. "0" is the speaker-on state.
        Menu.speaker = "0";
        GameServer server = new GameServer();
        server.addPlayer("ann@example.com", "Ann", "null", 42, 7, "0");
        // The app reads its base URL from this property. A test may override it afterwards, for
        // example with closedServer().
        System.setProperty("solteren.url", server.url());
        return server;
    }

    /** Stores the player's mail where the app reads it. */
    static void signIn(String mail) {
        RuntimeEnvironment.getApplication().getSharedPreferences("myloginapp", Context.MODE_PRIVATE)
                .edit().putString("0", mail).commit();
    }

    static void registerSounds() {
        for (int sound : new int[] {R.raw.bgmusic, R.raw.endsound, R.raw.rat, R.raw.capturedsound, R.raw.timer}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.solteren/" + sound),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /**
     * Binds a free port and closes it at once, so the URL points at a port where nothing is
     * listening and connections to it are refused.
     */
    static String closedServer() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** Runs the main looper until the condition holds, for twenty seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 800 rounds of 25 ms make the twenty seconds. Idling the main looper runs the replies and
        // callbacks posted to the UI thread.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** The live threads started after the thread numbered after that are running a method of this class. */
    static List<Thread> threads(String className, long after) {
        List<Thread> found = new ArrayList<>();
        Thread.getAllStackTraces().forEach((thread, frames) -> {
            // Thread ids are handed out in increasing order, so an id above `after` means the
            // thread started later.
            if (thread.getId() > after && Arrays.stream(frames).anyMatch(frame -> frame.getClassName().equals(className))) {
                found.add(thread);
            }
        });
        return found;
    }

    static long lastThread() {
        // getAsLong cannot fail, because the calling thread is always in the map.
        return Thread.getAllStackTraces().keySet().stream().mapToLong(Thread::getId).max().getAsLong();
    }

    /** The shown view under root whose text is exactly this, or null. */
    static View find(View root, String text) {
        // isShown() is false when the view or any ancestor is hidden, so views on hidden panels
        // never match. The search is depth-first and the first match wins.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
