/*
 * Calls MainActivity's button handlers directly with a null view and checks the dialogs, toasts,
 * stored flag and intents they produce. Each test gets a fresh MainActivity from the field
 * initialiser. The review goes through the Play stubs, whose tasks complete at once.
 */
package com.eldemex.kizsesisakasipro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 11: suggest and rate, the store page and the how-to screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActionsTest {
    /**
     * The Play Store page for the app's package, the expected target of both the star button and
     * the second suggestion.
     */
    private static final Uri STORE_PAGE =
            Uri.parse("https://play.google.com/store/apps/details?id=com.eldemex.kizsesisakasipro");

    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void suggestDialogueStartsTheReviewThenOpensTheStorePage() {
        // sg shows its dialog through the CustomAlertDialogue stub, which builds an Android
        // AlertDialog, so ShadowAlertDialog can find it.
        main.sg(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ses Panosu", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Eklenmesini istediğiniz sesleri"));

        // The first negative click dismisses the dialog, sets isCommentReply, shows the thanks
        // toast and starts no activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work posted by the click: the dismissal and the toast.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(main.getSharedPreferences(main.getString(R.string.app_name), Context.MODE_PRIVATE)
                .getBoolean("isCommentReply", false));
        assertEquals("Görüşünüzü ilettiğiniz için teşekkür ederiz.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // With isCommentReply now true, the same click opens the store page instead.
        main.sg(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void starButtonOpensTheStorePage() {
        main.yildiz(null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE_PAGE, intent.getData());
    }

    @Test
    public void howToButtonOpensTheHowToText() {
        main.nasilkul(null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        nasilkullanilir howTo = Robolectric.buildActivity(nasilkullanilir.class, intent).setup().get();
        View content = howTo.findViewById(android.R.id.content);
        // The path from content through child 0, child 1 and then child 0 follows the nesting of
        // activity_nasilkullanilir; if that layout's nesting changes, this cast breaks.
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) content).getChildAt(0)).getChildAt(1)).getChildAt(0);
        assertEquals(howTo.getString(R.string.nasilkullanilir_text), text.getText().toString());
        // isShown is true only when the text and all its ancestors are visible and attached.
        assertTrue(text.isShown());
    }
}
