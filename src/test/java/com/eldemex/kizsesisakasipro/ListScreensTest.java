package com.eldemex.kizsesisakasipro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 3 to 7: the list screens, with the catalogue loaded from the API stand-in by MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ListScreensTest {
    private HttpServer server;
    private MainActivity main;

    @Before
    public void loadCatalogue() throws Exception {
        server = Catalogue.startServer();
        main = Catalogue.startMain();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void categoryButtonOpensItsSoundsAndSwitchButtonsReopenTheList() {
        ViewGroup grid = main.findViewById(R.id.gridLayout);
        grid.getChildAt(1).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("genel 1", opened.getStringExtra("category"));
        SoundListActivity list = start(SoundListActivity.class, opened).get();
        assertEquals(List.of("Şaşırdım", "Güldüm"), names(list.findViewById(R.id.recyclerview)));

        int[] buttons = {R.id.button, R.id.button3, R.id.button5, R.id.button2};
        String[] categories = {"tanışma", "genel 1", "genel 2", "pubg"};
        for (int i = 0; i < buttons.length; i++) {
            list.findViewById(buttons[i]).performClick();
            assertEquals(categories[i], shadowOf(list).getNextStartedActivity().getStringExtra("category"));
        }
        assertTrue(list.isFinishing());
        // The catalogue writes "PUBG": matching ignores case.
        Intent pubg = new Intent(main, SoundListActivity.class).putExtra("category", " pubg");
        assertEquals(List.of("Beni bekle", "Sağdan gel"),
                names(start(SoundListActivity.class, pubg).get().findViewById(R.id.recyclerview)));
    }

    @Test
    public void tappingRowPlaysItsSoundStopsThePreviousOneAndLeavingStopsIt() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<SoundListActivity> controller = start(SoundListActivity.class,
                new Intent(main, SoundListActivity.class).putExtra("category", "tanışma"));
        RecyclerView rows = controller.get().findViewById(R.id.recyclerview);

        rows.getChildAt(0).performClick();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource("https://sounds-api.example/sounds/adin-ne.mp3"),
                ((ShadowMediaPlayer) shadowOf(players.get(0))).getDataSource());
        rows.getChildAt(1).performClick();
        assertFalse(players.get(0).isPlaying());
        assertTrue(players.get(1).isPlaying());

        controller.pause().stop();
        assertFalse(players.get(1).isPlaying());
    }

    @Test
    public void heartTogglesTheStoredFavouriteAndItsImage() {
        Intent intent = new Intent(main, SoundListActivity.class).putExtra("category", "genel 2");
        RecyclerView rows = start(SoundListActivity.class, intent).get().findViewById(R.id.recyclerview);
        ImageView heart = rows.getChildAt(0).findViewById(R.id.soundFavorite);
        assertEquals(R.drawable.ic_favorite_1, shadowOf(heart.getDrawable()).getCreatedFromResId());

        heart.performClick();
        assertEquals(List.of("21"), storedFavourites());
        assertEquals(R.drawable.ic_favorite_2, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // Shown again, the list shows the stored state, and the heart removes it.
        rows = start(SoundListActivity.class, intent).get().findViewById(R.id.recyclerview);
        heart = rows.getChildAt(0).findViewById(R.id.soundFavorite);
        assertEquals(R.drawable.ic_favorite_2, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(List.of(), storedFavourites());
        assertEquals(R.drawable.ic_favorite_1, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favouritesScreenListsFavouritesInCatalogueOrderOrTheEmptyText() {
        preferences().edit().putString("favorite", "3%21%").commit();
        main.favorite(null);
        FavoriteActivity favourites = start(FavoriteActivity.class, shadowOf(main).getNextStartedActivity()).get();
        assertEquals(List.of("Alo?", "Merhaba"), names(favourites.findViewById(R.id.recyclerview)));
        assertEquals(View.GONE, favourites.findViewById(R.id.noDataText).getVisibility());

        preferences().edit().putString("favorite", "").commit();
        favourites = start(FavoriteActivity.class, new Intent(main, FavoriteActivity.class)).get();
        assertEquals(View.GONE, favourites.findViewById(R.id.recyclerview).getVisibility());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.noDataText).getVisibility());
    }

    @Test
    public void allSoundsScreenSearchesNameAndCategoryIgnoringCase() throws Exception {
        main.tumsesler(null);
        tumsesler all = start(tumsesler.class, shadowOf(main).getNextStartedActivity()).get();
        RecyclerView list = all.findViewById(R.id.list);
        assertEquals(8, names(list).size());

        EditText search = all.findViewById(R.id.editTextTextPersonName2);
        assertEquals(List.of("Beni bekle", "Sağdan gel"), search(search, list, "Pubg"));
        assertEquals(List.of("Merhaba"), search(search, list, "MERHABA"));
        assertEquals(8, search(search, list, "yok böyle").size());
    }

    private static List<String> search(EditText field, RecyclerView list, String text) throws InterruptedException {
        field.setText(text);
        // The filter runs on its own thread and publishes on the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        return names(list);
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static List<String> names(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.soundName)).getText().toString());
        }
        return names;
    }

    private static android.content.SharedPreferences preferences() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    private static List<String> storedFavourites() {
        List<String> ids = new ArrayList<>(Arrays.asList(preferences().getString("favorite", "").split("%")));
        ids.remove("");
        return ids;
    }
}
