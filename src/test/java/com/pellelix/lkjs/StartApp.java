/*
 * Starts the app under Robolectric with native graphics and reports what its first screen shows.
 * The test starts the local API server, resolves the launcher activity from the package manager's
 * launch intent and runs it through setup. It then spins the main looper for about three seconds
 * so network replies can arrive. Finally it prints the shown texts of the window and any activity
 * the screen started, and writes a PNG of the decor view.
 */
package com.pellelix.lkjs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under its host, Robolectric (the README's start command, not part of the test run):
 * starts the API server stand-in, launches the manifest's launcher activity, prints the texts the
 * screen shows and saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starting the server here also sets the "kjs.host" property the app's API reads, when
        // none was set.
        System.out.println("API server stand-in: " + TestServer.start().getHost());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name comes from the manifest's launcher entry at run time, so the test follows
        // whichever activity is declared there.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // The condition only turns true after the deadline, so waitFor runs the looper in 20 ms
        // steps for about three seconds and its own 10 s limit is never reached.
        TestServer.waitFor(() -> System.currentTimeMillis() > end);

        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getSimpleName());
        printTexts(decor);
        // A launcher that forwards at once to another activity shows up here as the next started
        // intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("== it opened " + next.getComponent().getShortClassName());
        }

        // The decor view must already have a size, since createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; the target directory must
        // exist, or opening the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
    }

    /**
     * Walks the view tree depth first. A hidden view cuts off its whole subtree, and only
     * non-empty texts are printed.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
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
