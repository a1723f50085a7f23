/*
 * Sign-in screen. The login button checks the typed email and then the password, asks FirebaseAuth
 * to sign in, and on success opens the offers screen and closes itself. The sign-up button opens
 * the registration screen. Validation stops at the first bad field and puts an error on its
 * TextInputLayout. The progress bar shows only while the sign-in request is pending.
 */
package app.isc.sn.job221.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.isc.sn.job221.Commons.Utilities;
import app.isc.sn.job221.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class LoginActivity extends AppCompatActivity {

    private Button btnLogin, btnSignUp;
    private EditText inputEmail, inputPassword;
    private TextInputLayout inputLayoutEmail, inputLayoutPassword;
    private ProgressBar progressBar;
    private FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Kept in a field so that the login click listener can start the sign-in later.
        auth = FirebaseAuth.getInstance();

        inputLayoutEmail = findViewById(R.id.layout_input_email);
        inputLayoutPassword = findViewById(R.id.layout_input_password);
        inputEmail = findViewById(R.id.email);
        inputPassword = findViewById(R.id.password);
        btnLogin = findViewById(R.id.btn_login);
        btnSignUp = findViewById(R.id.btn_signup);
        progressBar = findViewById(R.id.progressBar);

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so spaces around the password are dropped before it is
                // sent, and a password of only spaces counts as empty.
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();

                //Controle saisie email
                if (TextUtils.isEmpty(email) || !Utilities.isValidEmail(email)) {
                    // Example: "refuse@job221" fails the email pattern, so this error is set and
                    // the click returns before the password is looked at.
                    inputLayoutEmail.setError(getResources().getString(R.string.err_msg_email));
                    inputLayoutEmail.requestFocus();
                    inputLayoutEmail.setErrorEnabled(true);
                    // Returning here leaves any earlier password error as it was, because only the
                    // email layout is updated.
                    return;
                } else {
                    // Turning the error off clears a message left by an earlier click once the
                    // field is valid.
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

                // Shown only after both checks pass, so a rejected form never leaves the spinner
                // visible.
                progressBar.setVisibility(View.VISIBLE);

                //authenticate user
                auth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                // Hidden before the result is checked, so it goes away on success
                                // and on failure alike.
                                progressBar.setVisibility(View.GONE);
                                if (task.isSuccessful()) {
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    // finish() removes the login screen, so Back from the offers
                                    // does not return to it.
                                    finish();
                                } else {
                                    // Every failed sign-in, whatever its cause, shows the same
                                    // auth_failed message in a dialog.
                                    Utilities.showErrorMessage(LoginActivity.this, getString(R.string.auth_failed));
                                }
                            }
                        });
            }
        });
    }
}
