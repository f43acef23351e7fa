/*
 * Lists every sound in MainActivity.soundList with a search box, a banner ad and a button that
 * opens a floating window. Typing filters the ListAdapter. Tapping a row plays its path through a
 * single MediaPlayer field, which stopMediaPlayer stops and releases before each new sound and
 * when the activity stops or back is pressed. Heart taps rewrite the "favorite" string in the
 * app-name SharedPreferences, which the adapter reads on each bind.
 */
package com.eldemex.kizsesisakasipro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.eldemex.kizsesisakasipro.Adapter.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class tumsesler extends AppCompatActivity {
    private AdView adView;
    MediaPlayer mediaPlayer;
    private Context context;
    private ListAdapter adapter;
    EditText arama;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tumsesler);

        arama = findViewById(R.id.editTextTextPersonName2);

        // adapter is assigned further down in onCreate, so these callbacks rely on no text change
        // reaching the field before that point; each edit fires all three, and each new filter
        // call supersedes pending ones.
        arama.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);

        RecyclerView recyclerView = findViewById(R.id.list);

        // The application context is what the adapter, the preferences and each MediaPlayer
        // receive.
        context = getApplicationContext();
        final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), MODE_PRIVATE);

        // The adapter gets MainActivity.soundList itself, and the final false keeps hearts
        // visible.
        adapter = new ListAdapter(context, MainActivity.soundList, new ListAdapter.Listener() {
            @Override
            public void onPlaySound(String soundPath) {
                // Only one sound plays at a time; the previous player is stopped and released before
                // a new one is created.
                stopMediaPlayer();
                mediaPlayer = MediaPlayer.create(context, Uri.parse(soundPath));
                // create returns null when the source can't be opened, e.g. offline.
                if (mediaPlayer != null) mediaPlayer.start();
            }

            @Override
            public void onFavoriteChange(String soundID, boolean isAdded) {
                // Favourites are stored as a "%"-separated list of sound IDs
                final List<String> arrayList = new ArrayList<>(Arrays.asList(sharedPreferences.getString("favorite", "").split("%")));
                // Removal drops only the first matching entry, and adding appends without checking
                // for an existing copy, so the same ID can be stored more than once.
                if (!isAdded) {
                    for (int a = 0; a < arrayList.size(); a++) {
                        if (arrayList.get(a).equals(soundID)) {
                            arrayList.remove(a);
                            break;
                        }
                    }
                } else {
                    arrayList.add(soundID);
                }
                // The list is rebuilt with a trailing "%", so ["3","7"] becomes "3%7%"; the empty
                // entry left by splitting "" gives a leading "%", as ["","5"] becomes "%5%", which
                // splits back the same way.
                StringBuilder stringBuilder = new StringBuilder();
                for (int a = 0; a < arrayList.size(); a++) {
                    stringBuilder.append(arrayList.get(a)).append("%");
                }
                // apply writes to disk asynchronously, but the in-memory value changes at once, so
                // the next bind already sees it.
                sharedPreferences.edit().putString("favorite", stringBuilder.toString()).apply();
            }
        }, false);
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Opens the floating window with this activity and the full, unfiltered sound list.
        findViewById(R.id.openFloating).setOnClickListener(v -> MainActivity.startFloating(tumsesler.this, MainActivity.soundList));
    }

    /**
     * Does nothing when no player exists, and nulls the field after release so a later call or
     * onPlaySound never touches a released player.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopMediaPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopMediaPlayer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 5 the floating window is shown only if overlay drawing is now allowed;
        // otherwise a long toast is shown instead.
        if (requestCode == 5) {
            if (MainActivity.canDrawOverlays()) {
                MainActivity.simpleFloatingWindow.show();
            } else {
                Toast.makeText(context, "Bu işlem için izin vermeniz gerekmekte!", Toast.LENGTH_LONG).show();
            }
        }
    }

}
