/*
 * Exercises ProfileActivity against the server: loading a full or a new profile, the completion
 * percentages, validating and saving the civil and office sections, toggling notifications,
 * uploading and viewing a CV, opening and closing sections, offline behaviour and the back button.
 * Profiles are made through signUp and completeProfile. Each screen is reached with loadProfile,
 * which waits until the user check has filled the email field. The local tap helper clicks, then
 * runs the main looper for a second so expand and collapse animations end before any visibility is
 * read.
 */
package app.isc.sn.job221.Activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.StringJoiner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.isc.sn.job221.Commons.Utilities;
import app.isc.sn.job221.R;

import static app.isc.sn.job221.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The civil, office, CV and total completion labels, in the order texts joins them.
     */
    private static final int[] LABELS = {R.id.tauxCivilData, R.id.tauxOffData, R.id.tauxCV, R.id.tauxDeRemplissage};
    /**
     * The five office spinners. Position 0 is the hint, and completeProfile selects position 1.
     */
    private static final int[] OFFICE = {R.id.profile_dom_compet, R.id.profile_dom_rech, R.id.profile_exp, R.id.profile_etude, R.id.profile_contrat};
    /**
     * The server's answer when a section is saved, shown in a dialog.
     */
    private static final String SAVED = "vos informations ont bien été misent à jour";

    /** Fills the whole profile; the next load (compact layout) gives everything back, 100 % everywhere. */
    @Test
    public void fillTheWholeProfile() throws Exception {
        completeProfile("complet@job221.sn");
        ProfileActivity p = loadProfile("complet@job221.sn");
        // Layout params are in pixels, so dp converts. The compact layout gives the progress
        // circle 100 dp.
        assertEquals(dp(p, 100), p.findViewById(R.id.circleProgressBar).getLayoutParams().width);
        // The header shows the first name before the last name, and texts joins the fields with
        // bars.
        assertEquals("Awa Diop|complet@job221.sn", texts(p, R.id.user_profile_nom, R.id.user_profile_email));
        assertEquals("Diop|Awa|1990-05-14|Dakar|771234567|12 rue Carnot", texts(p, R.id.profile_nom, R.id.profile_prenom,
                R.id.profile_date_naiss, R.id.profile_ville, R.id.profile_phone, R.id.profile_adresse));
        assertEquals("Mrs", chosen(p, R.id.spinerCivilite)); // stored as genre "f"
        assertEquals("Senegal", chosen(p, R.id.spinerPays));
        // The reload selects again the position 1 that completeProfile chose in each office
        // spinner.
        for (int id : OFFICE) {
            assertEquals(1, ((Spinner) p.findViewById(id)).getSelectedItemPosition());
        }
        assertTrue(((SwitchCompat) p.findViewById(R.id.mySwitch)).isChecked());
        assertEquals("100 %|100 %|100 %|100 %", texts(p, LABELS));
        // A full profile stores a counter of 150, the value that ApplyTest lowers to 90 to fail
        // the completeness check.
        assertEquals("150.0", Utilities.LoadPreferences("profile_counter", p));
    }

    /** A new candidate on a large screen: the large layout, the hints at position 0 and the partial percentages. */
    @Test
    @Config(qualifiers = "large")
    public void newCandidateLoadsOnTheLargeScreen() throws Exception {
        signUp("grand@job221.sn", "secret1");
        ProfileActivity p = loadProfile("grand@job221.sn");
        // The large layout gives the circle 160 dp instead of 100.
        assertEquals(dp(p, 160), p.findViewById(R.id.circleProgressBar).getLayoutParams().width);
        // Phone and date are empty for a new candidate, and the header takes the names given at
        // sign-up.
        assertEquals("Awa Diop|Diop|Awa||", texts(p, R.id.user_profile_nom, R.id.profile_nom, R.id.profile_prenom,
                R.id.profile_phone, R.id.profile_date_naiss));
        assertEquals("Pays", chosen(p, R.id.spinerPays));
        for (int id : OFFICE) {
            assertEquals(0, ((Spinner) p.findViewById(id)).getSelectedItemPosition());
        }
        assertEquals("Type de contrat", chosen(p, R.id.profile_contrat));
        // nom, prénom, email: 30 of 90; nothing of 50; no CV; 30 of 150
        assertEquals("33 %|0 %|0.0 %|20 %", texts(p, LABELS));
        assertEquals("30.0", Utilities.LoadPreferences("profile_counter", p));
    }

    /**
     * Each bad civil field shows its error and nothing is sent (phone of 8 then 16 characters, bad email);
     * the picker writes yyyy-MM-dd; a new candidate (genre null) has the civilité list and chooses one;
     * the good form is saved, the section closes, and the next load gives it back.
     */
    @Test
    public void saveCivilData() throws Exception {
        signUp("civil@job221.sn", "secret1");
        ProfileActivity p = tap(loadProfile("civil@job221.sn"), R.id.adminData);
        // A new candidate gets four entries, with the hint at position 0.
        assertEquals(4, ((Spinner) p.findViewById(R.id.spinerCivilite)).getCount());
        select(p, R.id.spinerCivilite, 0);
        // These are cleared, and date, ville and adresse start empty, so every required field
        // fails. Eight digits is too short for the phone.
        for (int id : new int[]{R.id.profile_nom, R.id.profile_prenom, R.id.profile_email}) {
            fill(p, id, "");
        }
        fill(p, R.id.profile_phone, "12345678");
        // assertNothingSent compares counts of shown dialogs, so a request's progress dialog would
        // fail it.
        assertNothingSent(p, R.id.saveCivilData);
        for (int id : new int[]{R.id.text_input_layout_nom, R.id.text_input_layout_prenom, R.id.text_input_layout_date_naiss,
                R.id.text_input_layout_ville, R.id.text_input_layout_phone, R.id.text_input_layout_email, R.id.text_input_layout_adrs}) {
            assertNotNull(((TextInputLayout) p.findViewById(id)).getError());
        }
        // A spinner's error sits on its selected view, here the hint at position 0.
        assertNotNull(spinnerError(p, R.id.spinerCivilite));
        assertNotNull(spinnerError(p, R.id.spinerPays));
        shadowOf((View) p.findViewById(R.id.profile_date_naiss)).checkedPerformClick(); // the picker still opens
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

        ProfileActivity q = tap(loadProfile("civil@job221.sn"), R.id.adminData);
        q.findViewById(R.id.profile_date_naiss).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in updateDate, so 6 is July and the field reads 07. The positive
        // click, then idle, lets the listener write the text.
        picker.updateDate(1992, 6, 3);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1992-07-03", text(q, R.id.profile_date_naiss));
        select(q, R.id.spinerCivilite, 3);
        select(q, R.id.spinerPays, 2);
        fill(q, R.id.profile_ville, "Thiès");
        fill(q, R.id.profile_adresse, "Rue 10");
        fill(q, R.id.profile_phone, "1234567890123456");
        fill(q, R.id.profile_email, "civil@job221");
        assertNothingSent(q, R.id.saveCivilData);
        assertNotNull(((TextInputLayout) q.findViewById(R.id.text_input_layout_phone)).getError());
        assertNotNull(((TextInputLayout) q.findViewById(R.id.text_input_layout_email)).getError());
        assertNull(((TextInputLayout) q.findViewById(R.id.text_input_layout_ville)).getError());
        // Fifteen characters with a leading plus passes. Together with the 9 digits of
        // completeProfile, accepted lengths include 9 and 15, while 8 and 16 fail.
        fill(q, R.id.profile_phone, "+22177123456789");
        fill(q, R.id.profile_email, "civil@job221.sn");
        q.findViewById(R.id.saveCivilData).performClick();
        assertEquals(SAVED, dismissDialog());
        // After saving, the civil section collapses by animation, and a second of looper time lets
        // it end at GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, q.findViewById(R.id.civil_expand).getVisibility());

        ProfileActivity r = loadProfile("civil@job221.sn");
        assertEquals("Miss", chosen(r, R.id.spinerCivilite)); // stored as genre "fe"
        // Position 2 of the country list loads back as Mali, where completeProfile's position 1
        // gave Senegal.
        assertEquals("Mali", chosen(r, R.id.spinerPays));
        assertEquals("1992-07-03|Thiès|+22177123456789", texts(r, R.id.profile_date_naiss, R.id.profile_ville, R.id.profile_phone));
    }

    /** An unchosen office spinner shows its error and nothing is sent; all five chosen, the data is saved. */
    @Test
    public void saveOfficeData() throws Exception {
        signUp("bureau@job221.sn", "secret1");
        ProfileActivity p = tap(loadProfile("bureau@job221.sn"), R.id.headerOffice);
        // The first four spinners get position 2, and the contract spinner stays on its hint.
        for (int i = 0; i < 4; i++) {
            select(p, OFFICE[i], 2);
        }
        assertNothingSent(p, R.id.saveOfficeData);
        assertNotNull(spinnerError(p, R.id.profile_contrat));
        // Only the spinner still on its hint gets an error.
        assertNull(spinnerError(p, R.id.profile_etude));
        select(p, R.id.profile_contrat, 3);
        p.findViewById(R.id.saveOfficeData).performClick();
        assertEquals(SAVED, dismissDialog());
        // The office section counts as complete once all five spinners are chosen.
        assertEquals("100 %", text(p, R.id.tauxOffData));
    }

    /** The switch sends setNotification and shows the server's message, or the error when unreachable; the next load shows the stored state. */
    @Test
    public void toggleNotifications() throws Exception {
        signUp("alerte@job221.sn", "secret1");
        SwitchCompat on = loadProfile("alerte@job221.sn").findViewById(R.id.mySwitch);
        // Notifications start on for a new candidate.
        assertTrue(on.isChecked());
        on.performClick();
        assertEquals("Notifications désactivées", dismissDialog());
        // UrlNotification is a public static field. The failed toggle leaves the stored state off,
        // as the next load shows.
        whileUnreachable(ProfileActivity.class, "UrlNotification", () -> {
            on.performClick();
            assertEquals(UNREACHABLE, dismissDialog());
        });
        SwitchCompat off = loadProfile("alerte@job221.sn").findViewById(R.id.mySwitch);
        assertFalse(off.isChecked());
        off.performClick();
        waitUntil(() -> "Notifications activées".equals(dialogMessage()));
    }

    /** SeeCV without a CV shows the server's message; a CV is chosen, the upload fails unreachable, then it is uploaded (100 %) and seen. */
    @Test
    public void addUploadAndSeeTheCv() throws Exception {
        signUp("cv@job221.sn", "secret1");
        ProfileActivity p = tap(loadProfile("cv@job221.sn"), R.id.headerCV);
        // SeeCV opened before any upload shows the server's no-CV message.
        Robolectric.buildActivity(SeeCV.class).setup();
        assertEquals("Vous n'avez pas encore de CV", dismissDialog());

        p.findViewById(R.id.userCv).performClick();
        // peekNextStartedActivity leaves the chooser queued. Its EXTRA_INTENT asks for content of
        // any type.
        Intent wanted = shadowOf(p).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " */*", wanted.getAction() + " " + wanted.getType());
        pickCv(p);
        // The stored path points to a real file whose name keeps the mon_cv prefix of the temp
        // file that pickCv wrote.
        File cv = new File(Utilities.LoadPreferences("pathCV", p));
        assertTrue(cv.getName().startsWith("mon_cv") && cv.isFile());
        // A picked CV tints the button green and reveals the save button.
        assertEquals(ColorStateList.valueOf(p.getResources().getColor(R.color.colorGreen)), p.findViewById(R.id.userCv).getBackgroundTintList());
        assertEquals(View.VISIBLE, p.findViewById(R.id.saveCv).getVisibility());
        whileUnreachable(ProfileActivity.class, "requestCVURL", () -> {
            p.findViewById(R.id.saveCv).performClick();
            assertEquals(UNREACHABLE, dismissDialog());
        });
        p.findViewById(R.id.saveCv).performClick();
        assertEquals("Votre CV a bien été enregistré", dismissDialog());
        // A successful upload sets the CV label to 100 % without a reload.
        assertEquals("100 %", text(p, R.id.tauxCV));

        p.findViewById(R.id.seeCv).performClick();
        // The seeCv intent is replayed into a real SeeCV, whose WebView shows up as the first
        // child of its content view only after its work is done, hence the wait.
        SeeCV see = Robolectric.buildActivity(SeeCV.class, startedActivity(SeeCV.class)).setup().get();
        ViewGroup content = see.findViewById(android.R.id.content);
        waitUntil(() -> content.getChildAt(0) instanceof WebView);
        // The URL wraps the server's CV address, built from the port, id_candidat and the file
        // name, in an embedded document viewer. The port varies between runs, so the pattern
        // accepts any digits.
        String url = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.matches("https://docs\\.google\\.com/gview\\?embedded=true&url=http://localhost:\\d+/REC/cv/"
                + Utilities.LoadPreferences("id_candidat", p) + "/" + cv.getName()));
    }

    /** Each header opens and closes its section; offline, the info message shows and the save buttons stay hidden. */
    @Test
    public void sectionsOpenAndCloseAndOfflineHidesSaving() throws Exception {
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Each pair is a header and the section it toggles, and a second tap returns the section
        // to GONE.
        int[][] sections = {{R.id.adminData, R.id.civil_expand}, {R.id.headerOffice, R.id.layoutOffice}, {R.id.headerCV, R.id.layoutCV}};
        for (int[] s : sections) {
            assertEquals(View.VISIBLE, tap(p, s[0]).findViewById(s[1]).getVisibility());
            assertEquals(View.GONE, tap(p, s[0]).findViewById(s[1]).getVisibility());
        }
        goOffline();
        ProfileActivity q = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(q.getString(R.string.no_internet_connexion_message), dialogMessage());
        // Offline, the sections still open, but both save buttons stay hidden.
        tap(tap(q, R.id.adminData), R.id.headerOffice);
        assertEquals(View.VISIBLE, q.findViewById(R.id.civil_expand).getVisibility());
        assertEquals(View.GONE, q.findViewById(R.id.saveCivilData).getVisibility());
        assertEquals(View.GONE, q.findViewById(R.id.saveOfficeData).getVisibility());
    }

    /** Back: online, the sign-in screen; offline, the connection-error screen whose refresh button recreates the profile. */
    @Test
    public void backGoesToSignInOrToTheConnectionError() throws Exception {
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Online, back starts the sign-in screen and finishes this one.
        p.onBackPressed();
        assertNotNull(startedActivity(LoginActivity.class));
        assertTrue(p.isFinishing());

        goOffline();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity q = controller.get();
        // Offline, back replaces the profile layout with the connection-error screen, so adminData
        // is gone.
        q.onBackPressed();
        assertNull(q.findViewById(R.id.adminData));
        q.findViewById(R.id.refrech_btn).performClick();
        // The refresh click recreates the activity, and idling runs the recreation. The controller
        // then holds a new instance with the profile layout.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(q, controller.get());
        assertNotNull(controller.get().findViewById(R.id.adminData));
    }

    /** Clicks a view and lets its animation run. */
    private static ProfileActivity tap(ProfileActivity p, int id) {
        p.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return p;
    }

    /** Clicks the save button: no request starts (its progress dialog never shows). */
    private static void assertNothingSent(ProfileActivity p, int save) {
        // Counting every dialog shown so far, not just the latest, catches a progress dialog that
        // opened and closed during the idle.
        int shown = ShadowDialog.getShownDialogs().size();
        p.findViewById(save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    private static CharSequence spinnerError(ProfileActivity p, int id) {
        // Reads the error from the spinner's selected item view, which is a TextView here.
        return ((TextView) ((Spinner) p.findViewById(id)).getSelectedView()).getError();
    }

    private static String chosen(ProfileActivity p, int id) {
        // String.valueOf turns a null selected item into the text null rather than throwing.
        return String.valueOf(((Spinner) p.findViewById(id)).getSelectedItem());
    }

    private static String texts(ProfileActivity p, int... ids) {
        // Joining with bars lets one assertEquals compare several fields and show all of them on
        // failure.
        StringJoiner all = new StringJoiner("|");
        for (int id : ids) {
            all.add(text(p, id));
        }
        return all.toString();
    }

    private static int dp(ProfileActivity p, int dp) {
        // Rounds dp times density to whole pixels, the unit that layout params hold.
        return Math.round(dp * p.getResources().getDisplayMetrics().density);
    }
}
