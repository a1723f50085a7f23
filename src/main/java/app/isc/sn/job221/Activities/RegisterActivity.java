/*
 * Registers a new candidate in two stages. On the sign-up tap the form fields are checked in
 * order, then a Firebase account is created from the email and password, and only when that
 * succeeds are the four values posted as a multipart form to the candidate-creation web service.
 * The background task keeps the server reply in static fields that both its background step and
 * its UI-thread step read and write. A reply code of 1 opens the profile screen and closes this
 * one. Back and the up arrow both lead to the login screen, and a missing connection shows a
 * dialog that can open the wireless settings.
 */
package app.isc.sn.job221.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.isc.sn.job221.Commons.Config;
import app.isc.sn.job221.Commons.MultipartUtility;
import app.isc.sn.job221.Commons.Utilities;
import app.isc.sn.job221.R;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    private static final String TAG = "REGISTER";

    // server interaction vars Response

    public static List<String> response;
    /**
     * Parsed root of the latest server reply; the registration task writes it in both its
     * background step and its UI-thread step.
     */
    public static JSONObject jsonRootObject;
    /**
     * Built once when the class loads, from the configured base URL; the registration form fields
     * are posted to it.
     */
    public static String requestURL = Config.REC_URL.concat("webservices/createCandidat");
    public static String charset = "UTF-8";

    /**
     * Reply code from the web service, where 1 means the candidate was created. It is static, so
     * it keeps the value of the last request across activity instances.
     */
    public static int code_retour = 0;
    public static String message_retour = "";

    private Button btnSignIn, btnSignUp;
    private EditText inputEmail, inputPassword, inputUserName, inputUserPrenom;
    private ProgressBar progressBar;
    private FirebaseAuth auth;
    private TextView cgu;


    /**
     * Terms-of-use acceptance box, checked last during validation.
     */
    public CheckBox checkBox;
    private TextInputLayout inputLayoutName, inputLayoutPrenom, inputLayoutEmail, inputLayoutPassword;


    /**
     * Built in onCreate and reused by dialogInternet each time the device is offline.
     */
    NiftyDialogBuilder materialDesignAnimatedDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println("taille ecran  " + Utilities.getSizeName(getApplicationContext()));

        // Screens whose size class is small or normal get the compact layout, and every other
        // value gets the full one. Both layouts must define every view id looked up below.
        if (Utilities.getSizeName(getApplicationContext()).equals("small") || Utilities.getSizeName(getApplicationContext()).equals("normal")) {
            setContentView(R.layout.activity_register_small);
        } else {
            setContentView(R.layout.activity_register);
        }
        //Get Firebase auth instance
        auth = FirebaseAuth.getInstance();

        // Set Back button to arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);


        // The dialog builder is bound to this activity, so it must be created after
        // super.onCreate.
        materialDesignAnimatedDialog = NiftyDialogBuilder.getInstance(this);

        btnSignIn = findViewById(R.id.sign_in_button);
        btnSignUp = findViewById(R.id.sign_up_button);
        inputUserName = findViewById(R.id.user_name);
        inputUserPrenom = findViewById(R.id.user_prenom);
        cgu = findViewById(R.id.cgu);
        checkBox = findViewById(R.id.id_box_cgu);
        inputLayoutName = findViewById(R.id.layout_input_user_name);
        inputLayoutPrenom = findViewById(R.id.layout_input_user_prenom);
        inputLayoutEmail = findViewById(R.id.layout_input_email);
        inputLayoutPassword = findViewById(R.id.layout_input_password);
        inputEmail = findViewById(R.id.email);
        inputPassword = findViewById(R.id.password);
        progressBar = findViewById(R.id.progressBar);



        // Opens the login screen without finishing this activity, so pressing back from there
        // returns to the form.
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
            }
        });

        // The terms page is opened in an external browser through an ACTION_VIEW intent.
        cgu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri adress = Uri.parse("http://terms.portal.example/cgu");
                Intent browser = new Intent(Intent.ACTION_VIEW, adress);
                startActivity(browser);
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked first; when offline, only the dialog is shown and no
                // field is validated.
                if (!Utilities.isOnline(getApplicationContext())) {
                    dialogInternet();
                } else {


                    // Values are trimmed first, so a whitespace-only field counts as empty, and
                    // the trimmed password is what Firebase and the web service receive.
                    final String user_name = inputUserName.getText().toString().trim();
                    final String user_prenom = inputUserPrenom.getText().toString().trim();
                    final String email = inputEmail.getText().toString().trim();
                    final String password = inputPassword.getText().toString().trim();

                    // Controle saisie user_name
                    if (TextUtils.isEmpty(user_name)) {
                        // Checks run in field order and each failing one returns at once, so only
                        // the first invalid field shows its error and takes focus, while each
                        // field that passes clears any error left from an earlier tap.
                        inputLayoutName.setError(getResources().getString(R.string.err_msg_name));
                        inputLayoutName.requestFocus();
                        inputLayoutName.setErrorEnabled(true);
                        return;
                    } else {
                        inputLayoutName.setErrorEnabled(false);
                    }

                    //Controle saisie prenom
                    if (TextUtils.isEmpty(user_prenom)) {
                        inputLayoutPrenom.setError(getResources().getString(R.string.err_msg_prenom));
                        inputLayoutPrenom.requestFocus();
                        inputLayoutPrenom.setErrorEnabled(true);
                        return;
                    } else {
                        inputLayoutPrenom.setErrorEnabled(false);
                    }


                    //Controle saisie email
                    if (TextUtils.isEmpty(email) || !Utilities.isValidEmail(email)) {
                        // The email must be non-empty and must also pass Utilities.isValidEmail.
                        inputLayoutEmail.setError(getResources().getString(R.string.err_msg_email));
                        inputLayoutEmail.requestFocus();
                        inputLayoutEmail.setErrorEnabled(true);
                        return;
                    } else {
                        inputLayoutEmail.setErrorEnabled(false);
                    }

                    // Controle saisie password
                    if (TextUtils.isEmpty(password)) {
                        inputLayoutPassword.setError(getResources().getString(R.string.err_msg_empty_pwd));
                        inputLayoutPassword.requestFocus();
                        inputLayoutPassword.setErrorEnabled(true);
                        return;
                    } else {
                        inputLayoutPassword.setErrorEnabled(false);
                    }

                    // Controle password length
                    if (password.length() < 6) {

                        // The length is measured after trimming; a 5-character password stops
                        // here, before any network call is made.
                        inputLayoutPassword.setError(getResources().getString(R.string.err_msg_short_pwd));
                        inputLayoutPassword.requestFocus();
                        inputLayoutPassword.setErrorEnabled(true);
                        return;
                    } else {
                        inputLayoutPassword.setErrorEnabled(false);

                    }

                    // controle de checkbox
                    if (!checkBox.isChecked()) {
                        // An unchecked box gets the acceptance prompt in the primary color plus a
                        // listener that clears the error and the text on the next toggle, so the
                        // prompt disappears as soon as the user ticks it.
                        checkBox.requestFocus();
                        checkBox.setError("test");
                        checkBox.setText(getResources().getString(R.string.accept_cgu));
                        checkBox.setTextColor(getResources().getColor(R.color.colorPrimary));
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                checkBox.setError(null);
                                checkBox.setText(null);

                            }
                        });
                        return;

                    } else {
                        checkBox.setError(null);

                    }

                    // progress shown before creating the user in firebase
                    progressBar.setVisibility(View.VISIBLE);

                    //create user
                    auth.createUserWithEmailAndPassword(email, password)
                            .addOnCompleteListener(RegisterActivity.this, new OnCompleteListener<AuthResult>() {


                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {

                                    // user creation finished, hide the progress bar
                                    progressBar.setVisibility(View.GONE);
                                    // A failure's text has the form class name, colon, message.
                                    // For example, a FirebaseAuthUserCollisionException text gives
                                    // that class name as code and maps to the localized
                                    // duplicate-email message. Any other class shows the text
                                    // after the colon, leading space included. If the text has no
                                    // colon, nothing is shown. On success, createCandidature is
                                    // called, so the web service is contacted only after the
                                    // Firebase account exists.
                                    if (!task.isSuccessful()) {
                                        String toastString = task.getException().toString();
                                        int positionColon = toastString.indexOf(":");
                                        if (positionColon != -1){
                                            // exception class name after its package prefix
                                            String code = toastString.substring(toastString.lastIndexOf(".", positionColon) + 1, positionColon);
                                            String message = toastString.substring(positionColon+1,toastString.length());
                                            Log.d(TAG, "onComplete Code: "+ code);
                                            switch (code){
                                                case "FirebaseAuthUserCollisionException":
                                                    Utilities.showErrorMessage(RegisterActivity.this,getString(R.string.duplicate_email_adress));
                                                    break;
                                                default:
                                                    Utilities.showErrorMessage(RegisterActivity.this, message);
                                                    break;
                                            }
                                        }

                                    } else {
                                        // creation nos profiles infos

                                        createCandidature(user_name, user_prenom, email, password);
                                    }
                                }
                            });

                }


            }
        });

    }


    /**
     * Passes the values in the order name, first name, email, password; doInBackground reads them
     * by position, so the execute arguments and the params indices must stay in step.
     */
    public void createCandidature(String user_name, String user_prenom, String user_email, String user_password) {

        // Declared inside the method and created anew on each call, because an AsyncTask instance
        // can be executed only once.
        class AddNewCandidature extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // Reset so that a failed connection returns null rather than the reply from an
                // earlier request.
                response = null;

                try {

                    // The fields are sent as a multipart form; finish returns the reply as a list
                    // of lines, and the first line is parsed as JSON.
                    MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                    multipart.addFormField("user_name", params[0]);
                    multipart.addFormField("user_prenom", params[1]);
                    multipart.addFormField("user_email", params[2]);
                    multipart.addFormField("user_password", params[3]);


                    response = multipart.finish();

                    Log.d(TAG, "retour_server: " + response.toString());

                    // premiere parse du retour json
                    jsonRootObject = new JSONObject(response.get(0));

                    //on recupere le 1 er retour du json
                    code_retour = jsonRootObject.getInt("code");
                    message_retour = jsonRootObject.getString("message");

                    Log.d(TAG, "code_retour: " + code_retour);
                    Log.d(TAG, "mesage_retour: " + message_retour);


                } catch (IOException e) {
                    // An I/O failure leaves response null, so onPostExecute shows the generic
                    // retry message. A JSON error leaves response set, so a non-null string is
                    // still returned.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                // The returned string only signals whether a reply arrived; onPostExecute reads
                // the reply itself from the static response list.
                return response == null ? null : response.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                System.out.println(" result from server :" + result);

                if (result == null) {
                    Utilities.showMessage("Erreur  - Veuillez réessayer plus tard!", RegisterActivity.this);
                } else {

                    // The reply is parsed again on the UI thread. The code is read as text and
                    // then converted, so a code sent either as the number 1 or as the string "1"
                    // reaches the success branch.
                    try {
                        // premiere parse du retour json
                        jsonRootObject = new JSONObject(response.get(0));

                        //on recupere le 1 er retour du json
                        code_retour = Integer.parseInt(jsonRootObject.getString("code"));


                        // On success the profile screen is started and this activity finished, so
                        // back does not return to the filled form.
                        if (code_retour == 1) {
                            Log.d(TAG, "the success: " + code_retour);

                            // open profile activity
                            startActivity(new Intent(RegisterActivity.this, ProfileActivity.class));
                            finish();


                        } else {
                            Log.d(TAG, "the fails: " + code_retour);
                            // Any code other than 1 shows the server's own message and leaves the
                            // form in place for another attempt.
                            Utilities.showInfoMessage(RegisterActivity.this, jsonRootObject.getString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utilities.showMessage("Erreur  - Veuillez réessayer plus tard!", RegisterActivity.this);
                    }

                }

            }
        }
        AddNewCandidature addNewDemand = new AddNewCandidature();
        addNewDemand.execute(user_name, user_prenom, user_email, user_password);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Hides the progress bar whenever the screen comes back, for example after returning from
        // the settings screen or the browser.
        progressBar.setVisibility(View.GONE);
    }


    /**
     * The first button opens the wireless settings and the second dismisses the dialog; the dialog
     * shakes in over 200 ms.
     */
    public void dialogInternet() {

        materialDesignAnimatedDialog
                .withTitle("Attention")
                .withMessage(getResources().getString(R.string.no_internet_connexion_message))
                .withDialogColor(getResources().getColor(R.color.colorRed))
                .withButton1Text("activer")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        RegisterActivity.this.startActivity(intent);
                    }
                })
                .withButton2Text("annuler")
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDesignAnimatedDialog.dismiss();
                    }
                })
                .withDuration(200)
                .withEffect(Effectstype.Shake)

                .show();
    }

    @Override
    public void onBackPressed() {
        // After the default handling, the login screen is started and this activity finished, so
        // back always leads to login.
        super.onBackPressed();
        startActivity(new Intent(this, LoginActivity.class));
        finish();

    }

    // to back button to arrow
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it follows the same path to the login
        // screen.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
