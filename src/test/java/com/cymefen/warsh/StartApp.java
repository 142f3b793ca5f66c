/*
 * Runs the app once under Robolectric with native graphics, so its screen can be printed as text
 * and saved as an image.
 */
package com.cymefen.warsh;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: launches the app, prints the texts on screen, writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Launcher.launch();
        // Texts are gathered from the whole window's decor view, so toolbar and tab labels print
        // along with the list rows.
        for (String text : Launcher.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        System.out.println("window: " + Launcher.png(activity, "target/start.png"));
    }
}
