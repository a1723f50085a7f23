package app.isc.sn.job221;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.net.BindException;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

import app.isc.sn.job221.Commons.Config;
import recruitment.RecruitmentServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the recruitment stand-in once, where Config.REC_URL points, and waits on the app's AsyncTasks. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static synchronized void startServer() throws Exception {
        try {
            RecruitmentServer.start(new URL(Config.REC_URL).getPort(), new File("stubs/annonces.json"));
        } catch (BindException alreadyStarted) {
            // one server serves every test class of the run
        }
    }

    /** Runs the main looper until the condition holds, while the AsyncTasks work in the background. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }

    /** The message of the newest dialog, once one shows it. */
    public static String dialogMessage() throws Exception {
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)
                    && dialog.findViewById(android.R.id.message) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
