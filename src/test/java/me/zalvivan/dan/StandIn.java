package me.zalvivan.dan;

import static org.junit.Assert.fail;

import android.preference.PreferenceManager;

import java.io.IOException;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.StandInServer;

/** The stand-in server for the tests and the start, with the app's server setting pointed at it. */
public final class StandIn {
    private static StandInServer server;

    public static StandInServer use() throws IOException {
        if (server == null) {
            server = new StandInServer(0, Paths.get("stubs/data"));
        }
        pointAppAt("http://127.0.0.1:" + server.port());
        return server;
    }

    public static void pointAppAt(String address) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("server", address).commit();
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds, as the app's network answers arrive on it. */
    public static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
