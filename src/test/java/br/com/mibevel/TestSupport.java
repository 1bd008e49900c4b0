package br.com.mibevel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.stub.ApiServer;

import java.util.function.BooleanSupplier;

/**
 * The API stand-in, started once on a free port, and a wait that lets Volley's threads answer.
 */
public final class TestSupport {

    private static ApiServer server;

    /** The stand-in, with the app pointed at it. */
    public static synchronized ApiServer api() throws Exception {
        if (server == null) server = ApiServer.start(0);
        MibevelServiceConfig.setUrl(server.url());
        return server;
    }

    /** Runs the main looper until condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
