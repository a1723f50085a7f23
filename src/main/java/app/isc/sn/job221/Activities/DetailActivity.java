/*
 * Shows one job posting passed in through the launching Intent's extras and lets the user share it
 * or apply to it. onCreate fills the views and, when a Firebase user is signed in, starts
 * checkUserEmail, whose background task loads the candidate profile into this activity's fields.
 * The apply button sends signed-out users to login and offers signed-in users a choice between the
 * profile screen and Candidater, the one-click application task. Both network tasks post form
 * fields through MultipartUtility and keep the raw response, return code and message in static
 * fields of ProfileActivity, so each clears that response before its request and reads it back
 * afterwards.
 */
package app.isc.sn.job221.Activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.isc.sn.job221.Commons.Config;
import app.isc.sn.job221.Commons.MultipartUtility;
import app.isc.sn.job221.Commons.Utilities;
import app.isc.sn.job221.R;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity {
    TextView titleDetail;
    TextView datePublishDetail;
    WebView webContent;
    ImageView imageAnnonce;
	Button apply;
	Button share;
	NiftyDialogBuilder materialDesignAnimatedDialog;

    String titleAnnonce;
    /**
     * Posting reference; it is the key the one-click application sends and the last segment of the
     * shared link.
     */
    String ref_annonce;
	String url_image;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;

    public static final String ANONYMOUS = "anonymous";
    private static final String TAG = "DETAIL";
    private JSONObject jsonObject;
    private String email_url = Config.REC_URL.concat("webservices/checkUser");

    private String applyUrl = Config.REC_URL.concat("webservices/one_click_postule");
    /**
     * Charset passed to every MultipartUtility built in this activity.
     */
    public String charset = "UTF-8";
    private String mPhotoUrl;
    private String mUsername;

    // Candidate info received from the server
    String id_candidat, civilite, nom, prenom, adresse, telephone, email, ville, dateNaissance, pays, domaine;
    /**
     * Both lines of candidate fields are set only in checkUserEmail's onPostExecute, so they stay
     * null until that lookup succeeds.
     */
    String domaineRecherche, experience, etudes, contrat, type_cv, extension_cv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Nothing else in this class assigns mUsername, so the log in the apply handler always
        // prints this value.
        mUsername = ANONYMOUS;
        mFirebaseAuth = FirebaseAuth.getInstance();
        // The user is read once here, and every later sign-in check uses this cached value, so
        // signing in elsewhere is seen only after the activity is recreated.
        mFirebaseUser = mFirebaseAuth.getCurrentUser();

		 // Initialize a new instance of niftyDialogBuilder
        materialDesignAnimatedDialog = NiftyDialogBuilder.getInstance(this);
		
        titleDetail = findViewById(R.id.textviewTitleDetail);
        datePublishDetail = findViewById(R.id.textViewDatePublishDetail);
        imageAnnonce = findViewById(R.id.expend_image);
        webContent = findViewById(R.id.webViewContent);
		apply= findViewById(R.id.post);
		share= findViewById(R.id.partager);

        // The extras are required: getExtras() and its keys are used without null checks. The
        // title is rendered as HTML in the header but kept raw for the toolbar, the share subject
        // and the saved preferences.
        Bundle extras = getIntent().getExtras();
        titleDetail.setText(Html.fromHtml(extras.getString("title_annonce")));
        datePublishDetail.setText(extras.getString("date_publish_annonce"));
        // The posting body is HTML loaded with no base URL, so relative links inside it are not
        // resolved against any site.
        webContent.loadDataWithBaseURL(null, extras.getString("post_content"), "text/html", "UTF-8", null);
        titleAnnonce = extras.getString("title_annonce");
        url_image = extras.getString("url_image");
        ref_annonce = extras.getString("ref_annonce");
        Log.d(TAG, "onCreate: "+url_image);
        Log.d(TAG, " REF ANNONCE ---"+ref_annonce);

        // The literal text "null" marks a posting without an image, so a default image is loaded
        // instead. url_image itself must not be null, because equals is called on it. The app logo
        // is the placeholder in both branches.
        if (url_image.equals("null")) {
            Picasso.with(getApplicationContext())
                    .load("http://jobboard.example//default.png")
                    .placeholder(R.drawable.ic_logo_app)
                    .into(imageAnnonce);
            Log.d(TAG, "onTest: "+url_image);
        } else {
            Picasso.with(getApplicationContext())
                    .load(url_image)
                    .placeholder(R.drawable.ic_logo_app)
                    .into(imageAnnonce);
        }

        // Up navigation from this action bar is handled in onOptionsItemSelected through
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(extras.getString("title_annonce"));

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(titleAnnonce);

        // Only signed-in users get their profile fetched. The fields fill asynchronously, so they
        // may still be null when the user taps apply.
        if (mFirebaseUser != null){
            checkUserEmail(mFirebaseUser.getEmail());
        }

		// Make a cadidature
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The posting's title, image and reference are saved under the same keys as the
                // self-apply menu item, before any sign-in check, so they are stored even when the
                // user is sent to login.
                Utilities.SavePreferences("title_annonce", titleAnnonce, getApplicationContext());
                Utilities.SavePreferences("url_image", url_image, getApplicationContext());
                Utilities.SavePreferences("ref_annonce", ref_annonce, getApplicationContext());
				
                if (mFirebaseUser == null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DetailActivity.this);
                    dialogBuilder.setMessage(getResources().getString(R.string.connexion_message));
                    dialogBuilder.setTitle(getResources().getString(R.string.information));
                    dialogBuilder.setIcon(R.drawable.ic_info);
                    dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
                            // Clearing the task and calling finish() means back navigation from
                            // login does not return to this posting.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialogBuilder.show();
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(DetailActivity.this);
                    builder1.setMessage(getResources().getString(R.string.apply_with));
                    builder1.setCancelable(true);
					
					//One click Postule
                    builder1.setPositiveButton(getResources().getString(R.string.one_clic_postule), new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog, final int id) {
											// One-click applying needs a complete profile. The
											// stored counter is compared as text with "150.0", so
											// a value such as "150" or "149.0" shows the profile
											// prompt instead.
											String counter = Utilities.LoadPreferences("profile_counter", DetailActivity.this);
											System.out.println("Counter  --"+counter+" ------- ");
											if(!counter.equals("150.0")){
												AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DetailActivity.this);
												dialogBuilder.setMessage(getResources().getString(R.string.complete_your_profil));
												dialogBuilder.setTitle(getResources().getString(R.string.information));
												dialogBuilder.setIcon(R.drawable.ic_info);
												dialogBuilder.setPositiveButton(getResources().getString(R.string.update_profil_info), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialogInterface, int i) {
														Intent intent = new Intent(DetailActivity.this, ProfileActivity.class);
														intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
														startActivity(intent);
														finish();
													}
												});
												dialogBuilder.show();
											}else{

                                                // A stored CV path is also required. Only when it is
                                                // non-empty does Candidater send the posting
                                                // reference and the signed-in user's e-mail.
                                                if (Utilities.LoadPreferences("pathCV", DetailActivity.this).isEmpty()){
                                                    Toast.makeText(DetailActivity.this,
                                                            getResources().getString(R.string.add_CV), Toast.LENGTH_SHORT).show();
                                                }else {
                                                    Candidater(ref_annonce, mFirebaseUser.getEmail());
                                                }

											}
										}
					});
					
                    builder1.setNegativeButton(
									getResources().getString(R.string.update_profil_info),
									new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog, final int id) {
											Intent intent = new Intent(DetailActivity.this, ProfileActivity.class);
											// Unlike the incomplete-profile prompt, this branch
											// keeps the task and does not finish, so back returns
											// to the posting.
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										}
					});

                    AlertDialog alert11 = builder1.create();
                    alert11.show();

                    // The photo URL is recorded only when Firebase has one; otherwise mPhotoUrl
                    // keeps its earlier value, which starts as null.
                    if (mFirebaseUser.getPhotoUrl() != null) {
                        mPhotoUrl = mFirebaseUser.getPhotoUrl().toString();
                    }
                    Log.i("User Name:", mUsername);
                }

            }
        });
		
		 /**
         * Share Apps
         */
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SHARE();
            }
        });
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_detail, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The checks are independent ifs, and every case still reaches the superclass call, whose
        // result is returned.
        if ( id == android.R.id.home ){
            onBackPressed();
        }
        if (id == R.id.action_about) {
            Intent about = new Intent(this, AboutActivity.class);
            startActivity(about);
        }

        if (id == R.id.action_profile) {
            if ( mFirebaseUser != null ){
                Intent profile = new Intent(this, ProfileActivity.class);
                startActivity(profile);
            }else {
                Intent login = new Intent(this, LoginActivity.class);
                startActivity(login);
            }

        }

        // Saves the same three preferences as the apply button before opening the manual
        // application screen.
        if (id == R.id.action_self_apply) {
            Utilities.SavePreferences("title_annonce", titleAnnonce, getApplicationContext());
            Utilities.SavePreferences("url_image", url_image, getApplicationContext());
            Utilities.SavePreferences("ref_annonce", ref_annonce, getApplicationContext());
            Intent selfApply = new Intent(this, Postuler.class);
            startActivity(selfApply);
        }
        return super.onOptionsItemSelected(item);
    }
	
	/**
     * Share Apps
     */
    protected void SHARE() {
        Log.i("Share Apps", "");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, titleAnnonce);
        // The shared text is the public detail link formed by appending ref_annonce to the offer
        // path; with reference ABC it ends in /offres/detail/ABC.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://jobboard.example/offres/detail/" + ref_annonce );
        try {
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_on)));
            // This screen closes as soon as the chooser starts. If no app can handle the intent,
            // startActivity throws before finish, and the user stays here with a retry message.
            finish();
            Log.i("Share apps ...", "");
        } catch (ActivityNotFoundException ex) {
            Utilities.showInfoMessage(this, getResources().getString(R.string.try_again));
        }
    }
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void checkUserEmail(String user_email){

        // The HTTP request runs in doInBackground off the main thread; the result is applied to
        // the activity's fields in onPostExecute on the main thread.
        class CheckUserEmail extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                // Clearing the shared response first makes a failed request return null instead of
                // an earlier request's response, and onPostExecute turns null into the error
                // message.
                ProfileActivity.response = null;
                try {
                    MultipartUtility multipart = new MultipartUtility(email_url, charset);
                    multipart.addFormField("user_email", params[0]);

                    ProfileActivity.response = multipart.finish();

                    Log.d(TAG, "Detail response: "+ ProfileActivity.response.toString());

                    // Only the first element of the response list is parsed, as the JSON envelope
                    // carrying code and message.
                    ProfileActivity.jsonRootObject = new JSONObject(ProfileActivity.response.get(0));
                    ProfileActivity.code_retour = ProfileActivity.jsonRootObject.getInt("code");
                    ProfileActivity.message_retour = ProfileActivity.jsonRootObject.getString("message");
                    Log.d(TAG, "code_retour: "+ProfileActivity.code_retour);
                    Log.d(TAG, "mesage_retour: "+ProfileActivity.message_retour);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // No response yet (e.g. network failure): report it as an error
                return ProfileActivity.response != null ? ProfileActivity.response.toString() : null;
            }

            /**
             * A non-null result only means a response arrived. If that response was not valid
             * JSON, parsing fails again here and is only printed, leaving the candidate fields
             * unchanged.
             */
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                System.out.println(" result from server :" + result);
                if (result == null) {
                    Utilities.showErrorMessage(DetailActivity.this, "Erreur  - Veuillez réessayer plus tard!");
                } else {
                    try {
                        ProfileActivity.jsonRootObject = new JSONObject(ProfileActivity.response.get(0));
                        // The envelope is rebuilt from the shared response; this time code is read
                        // as text and converted with parseInt.
                        ProfileActivity.code_retour = Integer.parseInt(ProfileActivity.jsonRootObject.getString("code"));
                        ProfileActivity.message_retour = ProfileActivity.jsonRootObject.getString("message");

                        try {
                            // The data member holds the profile as a JSON string, which is parsed
                            // separately. Fields are assigned in order, so if a key is missing,
                            // getString throws and the failure is only logged. Fields before that
                            // key hold new values, and fields after it keep what they held.
                            JSONObject data = new JSONObject(ProfileActivity.jsonRootObject.getString("data"));
                            Log.d(TAG, "data:"+data);

                            id_candidat = data.getString("id_candidat");
                            civilite = data.getString("genre");
                            nom = data.getString("nom_naissance");
                            prenom = data.getString("prenom");
                            adresse = data.getString("adresse");
                            telephone = data.getString("telephone");
                            email = data.getString("email");
                            ville = data.getString("ville_naissance");
                            dateNaissance = data.getString("date_naissance");
                            pays = data.getString("pays_naissance");
                            domaine = data.getString("domaine");
                            domaineRecherche = data.getString("domaine_recherche");
                            Log.d(TAG, "dom_rech: "+domaineRecherche);
                            experience = data.getString("niveau_experience");
                            etudes = data.getString("niveau_etude");
                            Log.d(TAG, "etude: "+etudes);
                            contrat = data.getString("emploi");
                            type_cv = data.getString("type_cv");
                            extension_cv = data.getString("extension_cv");

                        } catch (Throwable t) {
                            Log.e("My App", "Could not parse malformed JSON: \"" + ProfileActivity.jsonRootObject + "\"");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Each call creates and starts a new task; execute passes the e-mail as params[0].
        CheckUserEmail checkUserEmail = new CheckUserEmail();
        checkUserEmail.execute(user_email);
    }
	
    public void Candidater(String ref_annonce, String email) {

        class OneClikPostule extends AsyncTask<String, Void, String> {

            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog is not cancelable, so the user waits until onPostExecute
                // dismisses it.
                dialog = ProgressDialog.show(DetailActivity.this, "", getResources().getString(R.string.loading_post), false, false);
            }


            @Override
            protected String doInBackground(String... params) {
                // Reset for the same reason as in checkUserEmail: a failed request must yield null
                // here, not a response left over from the profile lookup.
                ProfileActivity.response = null;
                System.out.println(" lien CV detail candidature" + Utilities.LoadPreferences("pathCV", DetailActivity.this));
                Log.d(TAG, "apply url : "+applyUrl);
                try {
                    MultipartUtility multipart = new MultipartUtility(applyUrl, charset);
                    // The field order matches execute(ref_annonce, email) below: params[0] is the
                    // posting reference and params[1] the e-mail.
                    multipart.addFormField("ref_annonce", params[0]);
                    multipart.addFormField("email", params[1]);
                    ProfileActivity.response = multipart.finish();

                    Log.d(TAG, "ma reponse candidat: " + ProfileActivity.response.toString());

                    // The parsed envelope is kept in the activity field jsonObject, which
                    // onPostExecute rebuilds from the same response.
                    jsonObject = new JSONObject(ProfileActivity.response.get(0));
                    ProfileActivity.code_retour = jsonObject.getInt("code");
                    ProfileActivity.message_retour = jsonObject.getString("message");

                    Log.d(TAG, "run: " + ProfileActivity.code_retour);
                    Log.d(TAG, "doInBackground: " + ProfileActivity.message_retour);
                } catch (IOException e) {
                    e.printStackTrace();
					Log.d(TAG, "erreur postule: ");
                } catch (JSONException e) {
                    e.printStackTrace();
					Log.d(TAG, "erreur json postule: ");
                }

                // No response yet (e.g. network failure): report it as an error
                return ProfileActivity.response != null ? ProfileActivity.response.toString() : null;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The dialog is dismissed before any outcome is shown, including the fixed error
                // text for a null result.
                dialog.dismiss();
                System.out.println(" candidater retour server  :" + result);
                if (result == null) {
                    Utilities.showErrorMessage(DetailActivity.this, "Erreur  - Veuillez réessayer plus tard!");
                } else {
                    try {

                        jsonObject = new JSONObject(ProfileActivity.response.get(0));
                        ProfileActivity.code_retour = jsonObject.getInt("code");

                        // Code 1 means the application was accepted. The non-cancelable dialog
                        // leads only to the applications list and closes this posting.
                        if (ProfileActivity.code_retour == 1) {

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DetailActivity.this);
                            dialogBuilder.setMessage("Votre candidature a été bien prise en compte !");
                            dialogBuilder.setTitle("SUCCES");
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setIcon(R.drawable.ic_confirmation);
                            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                	Intent candidatures = new Intent(DetailActivity.this, Candidature.class);
									startActivity(candidatures);
                                    finish();
                                }
                            });
                            dialogBuilder.show();
                        } else {
                            // For other codes, the server message is shown unless it is the text
                            // "null"; in that case a generic error string from resources replaces
                            // it.
                            if (jsonObject.getString("message").equals("null")) {
                                Utilities.showErrorMessage(DetailActivity.this, getResources().getString(R.string.err_msg_postuler));
                            } else {
                                Utilities.showInfoMessage(DetailActivity.this, jsonObject.getString("message"));
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The arguments are passed in the order doInBackground reads them: the reference first,
        // then the e-mail.
        OneClikPostule addNewDemand = new OneClikPostule();
        addNewDemand.execute(ref_annonce, email);
    }
}
