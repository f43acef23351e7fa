/*
 * Lists the sounds of one category, named by the "category" intent extra, from MainActivity's
 * static soundList, and lets the user play them, toggle favorites or open them in the floating
 * window. onCreate filters soundList once and binds the result to a ListAdapter whose listener
 * shares a single MediaPlayer field with stopMediaPlayer. The four category buttons restart this
 * activity with a fixed category instead of refiltering in place. Favorites use the same
 * "%"-terminated preference string as FavoriteActivity.
 */
package com.eldemex.kizsesisakasipro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.eldemex.kizsesisakasipro.Adapter.ListAdapter;
import com.eldemex.kizsesisakasipro.Adapter.Sound_Get_Set;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoundListActivity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;

    private Context context;
    private MediaPlayer mediaPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_list);
        // getExtras() must be non-null and hold "category"; MainActivity and refreshList always
        // put it. Lowercasing and trimming here and on each sound makes the match ignore case and
        // outer spaces, so " Genel 1" matches "genel 1".
        String category = getIntent().getExtras().getString("category").toLowerCase().trim();

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.adView);

        adView.loadAd(adRequest);

        ArrayList<Sound_Get_Set> list = new ArrayList<>();

        RecyclerView recyclerView = findViewById(R.id.recyclerview);

        // Keeps soundList's order. While soundList is empty, as before a load succeeds, the list
        // is empty too.
        for(int i=0;i<MainActivity.soundList.size(); i++){
            Sound_Get_Set sound = MainActivity.soundList.get(i);

            if(sound.getSoundCategory().toLowerCase().trim().equals(category)){
                list.add(sound);
            }
        }

        context = getApplicationContext();

        recyclerView.setAdapter(new ListAdapter(context,list, new ListAdapter.Listener() {
            @Override
            public void onPlaySound(String soundPath) {
                stopMediaPlayer();
                // Uses the application context. stopMediaPlayer above has already released the
                // previous player, so only one plays at a time.
                mediaPlayer = MediaPlayer.create(context, Uri.parse(soundPath));
                // create returns null when the source can't be opened, e.g. offline.
                if (mediaPlayer != null) mediaPlayer.start();
            }

            @Override
            public void onFavoriteChange(String soundID, boolean isAdding) {
                // Re-read on every change, in the same format as FavoriteActivity. Removal drops
                // only the first match, and adding appends even if the ID is present, so "3%" plus
                // "3" becomes "3%3%".
                List<String> favoriteSounds = new ArrayList<>(Arrays.asList(sharedPreferences.getString("favorite","").split("%")));
                if(!isAdding){
                    for(int i=0; i<favoriteSounds.size();i++){
                        if(favoriteSounds.get(i).equals(soundID)){
                            favoriteSounds.remove(i);break;
                        }
                    }
                }else{
                    favoriteSounds.add(soundID);
                }

                StringBuilder stringBuilder = new StringBuilder();
                for (int i=0;i<favoriteSounds.size();i++){
                    stringBuilder.append(favoriteSounds.get(i)).append("%");
                }

                sharedPreferences.edit().putString("favorite",stringBuilder.toString()).apply();
            }
        },false));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);

        // Category names are passed as they stand; the new activity lowercases and trims them.
        findViewById(R.id.button).setOnClickListener(view -> refreshList("tanışma"));
        findViewById(R.id.button3).setOnClickListener(view -> refreshList("genel 1"));
        findViewById(R.id.button5).setOnClickListener(view -> refreshList("genel 2"));
        findViewById(R.id.button2).setOnClickListener(view -> refreshList("pubg"));
        // Sends this category's filtered list to the floating window.
        findViewById(R.id.openFloating).setOnClickListener(view -> MainActivity.startFloating(SoundListActivity.this,list));
        // Assigned after the adapter is built. The listener reads it only when a favorite is
        // tapped, by which time onCreate has finished.
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),MODE_PRIVATE);
    }

    /**
     * Stops playback, starts a fresh copy of this activity with the new category and finishes this
     * one, so the back stack keeps a single list screen.
     */
    private void refreshList(String category){
        stopMediaPlayer();
        Intent intent = new Intent(SoundListActivity.this, SoundListActivity.class);
        intent.putExtra("category",category);
        startActivity(intent);
        finish();
    }

    /**
     * Does nothing when no player exists, so onStop and onBackPressed may both call it.
     */
    private void stopMediaPlayer(){
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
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

        // Request code 5 comes from MainActivity.startManageDrawOverlaysPermission, which
        // startFloating calls with this activity. resultCode is ignored and the permission is read
        // again before showing the window startFloating already built.
        if (requestCode == 5) {
            if (MainActivity.canDrawOverlays()) {
                MainActivity.simpleFloatingWindow.show();
            } else {
                Toast.makeText(context, "Bu işlem için izin vermeniz gerekmekte!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
