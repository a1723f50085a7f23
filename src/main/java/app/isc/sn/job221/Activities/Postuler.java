/*
 * Shows the signed-in user's candidate profile and submits an application for them. On creation it
 * posts the Firebase user's email to the checkUser web service in a background task and fills the
 * read-only text views from the returned data object. The apply button checks the network, a
 * stored profile_counter preference and a stored CV path before posting the displayed email to
 * save_self_application. The three background tasks write their raw reply and parsed code and
 * message into shared static fields, and each onPostExecute re-reads the shared response list. A
 * file chooser result saves the picked file's path under the pathCV preference, and
 * sendCandidature builds a fuller multipart form with that file attached.
 */
package app.isc.sn.job221.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.isc.sn.job221.Commons.Config;
import app.isc.sn.job221.Commons.FilePath;
import app.isc.sn.job221.Commons.MultipartUtility;
import app.isc.sn.job221.Commons.Utilities;
import app.isc.sn.job221.R;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Postuler extends AppCompatActivity {
    private static final String TAG = "Postuler";
    /**
     * Endpoint used by both the full multipart submission in sendCandidature and the email-only
     * submission in Candidater.
     */
    private static final String URL_SELF_APPLICATION = Config.REC_URL + "webservices/save_self_application";
    /**
     * Last parsed server reply, written by checkUserEmail and sendCandidature; being static, it
     * outlives this activity instance.
     */
    public static JSONObject jsonRootObject;
    public FirebaseUser user;
    /**
     * Raw reply lines from the most recent request. Each background task resets it to null first,
     * so null after doInBackground means the request never produced a reply; onPostExecute parses
     * its first element.
     */
    public static List<String> response = null;
    /**
     * Endpoint that returns the profile data for the user_email form field.
     */
    public static String requestURL = Config.REC_URL + "webservices/checkUser";

    public static String charset = "UTF-8";
    /**
     * Reply code of the latest request; the submission tasks treat 1 as success and anything else
     * as failure.
     */
    public static int code_retour = 0;
    public static String message_retour = "";
    NiftyDialogBuilder materialDesignAnimatedDialog;
    TextView nom, prenom, adrs, ville, pays, mail, phone, dom_comp, dom_rech, exp, etude, emploi;
    Button postuler, modifier;
    /**
     * Path of the file picked in onActivityResult; it is set only there, and sendCandidature
     * attaches it as the lecv file part.
     */
    private String selectedFilePath;
    /**
     * Parsed reply of the one-click application, kept apart from the static jsonRootObject.
     */
    private JSONObject jsonObject;
    FloatingActionButton addCv;
    TextView nom_du_cv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        // getSupportActionBar returns null when the theme has no action bar; the catch keeps the
        // screen usable without the title and up arrow.
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("  " + getResources().getString(R.string.all_my_data));
        } catch (NullPointerException e) {
            e.getMessage();
        }

        // Views must be bound before the profile request starts, because that task's onPostExecute
        // writes into them.
        getViewById();
        materialDesignAnimatedDialog = NiftyDialogBuilder.getInstance(Postuler.this);

        user = FirebaseAuth.getInstance().getCurrentUser();

        // The profile is loaded only when online and signed in; otherwise the text views keep what
        // the layout defines.
        if (Utilities.isOnline(this)) {
            if (user != null) {
                checkUserEmail(user.getEmail());
            }
        } else {
            Utilities.showInfoMessage(this, getResources().getString(R.string.no_internet_connexion_message));
        }

        // Opening the profile editor finishes this screen, so coming back creates a new instance
        // that reloads the data.
        modifier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Postuler.this, ProfileActivity.class));
                finish();
            }
        });

        postuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("adrs " + adrs.getText().toString());
                if (!Utilities.isOnline(getApplicationContext())) {
                    Utilities.showInfoMessage(Postuler.this, getResources().getString(R.string.no_internet_connexion_message));
                } else {
                    // Submission gates run in order: network, then profile_counter must equal the
                    // string 150.0, then a non-empty pathCV preference. Only when all three pass
                    // is the email shown in the mail view sent.
                    String counter = Utilities.LoadPreferences("profile_counter", Postuler.this);
                    System.out.println("Counter  --" + counter + " ------- ");
                    // The comparison is on the stored string, so any other text shows the
                    // incomplete-profile dialog, whose single button only closes it.
                    if (!counter.equals("150.0")) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Postuler.this);
                        dialogBuilder.setMessage(getResources().getString(R.string.complete_your_profil));
                        dialogBuilder.setTitle(getResources().getString(R.string.incomplete_profil));
                        dialogBuilder.setIcon(R.drawable.ic_info);
                        dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), null);

                        dialogBuilder.show();
                    } else {
                        System.out.println("CV ->" + Utilities.LoadPreferences("pathCV", Postuler.this));
                        // pathCV is written by onActivityResult; an empty value means no file has
                        // been chosen yet.
                        if ((Utilities.LoadPreferences("pathCV", Postuler.this).equals(""))) {
                            Utilities.showInfoMessage(Postuler.this, getResources().getString(R.string.add_CV));
                        } else {
                            System.out.println("email-sended : "+mail.getText().toString().trim());
                            // Sends the email displayed from the server reply, trimmed of
                            // surrounding spaces, rather than the Firebase account email.
                            Candidater(mail.getText().toString().trim());
                        }
                    }
                }

            }
        });

    }

    /**
     * Binds every view the profile task fills plus the two action buttons; onCreate calls it
     * before any listener or request uses them.
     */
    private void getViewById() {
        nom = findViewById(R.id.tv_nom_cand);
        prenom = findViewById(R.id.tv_prenom_cand);
        adrs = findViewById(R.id.tv_adrs_cand);
        ville = findViewById(R.id.tv_ville_cand);
        pays = findViewById(R.id.tv_pays_cand);
        mail = findViewById(R.id.tv_mail_cand);
        phone = findViewById(R.id.tv_phone_cand);
        dom_comp = findViewById(R.id.tv_comp_cand);
        dom_rech = findViewById(R.id.tv_rech_cand);
        exp = findViewById(R.id.tv_exp_cand);
        etude = findViewById(R.id.tv_etude_cand);
        emploi = findViewById(R.id.tv_emploi_cand);
        postuler = findViewById(R.id.postuler);
        modifier = findViewById(R.id.modifier);
    }

    /**
     * Opens a system chooser for any openable file type; request code 1 is the value
     * onActivityResult matches on.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Choix du fichier..."),1);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and non-null data is handled, so a cancelled pick
        // leaves the earlier pathCV value untouched.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedFileUri = data.getData();
                    // FilePath.getPath turns the content Uri into a filesystem path; a null or
                    // empty result is reported with a toast and nothing is saved.
                    selectedFilePath = FilePath.getPath(this, selectedFileUri);

                    if (selectedFilePath != null && !selectedFilePath.equals("")) {
                        System.out.println("chemin du fichier " + selectedFilePath);
                        // Persisting the path lets the apply button's CV check pass on later
                        // visits as well.
                        Utilities.SavePreferences("pathCV", selectedFilePath, this);

                    } else {
                        Toast.makeText(this, getResources().getString(R.string.error_select_file), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Loads the profile for the given email in a local AsyncTask and fills the text views. It must
     * be called on the main thread, as execute and the progress dialog require.
     */
    public void checkUserEmail(String user_email) {

        class CheckUserEmail extends AsyncTask<String, Void, String> {
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The non-cancelable dialog blocks the screen until onPostExecute dismisses it, on
                // success or failure.
                dialog = ProgressDialog.show(Postuler.this, "", getResources().getString(R.string.loading_your_data), false, false);
            }

            @Override
            protected String doInBackground(String... params) {
                // Resetting first makes a failed request return null, which onPostExecute reports
                // as a generic error.
                response = null;
                try {
                    MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                    //add text field
                    multipart.addFormField("user_email", params[0]);
                    response = multipart.finish();
                    Log.d(TAG, "retour_server: " + response.toString());
                    // If this parse throws, the JSONException is only logged; result is still
                    // non-null because response was already set, so onPostExecute parses again.
                    jsonRootObject = new JSONObject(response.get(0));

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The list's toString, for example [{...}], serves only as a null flag; the JSON
                // itself is re-read from response.
                return response == null ? null : response.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                dialog.dismiss();
                System.out.println(" result from server :" + result);
                if (result == null) {
                    Utilities.showMessage("Erreur  - Veuillez réessayer plus tard!", Postuler.this);
                } else {
                    try {
                        // Reparses the first reply line. The code arrives as a string and is
                        // converted with Integer.parseInt.
                        jsonRootObject = new JSONObject(response.get(0));
                        code_retour = Integer.parseInt(jsonRootObject.getString("code"));
                        message_retour = jsonRootObject.getString("message");
                        try {
                            // The data member is read as a string and parsed again, so it may be a
                            // nested object or a JSON-encoded string. Views are filled in order,
                            // so a missing key stops at that field, leaves the later views
                            // unchanged, and is only logged.
                            JSONObject data = new JSONObject(jsonRootObject.getString(("data")));
                            System.out.println("data:"+data);
                            nom.setText(data.getString("nom_naissance"));
                            prenom.setText(data.getString("prenom"));
                            adrs.setText(data.getString("adresse"));
                            phone.setText(data.getString("telephone"));
                            mail.setText(data.getString("email"));
                            ville.setText(data.getString("ville_naissance"));
                            pays.setText(data.getString("pays_naissance"));
                            dom_comp.setText(data.getString("domaine"));
                            dom_rech.setText(data.getString("domaine_recherche"));
                            exp.setText(data.getString("niveau_experience"));
                            etude.setText(data.getString("niveau_etude"));
                            emploi.setText(data.getString("emploi"));
                        } catch (Throwable t) {
                            Log.e("My App", "Could not parse malformed JSON: \"" + jsonRootObject + "\"");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        CheckUserEmail checkUserEmail = new CheckUserEmail();
        checkUserEmail.execute(user_email);
    }

    /**
     * Posts a full application form with the picked file attached. Arguments map by position to
     * params[0] through params[13]; type_contrat goes out under the form name emploi_recherche and
     * ville_naiss under ville_naissance.
     */
    private void sendCandidature(String civilite, String nom, String prenom, String telephone, String email, String adresse, String ville_naiss,
                                 String niveau_etude, String type_contrat, String domaine, String domaine_recherche, String niveau_experience, String ville, String pays) {

        class AddNewCandidature extends AsyncTask<String, Void, String> {
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(Postuler.this, "", "Envoi en cours ...", false, false);
            }

            @Override
            protected String doInBackground(String... params) {
                response = null;
                try {
                    MultipartUtility multipart = new MultipartUtility(URL_SELF_APPLICATION, charset);

                    //add text field
                    multipart.addFormField("civilite", params[0]);
                    multipart.addFormField("nom", params[1]);
                    multipart.addFormField("prenom", params[2]);
                    multipart.addFormField("telephone", params[3]);
                    multipart.addFormField("email", params[4]);
                    multipart.addFormField("adresse", params[5]);
                    multipart.addFormField("ville_naissance", params[6]);
                    multipart.addFormField("niveau_etude", params[7]);
                    multipart.addFormField("emploi_recherche", params[8]);
                    multipart.addFormField("domaine", params[9]);
                    multipart.addFormField("domaine_recherche", params[10]);
                    multipart.addFormField("niveau_experience", params[11]);
                    multipart.addFormField("ville", params[12]);
                    multipart.addFormField("pays", params[13]);
                    // selectedFilePath must already hold a path from onActivityResult, since the
                    // file part is built from it.
                    multipart.addFilePart("lecv", new File(selectedFilePath));

                    response = multipart.finish();
                    Log.d(TAG, "link  " + selectedFilePath);
                    Log.d(TAG, "run: " + response.toString());
                    jsonRootObject = new JSONObject(response.get(0));
                    // Here code is read with getInt, unlike the string parse in checkUserEmail.
                    code_retour = jsonRootObject.getInt("code");
                    message_retour = jsonRootObject.getString("message");
                    Log.d(TAG, "run: " + Postuler.code_retour);
                    Log.d(TAG, "doInBackground: " + Postuler.message_retour);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return response == null ? null : response.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                dialog.dismiss();
                System.out.println(" Candidat: resultat from server :" + result);
                if (result == null) {
                    Utilities.showMessage("Erreur  - Veuillez réessayer plus tard!", Postuler.this);
                } else {
                    try {
                        jsonRootObject = new JSONObject(response.get(0));
                        code_retour = jsonRootObject.getInt("code");
                        // Code 1 shows a non-cancelable success dialog whose OK button opens
                        // MainActivity; any other code shows a retry message.
                        if (code_retour == 1) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Postuler.this);
                            dialogBuilder.setMessage("Votre candidature a été bien prise en compte !");
                            dialogBuilder.setTitle("SUCCES");
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setIcon(R.drawable.ic_confirmation);
                            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(new Intent(Postuler.this, MainActivity.class));
                                }
                            });
                            dialogBuilder.show();

                        } else {
                            Utilities.showInfoMessage(Postuler.this, "Erreur lors de la soumission, veuillez reprendre");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        AddNewCandidature addNewDemand = new AddNewCandidature();

        addNewDemand.execute(new String[]{civilite, nom, prenom, telephone, email, adresse, ville_naiss, niveau_etude, type_contrat,
                domaine, domaine_recherche, niveau_experience, ville, pays});
    }

    /**
     * One-click application: sends only the email to the same endpoint as sendCandidature, with no
     * file part. The stored CV path is only logged.
     */
    public void Candidater(String email) {

        class OneClikPostule extends AsyncTask<String, Void, String> {
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(Postuler.this, "", getResources().getString(R.string.loading_apply), false, false);
            }

            @Override
            protected String doInBackground(String... params) {
                response = null;
                System.out.println(" lien CV " + Utilities.LoadPreferences("pathCV", Postuler.this));

                try {
                    MultipartUtility multipart = new MultipartUtility(URL_SELF_APPLICATION, charset);

                    //add text field
                    multipart.addFormField("email", params[0]);
                    response = multipart.finish();
                    Log.d(TAG, "postule run: " + response);
                    // Writes the instance jsonObject and the shared static code and message
                    // fields, which the other tasks also use.
                    jsonObject = new JSONObject(response.get(0));
                    code_retour = jsonObject.getInt("code");
                    message_retour = jsonObject.getString("message");
                    Log.d(TAG, "run: " + Postuler.code_retour);
                    Log.d(TAG, "doInBackground: " + Postuler.message_retour);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return response == null ? null : response.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                dialog.dismiss();
                System.out.println("spontanee Detail retour  :" + result);
                if (result == null) {
                    Utilities.showMessage("Erreur  - Veuillez réessayer plus tard!", Postuler.this);
                } else {
                    try {
                        jsonObject = new JSONObject(response.get(0));
                        code_retour = jsonObject.getInt("code");

                        // On code 1 the success dialog leads to the Candidature screen. Otherwise
                        // the server message is shown, or a stock message when it reads as the
                        // literal null, which is what getString returns for a JSON null.
                        if (code_retour == 1) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Postuler.this);
                            dialogBuilder.setMessage("Votre candidature a été bien prise en compte !");
                            dialogBuilder.setTitle("SUCCES");
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setIcon(R.drawable.ic_confirmation);
                            dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(new Intent(Postuler.this, Candidature.class));
                                }
                            });
                            dialogBuilder.show();


                        } else {
                            if (jsonObject.getString("message").equals("null"))
                                Utilities.showInfoMessage(Postuler.this, getResources().getString(R.string.err_msg_postuler));
                            else
                                Utilities.showInfoMessage(Postuler.this, jsonObject.getString("message"));
                        }

                    } catch (JSONException e) {
                        // Unlike the other two tasks, a malformed reply here also shows the
                        // generic error to the user.
                        e.printStackTrace();
                        Utilities.showMessage("Erreur  - Veuillez réessayer plus tard!", Postuler.this);
                    }
                }
            }
        }
        OneClikPostule addNewDemand = new OneClikPostule();
        addNewDemand.execute(email);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is handled like the back key and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only delegates, so back keeps the default behaviour and finishes the activity.
        super.onBackPressed();
    }

}
