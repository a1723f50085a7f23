/*
 * Robolectric tests of sign-up, sign-in and the signed-out offer screen, which drive the real
 * activities by filling fields and clicking buttons. AppTestSupport.startServer and signOut run
 * before each test. Errors are read back from TextInputLayout errors and from the message of the
 * shown dialog. Screens that were started are checked through AppTestSupport.startedActivity.
 */
package app.isc.sn.job221.Activities;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.rey.material.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.isc.sn.job221.AppTestSupport;
import app.isc.sn.job221.R;

import static app.isc.sn.job221.AppTestSupport.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Public and free of test state, so tests that create an account can call it again to sign out
     * before trying a sign-in.
     */
    @Before
    public void signedOut() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.signOut();
    }

    @Test
    public void signUpCreatesTheAccountAndTheCandidate() throws Exception {
        AppTestSupport.signUp("nouveau@job221.sn", "secret1");
        // getCurrentUser is used without a null check, so the test fails with an exception if
        // sign-up left no user signed in.
        assertEquals("nouveau@job221.sn", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    @Config(qualifiers = "large")
    public void signUpChecksEachFieldInOrder() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each assertError clicks sign up with only the fields filled so far and expects the first
        // failing field's error, so these steps follow the order of the screen's checks.
        assertError(register, R.id.layout_input_user_name, R.string.err_msg_name);
        fill(register, R.id.user_name, "Diop");
        assertError(register, R.id.layout_input_user_prenom, R.string.err_msg_prenom);
        fill(register, R.id.user_prenom, "Awa");
        // "awa@job221" is refused because the email pattern needs a dot in the domain.
        fill(register, R.id.email, "awa@job221");
        assertError(register, R.id.layout_input_email, R.string.err_msg_email);
        fill(register, R.id.email, "regles@job221.sn");
        assertError(register, R.id.layout_input_password, R.string.err_msg_empty_pwd);
        // Five characters give the short-password error and six pass, which puts the minimum
        // length at six.
        fill(register, R.id.password, "12345");
        assertError(register, R.id.layout_input_password, R.string.err_msg_short_pwd);
        fill(register, R.id.password, "123456");
        // With every field valid, the click stops at the terms checkbox: the test checks its label
        // and that no user was created.
        register.findViewById(R.id.sign_up_button).performClick();
        assertEquals(register.getString(R.string.accept_cgu), ((CheckBox) register.findViewById(R.id.id_box_cgu)).getText().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signUpWithAnEmailThatHasAnAccount() throws Exception {
        // The first sign-up creates the account, so the second one with the same address and
        // another password must show duplicate_email_adress.
        AppTestSupport.signUp("double@job221.sn", "secret1");
        RegisterActivity register = AppTestSupport.submitSignUp("double@job221.sn", "secret2");
        assertEquals(register.getString(R.string.duplicate_email_adress), AppTestSupport.dialogMessage());
    }

    /** The candidate can't be created on the server: the sign-up screen stays open and says so. */
    @Test
    public void signUpWithTheServerUnreachable() throws Exception {
        // whileUnreachable receives RegisterActivity, the name of its requestURL field, and the
        // assertions to run as a lambda.
        AppTestSupport.whileUnreachable(RegisterActivity.class, "requestURL", () -> {
            RegisterActivity register = AppTestSupport.submitSignUp("injoignable@job221.sn", "secret1");
            assertEquals(AppTestSupport.UNREACHABLE, AppTestSupport.dialogMessage());
            // When the candidate can't be created, the screen must stay open and MainActivity must
            // not be started.
            assertFalse(register.isFinishing());
            assertNull(AppTestSupport.startedActivity(MainActivity.class));
        });
    }

    @Test
    public void signUpOfflineShowsTheNiftyDialog() throws Exception {
        // Offline, the click is expected to show a NiftyDialogBuilder, so the latest dialog is
        // cast to it and its message view is read by the library's own id.
        AppTestSupport.goOffline();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.sign_up_button).performClick();
        NiftyDialogBuilder dialog = (NiftyDialogBuilder) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(register.getString(R.string.no_internet_connexion_message),
                ((TextView) dialog.findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.message)).getText().toString());
    }

    @Test
    public void registerLinksAndBack() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.cgu).performClick();
        // getNextStartedActivity returns started intents in start order, so this one comes from
        // the terms link.
        Intent browser = org.robolectric.Shadows.shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://terms.portal.example/cgu", browser.getDataString());
        register.findViewById(R.id.sign_in_button).performClick();
        assertNotNull(AppTestSupport.startedActivity(LoginActivity.class));
        // android.R.id.home is the action bar's up button; it must lead back to login and finish
        // the screen.
        register.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertNotNull(AppTestSupport.startedActivity(LoginActivity.class));
        assertTrue(register.isFinishing());
    }

    @Test
    public void signInOpensTheOffersAsThatUser() throws Exception {
        AppTestSupport.signUp("connecte@job221.sn", "secret1");
        // Signing out after sign-up makes the sign-in below start with no current user.
        signedOut();
        LoginActivity login = signIn("connecte@job221.sn", "secret1");
        // Sign-in completes asynchronously, so the test waits for MainActivity to be started
        // before it checks the user.
        AppTestSupport.waitUntil(() -> AppTestSupport.startedActivity(MainActivity.class) != null);
        assertEquals("connecte@job221.sn", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInRefusesBadFieldsAndAWrongPassword() throws Exception {
        AppTestSupport.signUp("refuse@job221.sn", "secret1");
        signedOut();
        // Each case builds a fresh LoginActivity, and validation stops at the first bad field: an
        // empty or dotless email gives the email error, and an empty password gives the password
        // error.
        LoginActivity login = signIn("", "secret1");
        assertEquals(login.getString(R.string.err_msg_email), error(login, R.id.layout_input_email));
        login = signIn("refuse@job221", "secret1");
        assertEquals(login.getString(R.string.err_msg_email), error(login, R.id.layout_input_email));
        login = signIn("refuse@job221.sn", "");
        assertEquals(login.getString(R.string.err_msg_empty_pwd), error(login, R.id.layout_input_password));
        // A valid form with a wrong password reaches FirebaseAuth and fails; the returned activity
        // is not kept, and the expected text comes from the previous login's resources, which is
        // the same string.
        signIn("refuse@job221.sn", "mauvais");
        assertEquals(login.getString(R.string.auth_failed), AppTestSupport.dialogMessage());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signedOutOfferAsksToSignIn() throws Exception {
        // "null" is the image text MainActivity stores for a JSON null, so the detail screen is
        // given the same value here.
        Intent offer = new Intent().putExtra("title_annonce", "Comptable").putExtra("url_image", "null");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, offer).setup().get();
        // Signed out, the post button must show connexion_message, and LoginActivity is checked
        // for after that dialog is dismissed.
        detail.findViewById(R.id.post).performClick();
        assertEquals(detail.getString(R.string.connexion_message), AppTestSupport.dismissDialog());
        assertNotNull(AppTestSupport.startedActivity(LoginActivity.class));
        // The profile menu item must also send a signed-out user to the login screen.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_profile));
        assertNotNull(AppTestSupport.startedActivity(LoginActivity.class));
    }

    /**
     * Builds a new activity on every call, so no error state carries over from a previous attempt.
     */
    private static LoginActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.email, email);
        fill(login, R.id.password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * The click comes first, so the error read afterwards is the one this click produced.
     */
    private static void assertError(RegisterActivity register, int layout, int message) {
        register.findViewById(R.id.sign_up_button).performClick();
        assertEquals(register.getString(message), error(register, layout));
    }

    private static String error(android.app.Activity activity, int layout) {
        // String.valueOf turns a missing error into the text "null", so the comparison fails
        // instead of throwing.
        return String.valueOf(((TextInputLayout) activity.findViewById(layout)).getError());
    }
}
