/*
 * Starts the splash screen and waits until it launches another activity, then checks that this
 * activity is MainActivity, using Robolectric's record of started activities.
 */
package app.isc.sn.job221;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.isc.sn.job221.Activities.MainActivity;
import app.isc.sn.job221.Activities.SplahActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheOffersList() throws Exception {
        Robolectric.buildActivity(SplahActivity.class).setup();
        Intent[] next = new Intent[1];
        // The splash may start the next screen after a delay, so the test polls; the assignment
        // inside the lambda keeps the intent that ended the wait.
        AppTestSupport.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
