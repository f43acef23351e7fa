package com.eldemex.kizsesisakasipro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;

import com.android.volley.NetworkDispatcher;
import com.eldemex.kizsesisakasipro.Adapter.Sound_Get_Set;
import com.etsy.android.grid.StaggeredGridView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Test
    public void catalogueFillsCategoriesOnceInFirstSeenOrderAndSortsSoundsHighestIdFirst() throws Exception {
        HttpServer server = Catalogue.startServer();
        try {
            MainActivity activity = Catalogue.startMain();

            // "PUBG" keeps its upper case here; only the list screens compare categories ignoring
            // case.
            assertEquals(List.of("tanışma", "genel 1", "genel 2", "PUBG"), categories(activity));
            List<Integer> ids = new ArrayList<>();
            for (Sound_Get_Set sound : MainActivity.soundList) ids.add(sound.getSoundID());
            // There are eight sounds, ordered by descending id.
            assertEquals(List.of(21, 15, 12, 10, 9, 7, 5, 3), ids);
            assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedRequestIsRetriedAfterThreeSeconds() throws Exception {
        // No server is listening yet, so the connection is refused and the error path runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        letErrorArrive();
        assertTrue(MainActivity.soundList.isEmpty());

        HttpServer server = Catalogue.startServer();
        try {
            // Moving the looper clock three seconds runs the posted retry, which now reaches the
            // server.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            Catalogue.awaitResponse(activity);
            assertEquals(8, MainActivity.soundList.size());
            assertEquals(4, categories(activity).size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void retriesShareOneRequestQueueAndStopWithTheScreen() throws Exception {
        // Threads that exist before the screen is built are remembered, so dispatchers left by
        // Robolectric or earlier tests are not counted below.
        Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        letErrorArrive();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        letErrorArrive();
        List<Thread> dispatchers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher && !earlier.contains(thread)) dispatchers.add(thread);
        }
        // A default Volley RequestQueue starts four NetworkDispatcher threads. Exactly four after
        // a first request and a retry shows the retry reused the first queue; a second queue would
        // give eight.
        assertEquals(4, dispatchers.size());

        // Destroying the screen must stop the queue: each dispatcher is joined for up to one
        // second and must then be dead.
        controller.pause().stop().destroy();
        for (Thread dispatcher : dispatchers) {
            dispatcher.join(1000);
            assertFalse(dispatcher.isAlive());
        }
        // A new main screen loads the catalogue; the finished one's retry must not clear it.
        HttpServer server = Catalogue.startServer();
        try {
            Catalogue.startMain();
            // These three seconds let any retry posted by the destroyed screen fire, and
            // letErrorArrive then lets its outcome reach the main looper.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            letErrorArrive();
            assertEquals(8, MainActivity.soundList.size());
        } finally {
            server.stop(0);
        }
    }

    /** No server listens: lets the refused request's error arrive and post the retry. */
    private static void letErrorArrive() throws InterruptedException {
        // Forty rounds of 25 ms give Volley's threads about one second of real time to fail the
        // connection and post the error to the main looper.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static List<String> categories(MainActivity activity) {
        // Each item in the grid adapter is a category name, so the cast to String holds.
        ListAdapter adapter = ((StaggeredGridView) activity.findViewById(R.id.gridLayout)).getAdapter();
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) categories.add((String) adapter.getItem(i));
        return categories;
    }
}
