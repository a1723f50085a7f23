/*
 * Runs one Robolectric test as a plain program: main runs the nested Run class through JUnit and
 * turns the outcome into the exit code. The test sets up the splash activity and reads the intent
 * it starts. It then builds MainActivity from that intent and waits until the offer list has rows.
 * Finally it prints the adapter's item count and the title, date and summary shown in each row.
 */
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import app.isc.sn.job221.Activities.MainActivity;
import app.isc.sn.job221.Activities.SplahActivity;
import app.isc.sn.job221.AppTestSupport;
import app.isc.sn.job221.R;

/**
 * Starts the app under Robolectric, its host: launches the splash, follows it to the offers screen
 * and prints what that screen shows. The recruitment stand-in must be running (see the README).
 */
public class StartApp {

    public static void main(String[] args) {
        // The exit code is 0 only when every test in Run passed and 1 otherwise, so a shell can
        // check the result.
        System.exit(JUnitCore.runClasses(Run.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            Robolectric.buildActivity(SplahActivity.class).setup();
            ShadowApplication app = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
            Intent[] next = new Intent[1];
            // The lambda both tests and stores: the next started intent is kept in a one-element
            // array because a lambda can't assign a local variable.
            AppTestSupport.waitUntil(() -> (next[0] = app.getNextStartedActivity()) != null);
            System.out.println("Splash -> " + next[0].getComponent().getShortClassName());

            MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            RecyclerView list = main.findViewById(R.id.annonceRecyclerView);
            // The adapter is set only once the offers arrive, so the wait needs both an adapter
            // and at least one laid-out row before anything is read.
            AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
            // The count comes from the adapter, while the loop below prints only the rows laid out
            // as children, which can be fewer.
            System.out.println("Offres (" + list.getAdapter().getItemCount() + ") :");
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println(" - " + text(list.getChildAt(i), R.id.textViewTitle) + " | "
                        + text(list.getChildAt(i), R.id.textViewDatePublish) + " | "
                        + text(list.getChildAt(i), R.id.tvContentResume));
            }
        }

        /**
         * Assumes the row holds a TextView with that id; a missing view or another view type
         * throws.
         */
        private static CharSequence text(android.view.View row, int id) {
            return ((TextView) row.findViewById(id)).getText();
        }
    }
}
