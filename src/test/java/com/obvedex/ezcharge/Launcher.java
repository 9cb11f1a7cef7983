/*
 * Starts MainActivity under Robolectric with the package's launch intent and runs everything
 * queued on the main looper. It then walks the visible view tree depth first, printing a marker
 * for each Toolbar and the text or hint of each TextView, so the screen reached on launch can be
 * read from the test output.
 */
package com.obvedex.ezcharge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would, under Robolectric, and prints what its screen shows:
 * mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obvedex.ezcharge");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch)
                .create().start().resume().visible().get();
        // Callbacks posted to the main looper only run once the looper is idled, so printing any
        // earlier would miss what they put on screen.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false when this view or any of its ancestors is not visible, so a hidden
        // branch is skipped along with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof Toolbar) {
            System.out.println("[Toolbar]");
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint; if the hint is null too, nothing is printed.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null) {
                System.out.println(view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
