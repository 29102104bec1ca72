/*
 * Walks the app from a new user's first start through every screen the launcher chain opens,
 * printing each screen's texts and saving a PNG of it. Each pass of the loop shows the current
 * screen, then builds the activity that screen asked the system to start. It stops when a screen
 * starts nothing. Pictures are numbered in the order they are taken, so the SDK screens passed to
 * show by firstStart come first.
 */
package com.hp.eprint.ppl.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;

/**
 * The README's start command (mvn -q -B test -Pstart): the app as a new user first sees it. The
 * manifest's launcher activity starts; the SDK's screens come on top of it, and the user goes
 * through them (Screens.firstStart); then the launcher is in front again, and each screen that the
 * app opens on top of it starts as the system would start it. Each screen's visible texts are
 * printed and its picture saved as target/start-N-Screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * Incremented before each use, so the first picture is start-1-<name>.png.
     */
    private int shown;

    @Test
    public void start() throws Exception {
        Activity screen = Screens.firstStart(this::show).get();
        while (true) {
            show(screen);
            // getNextStartedActivity takes the intent off the queue, so each request is followed
            // once. Only one started activity is followed per screen.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                return;
            }
            // The class is loaded by name. asSubclass throws ClassCastException if the component
            // is not an Activity.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    private void show(Activity screen) {
        // Two seconds of main-looper time let delayed posts run before texts and pixels are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View decor = screen.getWindow().getDecorView();
        String name = screen.getClass().getSimpleName();
        System.out.println("== " + name);
        printTexts(decor);
        // The bitmap takes the decor's laid-out size, which follows the qualifier: 360dp at
        // xhdpi's 2 px per dp is 720 px wide. createBitmap throws if either size is 0.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // With NATIVE graphics mode, draw produces real pixels rather than an empty bitmap.
        decor.draw(new Canvas(picture));
        String file = "target/start-" + ++shown + "-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("(picture: " + file + ")");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so the whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels and contents are printed; empty
        // texts are not.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
