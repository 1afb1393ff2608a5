/*
 * Starts one local SignServer and one PushRelay for the whole JVM and points the app at them
 * through system properties. await bridges the gap between server threads and Robolectric's main
 * looper by idling that looper while it polls. Every test class calls start in its setup, so
 * accounts and contracts from earlier tests stay on the same server.
 */
package com.zenlevex.cloud.sign;


import org.robolectric.shadows.ShadowLooper;

import standin.PushRelay;
import standin.SignServer;

/**
 * Starts the signing-server and push-relay stand-ins once, on free loopback ports, and points the
 * app's settings at them; SignApi answers from its own threads, so tests wait with await.
 */
public class StandIns {
    public static SignServer server;
    public static PushRelay relay;

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Synchronized, with a null check, so repeated calls return the same server. Port 0 lets each
     * listener pick a free port.
     */
    public static synchronized SignServer start() throws Exception {
        if (server == null) {
            relay = new PushRelay(PushRelay.DEFAULT_APP_SECRET);
            relay.start(0);
            server = new SignServer();
            // The pusher is set before start, so pushes from the first request onward go through
            // the relay.
            server.setPusher(relay::push);
            server.start(0);
            // The properties are set after start because the ports are only known then.
            System.setProperty("cloudsign.server_url", "http://127.0.0.1:" + server.getPort());
            System.setProperty("cloudsign.push_host", PushRelay.HOST);
            System.setProperty("cloudsign.push_port", String.valueOf(relay.getPort()));
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round first runs the tasks posted to the main looper, where SignApi replies
            // land, and then checks the condition.
            ShadowLooper.idleMainLooper();
            if (condition.holds()) {
                return;
            }
            // The deadline is checked only after a failed check, so a condition that holds is
            // never reported as timed out. An exception from holds stops the wait at once.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
