/*
 * Checks that the application object is ProgramController, and that a launcher intent opens
 * MainActivity on the libraries tab with the empty-library text showing.
 */
package company.km.syncdji.android;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import company.km.syncdji.android.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsOnTheLibrariesTabWithAnEmptyLibrary() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ProgramController);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // setup only drives the lifecycle, so idling the main looper runs work posted during
        // startup before the tab and view are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES, activity.getCurrentTab().getTag());
        TextView empty = activity.findViewById(R.id.txtEmpty);
        // isShown needs the view and every ancestor to be visible, so this checks the empty text
        // is really on screen.
        assertTrue(empty.isShown());
    }
}
