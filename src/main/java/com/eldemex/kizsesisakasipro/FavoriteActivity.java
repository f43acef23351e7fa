/*
 * Shows the sounds whose IDs are stored in the "favorite" preference, taken from the list
 * MainActivity loaded, and lets the user play them, change favorites or open them in the floating
 * window. onCreate reads the stored string once and builds favoriteList in soundList order. It
 * hands that list to a ListAdapter whose listener plays sounds through the single mediaPlayer
 * field and rewrites the stored string. The player is released before each new sound and when the
 * screen stops or goes back.
 */
package com.eldemex.kizsesisakasipro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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

public class FavoriteActivity extends AppCompatActivity {

    /**
     * The one player for this screen; null before the first sound and after stopMediaPlayer has
     * released it.
     */
    private MediaPlayer mediaPlayer;
    private SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);

        Context context =getApplicationContext();
        RecyclerView recyclerView = findViewById(R.id.recyclerview);

        // The same preferences file, named after the app name string, that SoundListActivity
        // writes favorites to.
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),MODE_PRIVATE);

        ArrayList<Sound_Get_Set> favoriteList = new ArrayList<>();
        // Favorites are stored as IDs, each followed by "%". "3%7%" splits to ["3","7"] because
        // split drops trailing empty strings, while an empty value gives [""], which matches no
        // ID.
        List<String> favoriteSounds = new ArrayList<>(Arrays.asList(sharedPreferences.getString("favorite","").split("%")));
        // Walks soundList rather than the stored IDs, so favorites keep soundList's order and
        // stored IDs not in soundList are skipped. The break stops a duplicated stored ID from
        // adding the same item twice.
        for (int i=0; i<MainActivity.soundList.size();i++){
            Sound_Get_Set item = MainActivity.soundList.get(i);
            for (int number = 0; number<favoriteSounds.size();number++){
                if(favoriteSounds.get(number).equals(String.valueOf(item.getSoundID()))){
                    favoriteList.add(item);
                    break;
                }
            }
        }

        ListAdapter adapter = new ListAdapter(context, favoriteList, new ListAdapter.Listener() {
            @Override
            public void onPlaySound(String soundPath) {
                stopMediaPlayer();
                mediaPlayer = MediaPlayer.create(context, Uri.parse(soundPath));
                // create returns null when the source can't be opened, e.g. offline.
                if (mediaPlayer != null) mediaPlayer.start();
            }

            @Override
            public void onFavoriteChange(String soundID, boolean isAdding) {
                // Re-reads the stored value on each change instead of reusing the list from
                // onCreate, so earlier changes made on this screen are kept. Only the stored
                // string changes here; favoriteList and the shown rows are not touched.
                List<String> favoriteSounds = new ArrayList<>(Arrays.asList(sharedPreferences.getString("favorite","").split("%")));
                if(!isAdding){
                    for(int i=0; i<favoriteSounds.size();i++){
                        if(favoriteSounds.get(i).equals(soundID)){
                            // Removes only the first matching entry; an ID that is not in the list
                            // leaves it unchanged.
                            favoriteSounds.remove(i);break;
                        }
                    }
                }else{
                    // Appends without checking for an existing entry, so adding an ID twice stores
                    // it twice.
                    favoriteSounds.add(soundID);
                }

                StringBuilder stringBuilder = new StringBuilder();
                for (int i=0;i<favoriteSounds.size();i++){
                    // Example: starting from an empty value the list is [""], adding "5" gives
                    // ["","5"], and the stored value becomes "%5%".
                    stringBuilder.append(favoriteSounds.get(i)).append("%");
                }

                sharedPreferences.edit().putString("favorite",stringBuilder.toString()).apply();
            }
        },false);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // When nothing matched, the list is hidden and the empty-state text is shown instead.
        if(favoriteList.size() == 0){
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.noDataText).setVisibility(View.VISIBLE);
        }

        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),MODE_PRIVATE);
        // Passes favoriteList as built in onCreate; startFloating may ask for overlay permission
        // and come back through onActivityResult.
        findViewById(R.id.openFloating).setOnClickListener(view -> MainActivity.startFloating(FavoriteActivity.this,favoriteList));
    }

    /**
     * Stops playback and releases the player; the next onPlaySound creates a new one.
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
        // Runs in addition to onStop and does nothing if the player is already gone.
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
        // Request code 5 is the overlay-settings screen that MainActivity.startFloating opens
        // through this activity. resultCode is ignored and the permission is read again before
        // showing the window startFloating already built.
        if (requestCode == 5) {
            if (MainActivity.canDrawOverlays()) {
                MainActivity.simpleFloatingWindow.show();
            } else {
                Toast.makeText(this, "Bu işlem için izin vermeniz gerekmekte!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
