/*
 * Checks under Robolectric that the app starts with MainApplication as its application. It also
 * checks the main screen just after setup, before any catalogue can arrive: the grid already has
 * an adapter, the progress bar shows, and the five buttons appear in layout order.
 */
package com.eldemex.kizsesisakasipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.etsy.android.grid.StaggeredGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndMainScreenShowsGridProgressAndButtons() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        StaggeredGridView grid = activity.findViewById(R.id.gridLayout);
        assertNotNull(grid.getAdapter());
        // Because no answer has come, the loading bar is still showing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        List<String> buttons = new ArrayList<>();
        collectButtons(activity.findViewById(android.R.id.content), buttons);
        // The expected order is the order in which the depth-first walk below meets the buttons in
        // the view tree.
        assertEquals(List.of("Tüm Sesler", "Favoriler", "Ses Öner", "5 Yıldız Ver", "Nasıl Kullanılır"), buttons);
    }

    /**
     * Pre-order, depth-first walk: a Button's text is collected and the walk does not look inside
     * it; views that are neither a Button nor a ViewGroup are skipped.
     */
    private static void collectButtons(View view, List<String> texts) {
        if (view instanceof Button) {
            texts.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
