package com.mivorio.dev753202.app945598;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.YouTubeApiStandIn;

/**
 * The host's part for tests and the example: the YouTube stand-in on this machine, the started
 * YouTubeService intents run, and the main looper idled until the screen shows what is awaited.
 */
final class FeedTestHost {
    static final Path DATA = Paths.get("stubs/youtube/youtube-data.tsv");

    private FeedTestHost() {
    }

    static YouTubeApiStandIn startStandIn(final Path data) throws IOException {
        YouTubeApiStandIn standIn = YouTubeApiStandIn.start(0, data);
        System.setProperty("youtube.rootUrl", standIn.rootUrl());
        return standIn;
    }

    /**
     * Runs each YouTubeService intent that was started, as the system would, and returns how many;
     * what they broadcast reaches the screen as the main looper runs.
     */
    static int runStartedServices() {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(YouTubeService.class, intent).get().onHandleIntent(intent);
            count++;
        }
        return count;
    }

    static void idleUntil(final BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("The screen did not show what was awaited within five seconds");
    }
}
