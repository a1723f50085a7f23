package app.isc.sn.job221;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.Spinner;
import android.view.View;
import android.widget.EditText;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.rey.material.widget.CheckBox;

import app.isc.sn.job221.Activities.ProfileActivity;
import app.isc.sn.job221.Activities.RegisterActivity;
import app.isc.sn.job221.Commons.Config;
import recruitment.RecruitmentServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the recruitment stand-in once, where Config.REC_URL points, and waits on the app's AsyncTasks. */
public final class AppTestSupport {

    /** What the app shows when a request fails with a network error. */
    public static final String UNREACHABLE = "Erreur  - Veuillez réessayer plus tard!";

    private AppTestSupport() {
    }

    public static synchronized void startServer() throws Exception {
        try {
            RecruitmentServer.start(new URL(Config.REC_URL).getPort(), new File("stubs/annonces.json"));
        } catch (BindException alreadyStarted) {
            // one server serves every test class of the run
        }
    }

    /** Signs a new user up through RegisterActivity, as a user would, and waits for the profile screen. */
    public static void signUp(String email, String password) throws Exception {
        submitSignUp(email, password);
        waitUntil(() -> startedActivity(ProfileActivity.class) != null);
    }

    /** Fills the sign-up form for Awa Diop, accepts the terms and presses sign up. */
    public static RegisterActivity submitSignUp(String email, String password) throws Exception {
        startServer();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, R.id.user_name, "Diop");
        fill(register, R.id.user_prenom, "Awa");
        fill(register, R.id.email, email);
        fill(register, R.id.password, password);
        ((CheckBox) register.findViewById(R.id.id_box_cgu)).setChecked(true);
        register.findViewById(R.id.sign_up_button).performClick();
        return register;
    }

    /** A server root where nothing listens: requests to it fail with a network error. */
    public static String unreachableRoot() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            return "http://localhost:" + closed.getLocalPort() + "/REC/";
        }
    }

    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the app's static URL field moved to an unreachable root, then puts it back. */
    public static void whileUnreachable(Class<?> owner, String urlField, Steps steps) throws Exception {
        Field url = owner.getField(urlField);
        String saved = (String) url.get(null);
        url.set(null, saved.replace(Config.REC_URL, unreachableRoot()));
        try {
            steps.run();
        } finally {
            url.set(null, saved);
        }
    }

    /**
     * Signs up, then fills the whole profile through ProfileActivity as a user would: civil data,
     * office data and a CV picked with the chooser and uploaded. Returns the screen, left open.
     */
    public static ProfileActivity completeProfile(String email) throws Exception {
        signUp(email, "secret1");
        ProfileActivity profile = loadProfile(email);
        select(profile, R.id.spinerCivilite, 2);
        select(profile, R.id.spinerPays, 1);
        fill(profile, R.id.profile_nom, "Diop");
        fill(profile, R.id.profile_prenom, "Awa");
        fill(profile, R.id.profile_date_naiss, "1990-05-14");
        fill(profile, R.id.profile_ville, "Dakar");
        fill(profile, R.id.profile_phone, "771234567");
        fill(profile, R.id.profile_adresse, "12 rue Carnot");
        profile.findViewById(R.id.saveCivilData).performClick();
        dismissDialog();
        for (int id : new int[]{R.id.profile_dom_compet, R.id.profile_dom_rech, R.id.profile_exp, R.id.profile_etude, R.id.profile_contrat}) {
            select(profile, id, 1);
        }
        profile.findViewById(R.id.saveOfficeData).performClick();
        dismissDialog();
        pickCv(profile);
        profile.findViewById(R.id.saveCv).performClick();
        dismissDialog();
        return profile;
    }

    /** Opens the profile screen and waits until checkUser has filled it for that email. */
    public static ProfileActivity loadProfile(String email) throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitUntil(() -> email.equals(text(profile, R.id.profile_email)));
        return profile;
    }

    /** Answers the document chooser that the CV button opened with a file of this machine. */
    public static void pickCv(Activity activity) throws Exception {
        activity.findViewById(R.id.userCv).performClick();
        File cv = File.createTempFile("mon_cv", ".pdf");
        Files.write(cv.toPath(), "%PDF-1.4 CV".getBytes());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(cv)));
    }

    public static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the answer dialog, then presses its button. */
    public static String dismissDialog() throws Exception {
        String message = dialogMessage();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The latest started activity of that class, taking every intent started so far off the queue. */
    public static Intent startedActivity(Class<?> activity) {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** Signs the current user out of the sign-in stand-in, which keeps its accounts. */
    public static void signOut() throws Exception {
        Field currentUser = FirebaseAuth.class.getDeclaredField("currentUser");
        currentUser.setAccessible(true);
        currentUser.set(FirebaseAuth.getInstance(), null);
    }

    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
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
