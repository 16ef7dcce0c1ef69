/*
 * One Robolectric test with native graphics that starts MainActivity from a launcher intent,
 * checks each of its six bottom-bar radio buttons in turn, asserts the fragment tagged with that
 * button's id is visible, and saves a screenshot per tab.
 */
package example.com.dayconvertcloud;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/** The start: MainActivity from its launcher intent, each of its six tabs shown and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppRun {
    @Test
    public void launcherShowsEachTab() throws Exception {
        // The explicit class name makes this a launcher-style intent that still resolves to
        // MainActivity in the test.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("example.com.dayconvertcloud", MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity main = controller.get();
        int[] tabs = {R.id.btn_home, R.id.btn_live, R.id.btn_video, R.id.btn_asking, R.id.btn_community, R.id.btn_my};
        String[] names = {"home", "live", "video", "asking", "community", "my"};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) main.findViewById(tabs[i])).setChecked(true);
            // The long settle gives each tab fragment time to load before its visibility and
            // screenshot are taken.
            settle(1500);
            // MainActivity tags each tab fragment with its button id as a string.
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tabs[i]));
            assertTrue(names[i], shown != null && shown.isVisible());
            screenshot(main, "tab-" + names[i]);
        }
        // Walking the controller through pause, stop and destroy also exercises the teardown path.
        controller.pause().stop().destroy();
    }
}
