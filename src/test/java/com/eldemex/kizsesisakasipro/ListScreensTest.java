/*
 * Drives SoundListActivity, FavoriteActivity, tumsesler and the floating window against a
 * catalogue that a fresh server and MainActivity load before each test. Playback is observed
 * through ShadowMediaPlayer: recordPlayers collects each player the app creates, and
 * assertReleased checks that a player reached END. Favourites are read and written directly in the
 * app's SharedPreferences under "favorite", as ids each followed by '%'. The floating window is
 * found by scanning WindowManagerGlobal's root views for the t1liste list.
 */
package com.eldemex.kizsesisakasipro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 3 to 8: the list screens and their floating window, with the catalogue loaded from the API stand-in by MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * Each test starts its own server and stops it afterwards, so the port is free for the next
     * test.
     */
    private HttpServer server;
    /**
     * This is the screen that loaded the catalogue. It serves as the context for intents, and its
     * button handlers are called directly with a null view.
     */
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
        // Child 1 is the second category in first-seen order (tanışma, genel 1, genel 2, PUBG), so
        // it is "genel 1".
        grid.getChildAt(1).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("genel 1", opened.getStringExtra("category"));
        // Catalogue.start runs setup and then idles the main looper, so the rows are bound before
        // they are read.
        SoundListActivity list = Catalogue.start(SoundListActivity.class, opened).get();
        assertEquals(List.of("Şaşırdım", "Güldüm"), Catalogue.names(list.findViewById(R.id.recyclerview)));

        // The buttons pair with the categories by index: button to tanışma, button3 to genel 1,
        // button5 to genel 2, button2 to pubg.
        int[] buttons = {R.id.button, R.id.button3, R.id.button5, R.id.button2};
        String[] categories = {"tanışma", "genel 1", "genel 2", "pubg"};
        for (int i = 0; i < buttons.length; i++) {
            list.findViewById(buttons[i]).performClick();
            assertEquals(categories[i], shadowOf(list).getNextStartedActivity().getStringExtra("category"));
        }
        // Each switch starts a fresh list screen, and this screen has finished itself.
        assertTrue(list.isFinishing());
        // The catalogue writes "PUBG": matching ignores case.
        Intent pubg = new Intent(main, SoundListActivity.class).putExtra("category", " pubg");
        assertEquals(List.of("Beni bekle", "Sağdan gel"),
                Catalogue.names(Catalogue.start(SoundListActivity.class, pubg).get().findViewById(R.id.recyclerview)));
    }

    @Test
    public void tappingRowPlaysItsSoundStopsThePreviousOneAndLeavingStopsIt() {
        // The create listener has to be in place before any tap, because players are created on
        // the tap itself.
        List<MediaPlayer> players = recordPlayers();
        ActivityController<SoundListActivity> controller = Catalogue.start(SoundListActivity.class,
                new Intent(main, SoundListActivity.class).putExtra("category", "tanışma"));
        RecyclerView rows = controller.get().findViewById(R.id.recyclerview);

        rows.getChildAt(0).performClick();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        // The first tanışma row plays its catalogue URL; DataSource equality compares that string.
        assertEquals(DataSource.toDataSource("https://sounds-api.example/sounds/adin-ne.mp3"),
                ((ShadowMediaPlayer) shadowOf(players.get(0))).getDataSource());
        rows.getChildAt(1).performClick();
        // A second tap releases the earlier player before the new one plays, so two sounds never
        // overlap.
        assertReleased(players.get(0));
        assertTrue(players.get(1).isPlaying());

        // Pausing and stopping the screen releases the sound that is playing.
        controller.pause().stop();
        assertReleased(players.get(1));
        // Back on the screen, a source that can't be opened plays nothing, and the next tap plays.
        controller.restart().resume();
        // addException makes setDataSource for merhaba.mp3, row 1, throw. That tap must not crash,
        // and the newest player after tapping row 0 must be playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://sounds-api.example/sounds/merhaba.mp3"), new IOException("offline"));
        rows.getChildAt(1).performClick();
        rows.getChildAt(0).performClick();
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    @Test
    public void heartTogglesTheStoredFavouriteAndItsImage() {
        Intent intent = new Intent(main, SoundListActivity.class).putExtra("category", "genel 2");
        RecyclerView rows = Catalogue.start(SoundListActivity.class, intent).get().findViewById(R.id.recyclerview);
        // The first genel 2 row is sound 21, as storedFavourites shows after the tap.
        ImageView heart = rows.getChildAt(0).findViewById(R.id.soundFavorite);
        // getCreatedFromResId tells the two images apart: ic_favorite_1 when not a favourite,
        // ic_favorite_2 when stored.
        assertEquals(R.drawable.ic_favorite_1, shadowOf(heart.getDrawable()).getCreatedFromResId());

        heart.performClick();
        assertEquals(List.of("21"), storedFavourites());
        assertEquals(R.drawable.ic_favorite_2, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // Shown again, the list shows the stored state, and the heart removes it.
        rows = Catalogue.start(SoundListActivity.class, intent).get().findViewById(R.id.recyclerview);
        heart = rows.getChildAt(0).findViewById(R.id.soundFavorite);
        assertEquals(R.drawable.ic_favorite_2, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        // With the last id removed, storedFavourites drops the empty piece and gives an empty
        // list.
        assertEquals(List.of(), storedFavourites());
        assertEquals(R.drawable.ic_favorite_1, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favouritesScreenListsFavouritesInCatalogueOrderOrTheEmptyText() {
        // "3%21%" stores sounds 3 and 21, each followed by '%'.
        preferences().edit().putString("favorite", "3%21%").commit();
        main.favorite(null);
        FavoriteActivity favourites = Catalogue.start(FavoriteActivity.class, shadowOf(main).getNextStartedActivity()).get();
        RecyclerView rows = favourites.findViewById(R.id.recyclerview);
        // The list is in catalogue order, not stored order. Stored as 3 then 21, they show as 21
        // ("Alo?") then 3 ("Merhaba"), because soundList runs highest id first.
        assertEquals(List.of("Alo?", "Merhaba"), Catalogue.names(rows));
        // The players are recorded only after the screen has started, since they are created on
        // taps.
        List<MediaPlayer> players = recordPlayers();
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        assertReleased(players.get(0));
        assertEquals(View.GONE, favourites.findViewById(R.id.noDataText).getVisibility());

        // An empty string means no favourites: the list is GONE and noDataText is shown.
        preferences().edit().putString("favorite", "").commit();
        favourites = Catalogue.start(FavoriteActivity.class, new Intent(main, FavoriteActivity.class)).get();
        assertEquals(View.GONE, favourites.findViewById(R.id.recyclerview).getVisibility());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.noDataText).getVisibility());
    }

    @Test
    public void allSoundsScreenSearchesNameAndCategoryIgnoringCase() {
        main.tumsesler(null);
        tumsesler all = Catalogue.start(tumsesler.class, shadowOf(main).getNextStartedActivity()).get();
        RecyclerView list = all.findViewById(R.id.list);
        // With no search text, all eight catalogue sounds are listed.
        assertEquals(8, Catalogue.names(list).size());

        List<MediaPlayer> players = recordPlayers();
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertReleased(players.get(0));

        EditText search = all.findViewById(R.id.editTextTextPersonName2);
        // "Pubg" matches the category "PUBG" and "MERHABA" matches a name, both ignoring case.
        assertEquals(List.of("Beni bekle", "Sağdan gel"), search(search, list, "Pubg"));
        assertEquals(List.of("Merhaba"), search(search, list, "MERHABA"));
        // A search with no match leaves the full list of eight rather than an empty one.
        assertEquals(8, search(search, list, "yok böyle").size());
    }

    @Test
    public void windowListsTheScreensSoundsPlaysMovesWhenDraggedAndCloses() {
        // The overlay permission is granted up front, so openFloating shows the window at once.
        ShadowSettings.setCanDrawOverlays(true);
        List<MediaPlayer> players = recordPlayers();
        SoundListActivity list = Catalogue.start(SoundListActivity.class,
                new Intent(main, SoundListActivity.class).putExtra("category", "pubg")).get();

        list.findViewById(R.id.openFloating).performClick();
        View window = floatingWindow();
        RecyclerView rows = window.findViewById(R.id.t1liste);
        assertEquals(List.of("Beni bekle", "Sağdan gel"), Catalogue.names(rows));
        // Rows in the window hide the heart but, being INVISIBLE, still keep its space.
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.soundFavorite).getVisibility());

        rows.getChildAt(1).performClick();
        assertTrue(players.get(0).isPlaying());

        // Past the 5 px threshold, each move shifts the window by its own distance.
        touch(window, MotionEvent.ACTION_DOWN, 5, 5);
        touch(window, MotionEvent.ACTION_MOVE, 15, 5);
        touch(window, MotionEvent.ACTION_MOVE, 65, 35);
        touch(window, MotionEvent.ACTION_UP, 65, 35);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(50, params.x);
        assertEquals(30, params.y);

        rows.getChildAt(0).performClick();
        assertReleased(players.get(0));
        // Closing the window removes it and releases the sound it was playing.
        window.findViewById(R.id.closeDialog).performClick();
        assertNull(floatingWindow());
        assertReleased(players.get(1));
    }

    @Test
    public void withoutPermissionTheScreenAsksAndShowsTheWindowOnlyOnceGranted() {
        preferences().edit().putString("favorite", "15%").commit();
        ShadowSettings.setCanDrawOverlays(false);
        FavoriteActivity favourites = Catalogue.start(FavoriteActivity.class, new Intent(main, FavoriteActivity.class)).get();

        favourites.findViewById(R.id.openFloating).performClick();
        // Without the permission, openFloating starts the overlay settings screen for a result,
        // with request code 5.
        ShadowActivity.IntentForResult request = shadowOf(favourites).getNextStartedActivityForResult();
        assertEquals(5, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // A cancelled result shows the refusal toast and opens no window, since the permission is
        // still off.
        shadowOf(favourites).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Bu işlem için izin vermeniz gerekmekte!", ShadowToast.getTextOfLatestToast());
        assertNull(floatingWindow());

        favourites.findViewById(R.id.openFloating).performClick();
        request = shadowOf(favourites).getNextStartedActivityForResult();
        // The permission is granted before the result is delivered, so the window opens when it
        // arrives.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(favourites).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("Beni bekle"), Catalogue.names(floatingWindow().findViewById(R.id.t1liste)));
        // Closes the window opened here through MainActivity's static field.
        MainActivity.simpleFloatingWindow.dismiss();
    }

    private static List<String> search(EditText field, RecyclerView list, String text) {
        // The host runs each filter at once, on this thread.
        field.setText(text);
        return Catalogue.names(list);
    }

    private static android.content.SharedPreferences preferences() {
        Context context = RuntimeEnvironment.getApplication();
        // The same file the app uses, named by the app_name string, so these tests see and set its
        // stored favourites.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    private static List<String> storedFavourites() {
        // Splitting "21%" gives ["21"]; splitting "" gives [""], which the next line removes so no
        // favourites gives an empty list.
        List<String> ids = new ArrayList<>(Arrays.asList(preferences().getString("favorite", "").split("%")));
        ids.remove("");
        return ids;
    }

    /** The host's part: media info for every source, and each player the app creates. */
    private static List<MediaPlayer> recordPlayers() {
        List<MediaPlayer> players = new ArrayList<>();
        // ShadowMediaPlayer rejects a data source that has no media info. Here every source
        // reports 2000 ms of duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The create listener is static in ShadowMediaPlayer; each call replaces the one before,
        // pointing it at a new list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    private static void assertReleased(MediaPlayer player) {
        // END is the state a MediaPlayer reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) shadowOf(player)).getState());
    }

    private static View floatingWindow() {
        // Idling first applies any pending window adds or removals; the method returns null when
        // no window holds t1liste.
        shadowOf(getMainLooper()).idle();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.t1liste) != null) return root;
        }
        return null;
    }

    /**
     * A one-off event with meta state 0 at the given view coordinates; recycle returns it to the
     * pool once dispatched.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
