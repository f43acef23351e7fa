package com.eldemex.kizsesisakasipro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;

import soundsapi.SoundsApiServer;

/** Test helper: the sounds API stand-in at the address the build gave the app, and the main screen that loads from it. */
final class Catalogue {

    static HttpServer startServer() throws IOException {
        Uri api = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.sounds_api));
        return SoundsApiServer.start(api.getPort(), Path.of("stubs/server/sounds.tsv"));
    }

    /** Starts MainActivity as the launcher does and waits until its API call has answered. */
    static MainActivity startMain() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        awaitResponse(activity);
        return activity;
    }

    /** Volley answers on the main looper from its own threads: idle it until the progress bar hides. */
    static void awaitResponse(MainActivity activity) throws InterruptedException {
        View progressBar = activity.findViewById(R.id.progressBar);
        for (int i = 0; i < 400 && progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }
}
