package com.eldemex.kizsesisakasipro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import soundsapi.SoundsApiServer;

/** Test helper: the sounds API stand-in at the address the build gave the app, and the main screen that loads from it. */
final class Catalogue {

    /**
     * Binds the port of the app's own sounds_api address so its requests land here. The catalogue
     * path is relative to the working directory.
     */
    static HttpServer startServer() throws IOException {
        Uri api = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.sounds_api));
        return SoundsApiServer.start(api.getPort(), Path.of("stubs/server/sounds.tsv"));
    }

    /** Starts MainActivity as the launcher does and waits until its API call has answered. */
    static MainActivity startMain() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the paused looper clock so work posted with a delay during setup runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        awaitResponse(activity);
        return activity;
    }

    /** Volley answers on the main looper from its own threads: idle it until the progress bar hides. */
    static void awaitResponse(MainActivity activity) throws InterruptedException {
        View progressBar = activity.findViewById(R.id.progressBar);
        // At most 400 rounds of 25 ms, about 10 s. It returns without failing if the bar never
        // hides, leaving the caller's asserts to report it.
        for (int i = 0; i < 400 && progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs what the screen posted while starting, before the caller inspects it.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /** The names the list's adapter binds, row by row, whatever fits on the screen. */
    static List<String> names(RecyclerView list) {
        // Unchecked cast, as the adapter's holder type is not known here.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // View type 0 is used for every row. Binding fresh holders also reaches rows that are
            // off screen.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.soundName)).getText().toString());
        }
        return names;
    }
}
