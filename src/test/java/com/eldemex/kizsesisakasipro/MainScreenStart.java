package com.eldemex.kizsesisakasipro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (not part of the test suite; see the README): runs the sounds API stand-in and the app
 * under Robolectric as its host does, prints what the main screen holds and saves a picture of it
 * to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenStart {

    @Test
    public void start() throws Exception {
        HttpServer server = Catalogue.startServer();
        try {
            MainActivity activity = Catalogue.startMain();
            // Lets layout finish so the decor has a real size.
            shadowOf(getMainLooper()).idle();
            ViewGroup grid = activity.findViewById(R.id.gridLayout);
            StringBuilder buttons = new StringBuilder();
            for (int i = 0; i < grid.getChildCount(); i++) {
                View child = grid.getChildAt(i);
                // Only buttons that are direct children of the grid are listed.
                if (child instanceof Button) buttons.append(" [").append(((Button) child).getText()).append(']');
            }
            System.out.println("Category buttons:" + buttons);
            System.out.println("Sounds: " + MainActivity.soundList.size());

            // Real pixels come only from the NATIVE graphics mode set on the class.
            View decor = activity.getWindow().getDecorView();
            // A decor of zero width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The target folder must exist, or FileOutputStream throws.
            try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the main screen: target/main-screen.png");
        } finally {
            server.stop(0);
        }
    }
}
