/*
 * Drives the application screens under Robolectric against the recruitment server: one-click
 * applying from an offer's detail screen, the offer menu and sharing, spontaneous applying from
 * Postuler, the list of one's applications in Candidature, status labels and the about screen.
 * Each test first signs up or completes a profile through AppTestSupport, which leaves a signed-in
 * user and the shared preferences, such as pathCV and profile_counter, that these screens read.
 * The detail helper waits for the screen's user check before any click. Each dismissDialog call
 * reads and closes one dialog, so the calls follow the order in which the dialogs appear.
 */
package app.isc.sn.job221.Activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.isc.sn.job221.AppTestSupport;
import app.isc.sn.job221.Commons.Config;
import app.isc.sn.job221.Commons.Utilities;
import app.isc.sn.job221.R;

import static app.isc.sn.job221.AppTestSupport.UNREACHABLE;
import static app.isc.sn.job221.AppTestSupport.dismissDialog;
import static app.isc.sn.job221.AppTestSupport.startedActivity;
import static app.isc.sn.job221.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {

    /**
     * The answer to a successful application, both by one click and spontaneous, read from a
     * dialog.
     */
    private static final String SUCCESS = "Votre candidature a été bien prise en compte !";

    @Test
    public void oneClickApplicationThenMyApplications() throws Exception {
        AppTestSupport.completeProfile("unclic@job221.sn");
        DetailActivity detail = detail("unclic@job221.sn", "OFF-2025-015");
        detail.findViewById(R.id.post).performClick();
        // The first dialog asks for confirmation, with its positive button labelled
        // one_clic_postule. The first dismissDialog presses that button, and the second reads and
        // closes the server's answer.
        assertEquals(detail.getString(R.string.one_clic_postule), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.button1));
        dismissDialog();
        assertEquals(SUCCESS, dismissDialog());
        // Closing the success dialog opens the applications list. startedActivity drains the queue
        // and keeps the latest Candidature intent.
        Intent mine = startedActivity(Candidature.class);
        assertNotNull(mine);

        // Built from that intent, the list loads from the server, and firstRow waits until a row
        // is bound.
        View row = firstRow(Robolectric.buildActivity(Candidature.class, mine).setup().get());
        assertEquals("OFF-2025-015", text(row, R.id.reference));
        // The application was just made, so its relative date reads under a minute, and status
        // code c maps to Crée, as statusLabels checks.
        assertEquals("il y a moins d'une minute", text(row, R.id.datePost));
        assertEquals("Statut : Crée", text(row, R.id.statutPost));
        // getTextSize returns pixels, so the expected 14 sp is compared as 14 times scaledDensity,
        // within 0.1.
        float sp = detail.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(14 * sp, ((TextView) row.findViewById(R.id.reference)).getTextSize(), 0.1);
        // With the large qualifier added, a newly built screen inflates its large layout, where
        // the reference is 18 sp. The qualifier stays set for the rest of this test.
        RuntimeEnvironment.setQualifiers("+large");
        View large = firstRow(Robolectric.buildActivity(Candidature.class).setup().get());
        assertEquals(18 * sp, ((TextView) large.findViewById(R.id.reference)).getTextSize(), 0.1);
    }

    @Test
    public void oneClickWithIncompleteProfileLeadsToProfile() throws Exception {
        // Only signed up, with the profile never filled, so one click is refused as incomplete.
        AppTestSupport.signUp("incomplet@job221.sn", "secret1");
        DetailActivity detail = detail("incomplet@job221.sn", "OFF-2025-015");
        detail.findViewById(R.id.post).performClick();
        AppTestSupport.dialogMessage();
        // The negative button of the first dialog goes straight to the profile screen. Idling the
        // main looper lets that click start it.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick(); // update_profil_info
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(startedActivity(ProfileActivity.class));

        // Pressing the positive button instead leads to a second dialog with the
        // complete-your-profile message, whose button also opens the profile.
        detail.findViewById(R.id.post).performClick();
        dismissDialog();
        assertEquals(detail.getString(R.string.complete_your_profil), dismissDialog());
        assertNotNull(startedActivity(ProfileActivity.class));
    }

    /** No stored CV, then the server unreachable after checkUser answered (not the old answer), then a refusal. */
    @Test
    public void oneClickWithoutCvUnreachableOrRefused() throws Exception {
        AppTestSupport.completeProfile("refus@job221.sn");
        DetailActivity detail = detail("refus@job221.sn", "OFF-1999-001");
        // The CV path that completeProfile stored is kept so it can be restored. The empty path
        // saved next counts as having no CV.
        String cv = Utilities.LoadPreferences("pathCV", detail);
        Utilities.SavePreferences("pathCV", "", detail);
        detail.findViewById(R.id.post).performClick();
        dismissDialog();
        // Without a CV, the refusal comes as a toast rather than a dialog, after the confirmation
        // is pressed.
        assertEquals(detail.getString(R.string.add_CV), ShadowToast.getTextOfLatestToast());

        Utilities.SavePreferences("pathCV", cv, detail);
        // applyUrl is a private instance field, so reflection points only this screen at a port
        // where nothing listens. The real value is kept in url for the third step.
        Field applyUrl = DetailActivity.class.getDeclaredField("applyUrl");
        applyUrl.setAccessible(true);
        String url = (String) applyUrl.get(detail);
        applyUrl.set(detail, AppTestSupport.unreachableRoot() + "webservices/one_click_postule");
        detail.findViewById(R.id.post).performClick();
        dismissDialog();
        // After the confirmation the network error shows, not a message left from the earlier
        // answer.
        assertEquals(UNREACHABLE, dismissDialog());

        applyUrl.set(detail, url);
        detail.findViewById(R.id.post).performClick();
        dismissDialog();
        // With the real address back, the server refuses this reference and its own message is
        // shown as given.
        assertEquals("Cette offre n'existe pas ou n'est plus disponible", dismissDialog());
    }

    /** The user check fails when the offer opens; one click still applies, as the signed-in user. */
    @Test
    public void oneClickAfterTheUserCheckFailed() throws Exception {
        AppTestSupport.completeProfile("sans-check@job221.sn");
        // buildActivity creates the instance without running onCreate, so email_url can be changed
        // before setup starts the user check.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, offer("OFF-2025-015"));
        Field emailUrl = DetailActivity.class.getDeclaredField("email_url");
        emailUrl.setAccessible(true);
        emailUrl.set(controller.get(), AppTestSupport.unreachableRoot() + "webservices/checkUser");
        DetailActivity detail = controller.setup().get();
        // The failed check is the first dialog, and closing it leaves the screen usable.
        assertEquals(UNREACHABLE, dismissDialog());
        detail.findViewById(R.id.post).performClick();
        dismissDialog();
        // The application still succeeds after one confirmation, so the request does not need the
        // check's answer.
        assertEquals(SUCCESS, dismissDialog());
    }

    /**
     * Each menu item starts its own screen. self_apply also stores the offer's title, image and
     * reference in preferences for Postuler, with the image kept as the string null from the
     * intent.
     */
    @Test
    public void offerMenu() throws Exception {
        AppTestSupport.signUp("menu@job221.sn", "secret1");
        DetailActivity detail = detail("menu@job221.sn", "OFF-2025-015");
        shadowOf(detail).clickMenuItem(R.id.action_about);
        assertNotNull(startedActivity(AboutActivity.class));
        shadowOf(detail).clickMenuItem(R.id.action_profile);
        assertNotNull(startedActivity(ProfileActivity.class));
        shadowOf(detail).clickMenuItem(R.id.action_self_apply);
        assertNotNull(startedActivity(Postuler.class));
        assertEquals("Comptable confirmé", Utilities.LoadPreferences("title_annonce", detail));
        assertEquals("null", Utilities.LoadPreferences("url_image", detail));
        assertEquals("OFF-2025-015", Utilities.LoadPreferences("ref_annonce", detail));
    }

    @Test
    public void shareAnOffer() throws Exception {
        // The user is signed out, so detail is called with null and does not wait for a user
        // check.
        AppTestSupport.signOut();
        DetailActivity detail = detail(null, "OFF-2025-015");
        detail.findViewById(R.id.partager).performClick();
        // Sharing starts a chooser that wraps a SEND intent. Its subject is the offer title, and
        // its text is the public link built from the reference.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Comptable confirmé", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://jobboard.example/offres/detail/OFF-2025-015", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void spontaneousApplication() throws Exception {
        AppTestSupport.completeProfile("spontane@job221.sn");
        // Postuler needs no intent. It loads the signed-in candidate's data, and the wait ends
        // once the email field shows it.
        Postuler postuler = Robolectric.buildActivity(Postuler.class).setup().get();
        AppTestSupport.waitUntil(() -> "spontane@job221.sn".equals(text(postuler, R.id.tv_mail_cand)));
        assertEquals("Diop", text(postuler, R.id.tv_nom_cand));
        assertEquals("12 rue Carnot", text(postuler, R.id.tv_adrs_cand));
        assertEquals("771234567", text(postuler, R.id.tv_phone_cand));
        postuler.findViewById(R.id.postuler).performClick();
        // There is a single dialog here, with no confirmation step before the request, unlike one
        // click on an offer.
        assertEquals(SUCCESS, dismissDialog());
        assertNotNull(startedActivity(Candidature.class));
        postuler.findViewById(R.id.modifier).performClick();
        assertNotNull(startedActivity(ProfileActivity.class));
    }

    /** Signed in without a candidate on the server: refused; then each check, peeled in the code's order. */
    @Test
    public void spontaneousApplicationRefusedAndChecks() throws Exception {
        AppTestSupport.completeProfile("spontane2@job221.sn");
        // Creating a second account signs in that user, who has no candidate on the server. The
        // preferences still hold the first user's CV path and a counter that passes the check.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("sans-dossier@job221.sn", "secret1");
        Postuler postuler = Robolectric.buildActivity(Postuler.class).setup().get();
        // Waiting for the loading dialog to close makes the click come after the candidate data
        // request.
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        postuler.findViewById(R.id.postuler).performClick();
        assertEquals("Aucun compte candidat pour cette adresse, veuillez vous inscrire", dismissDialog());
        // requestURL is a public static field, so whileUnreachable can swap it for the next
        // Postuler and restore it even if an assertion fails.
        AppTestSupport.whileUnreachable(Postuler.class, "requestURL", () -> {
            Robolectric.buildActivity(Postuler.class).setup();
            assertEquals(UNREACHABLE, dismissDialog());
        });

        // From here the checks are failed one more at a time. At this point only the CV is
        // missing, so its message shows.
        Utilities.SavePreferences("pathCV", "", postuler);
        postuler.findViewById(R.id.postuler).performClick();
        assertEquals(postuler.getString(R.string.add_CV), dismissDialog());
        // Now both the CV and the counter fail, and the counter's message wins, so the counter is
        // checked before the CV. 90 is below the 150 of a full profile.
        Utilities.SavePreferences("profile_counter", "90.0", postuler);
        postuler.findViewById(R.id.postuler).performClick();
        assertEquals(postuler.getString(R.string.complete_your_profil), dismissDialog());
        // Offline, with both still failing, the connection message wins, so connectivity is
        // checked first.
        AppTestSupport.goOffline();
        postuler.findViewById(R.id.postuler).performClick();
        assertEquals(postuler.getString(R.string.no_internet_connexion_message), dismissDialog());
    }

    /** After a load, the server unreachable: the error, not the earlier list; then offline. */
    @Test
    public void myApplicationsUnreachableOrOffline() throws Exception {
        AppTestSupport.signUp("liste@job221.sn", "secret1");
        // A first load succeeds. Waiting for its progress dialog to hide keeps it apart from the
        // next screen's dialog.
        Robolectric.buildActivity(Candidature.class).setup();
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // REC_URL is the root itself, so the replace turns it into the unreachable root. A new
        // screen then shows the error instead of the list from the first load.
        AppTestSupport.whileUnreachable(Config.class, "REC_URL", () -> {
            Robolectric.buildActivity(Candidature.class).setup();
            assertEquals(UNREACHABLE, dismissDialog());
        });
        AppTestSupport.goOffline();
        Candidature screen = Robolectric.buildActivity(Candidature.class).setup().get();
        // Offline, the connection message is read from the open dialog without dismissing it.
        assertEquals(screen.getString(R.string.no_internet_connexion_message), AppTestSupport.dialogMessage());
    }

    @Test
    public void statusLabels() {
        // get() without setup creates the activity without running its lifecycle, which is enough
        // for calling getStatut.
        Candidature screen = Robolectric.buildActivity(Candidature.class).get();
        // Codes and labels are paired by index. Full words such as consulte sit beside one-letter
        // codes, and the unknown last code falls to Non défini.
        String[] codes = {"o", "consulte", "c", "prequalifie", "convoque", "v", "x", "e", "r", "teste", "z", "recu", "?"};
        String[] labels = {"Ouvert", "Consulté", "Crée", "Préqualifié", "Convoqué", "Vu", "Embauche en cours", "Embauche", "Retenu", "Testé", "Recalé", "Reçu", "Non défini"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(labels[i], screen.getStatut(codes[i]));
        }
    }

    @Test
    public void about() throws Exception {
        // The default layout is checked through cgu_small and the large one through cgu_big, so
        // the qualifier is switched before the second screen is built.
        for (int cgu : new int[]{R.id.cgu_small, R.id.cgu_big}) {
            if (cgu == R.id.cgu_big) {
                RuntimeEnvironment.setQualifiers("+large");
            }
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            assertEquals("Version 1.0", text(about, R.id.textVersionApp));
            about.findViewById(cgu).performClick();
            Intent browser = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://portal.example/cgu", browser.getDataString());
            // The home item finishes the screen instead of starting another.
            shadowOf(about).clickMenuItem(android.R.id.home);
            assertTrue(about.isFinishing());
        }
    }

    /**
     * These are the extras DetailActivity reads. url_image is the literal string null, not a
     * missing extra.
     */
    private static Intent offer(String ref) {
        return new Intent().putExtra("title_annonce", "Comptable confirmé").putExtra("date_publish_annonce", "10/03/2025")
                .putExtra("post_content", "<p>Missions</p>").putExtra("url_image", "null").putExtra("ref_annonce", ref);
    }

    /**
     * Waits until the screen's email field equals the signed-in email, which marks the answer of
     * its user check. Passing null skips the wait for a signed-out user.
     */
    private static DetailActivity detail(String email, String ref) throws Exception {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, offer(ref)).setup().get();
        if (email != null) {
            AppTestSupport.waitUntil(() -> email.equals(detail.email));
        }
        return detail;
    }

    /**
     * The list fills from an asynchronous request, so the wait must come before getChildAt.
     */
    private static View firstRow(Candidature screen) throws Exception {
        RecyclerView list = screen.findViewById(R.id.candidatureRecyclerView);
        AppTestSupport.waitUntil(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }
}
