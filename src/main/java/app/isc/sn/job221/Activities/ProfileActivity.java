/*
 * Shows and edits the signed-in Firebase user's candidate profile in three collapsible sections:
 * civil details, professional preferences and CV. Each section has its own circular completion
 * bar, and a global bar sums all three. onCreate binds the views, starts a background request by
 * email whose onPostExecute fills the fields, spinners, switch and counters, and then wires the
 * section headers, save buttons, CV picker and notification switch. Each save re-validates its
 * section, rescores it and posts a form through MultipartUtility; the first response line is
 * parsed as JSON carrying a code and a message. Every request task writes the same static
 * response, jsonRootObject, code_retour and message_retour fields and the single dialog field, so
 * a task's result stays readable only until another task overwrites them.
 */
package app.isc.sn.job221.Activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.rey.material.widget.ImageButton;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Small captions under the CV action buttons; the CV header handler hides and shows them
     * together with their buttons.
     */
    TextView add_cv_sm    ;
    TextView save_cv_sm   ;
    TextView see_cv_sm    ;
    /**
     * Header name and email: first filled from the Firebase account, then the name is replaced by
     * first name plus last name once the profile request returns.
     */
    TextView edt_username ;
    TextView edt_useremail;

    public static final String TAG = "MY MESSAGE";

    //les valeur au premier demarage de la page
    public float countercivil=0;
    /**
     * Completion scores in steps of 10. The civil score tops out at 90 (nine fields), the office
     * score at 50 (five spinners) and the CV score at 10. Their maximum sum is 150, the divisor
     * used by runProgresGlobal.
     */
    public float counterOffice=0;
    public float counterProfile=0;
    public float counterCv=0;
    /**
     * Duration in milliseconds passed to every setProgressWithAnimation call in this class.
     */
    public int animationDuration = 2500; // 2500ms = 2,5s
    public CircularProgressBar circularProgressBar;
    public CircularProgressBar cvProgressBar;
    public CircularProgressBar infoProgressbar;
    public CircularProgressBar officeProgressBar;
    public Toolbar toolbar;
    ImageButton actualiser;
    private DatePickerDialog fromDatePickerDialog;
    MaterialSpinner sp_civilite;
    MaterialSpinner sp_domaine;
    MaterialSpinner sp_pays;
    MaterialSpinner sp_domaine_rech;
    MaterialSpinner sp_niveau_etude;
    MaterialSpinner sp_type_contrat;
    MaterialSpinner sp_niveau_exp;
    TextInputLayout layoutName, layoutPrenom, layoutPhone, layoutEmail, layoutVille,layoutAdrs ,layoutDateNaiss;
    /**
     * Current profile values. The profile request fills them, spinner listeners overwrite the
     * spinner-backed ones, and checkCivilData overwrites the text-backed ones from the EditTexts.
     */
    String civilite, nom, prenom,adresse,telephone,email,ville,dateNaissance,pays,domaine,domaineRecherche,etudes,contrat,experience,isChecked;
    /**
     * Scratch list and adapter reused by every set* spinner method; each call replaces both, so no
     * spinner keeps a reference through these fields.
     */
    List<String> motifsList;
    ArrayAdapter<String> adapter;
    NiftyDialogBuilder materialDesignAnimatedDialog;
    FloatingActionButton saveCv;
    ProgressDialog dialog ;
    FloatingActionButton addCv, seeCv;
    TextView         tauxOfficeData;
    TextView         tauxCivilData;
    TextView         tauxCv;
    EditText profil_nom, profil_prenom, profile_date_naiss, profil_adrs , profil_email, profil_ville, profil_civilite, profil_pays, profil_phone;
    private Uri pictureFilePath;
    com.rey.material.widget.Button modifOffice;
    Button modifCivilData;
    com.rey.material.widget.TextView progression;
    Button      saveCivilData;
    com.rey.material.widget.Button saveOffice;
    /**
     * Shared by all request tasks; each doInBackground and onPostExecute assigns a freshly parsed
     * first response line here.
     */
    public static JSONObject jsonRootObject;
    ValueAnimator mAnimator;
    TextView       headerOfficeData;
    LinearLayout   mLayoutOffice;
    TextView       headerCivilData;
    LinearLayout   mLayoutCivil;
    TextView       headerCv;
    LinearLayout   mLayoutCv;
    public CircleImageView profilePicture;
    public CircleImageView profilePictureSmall;
    /**
     * Filesystem path of the CV picked in onActivityResult; sendCV's background thread builds the
     * uploaded File from it.
     */
    private String selectedFilePath;
    private String selectedPicturePath;
    public FirebaseUser user;
    public  TextView test;
    private SwitchCompat mySwitch;
    /**
     * Response lines of the latest request. onPostExecute methods re-read element 0 from here
     * rather than from their result argument.
     */
    public static List<String> response;
    public static  String charset = "UTF-8";
    /**
     * Starts empty; set by the profile request and again by the CV upload response, then sent as
     * the id_candidat form field.
     */
    public String id_candidat = "";
    /**
     * Code and message from the last parsed response; several tasks overwrite them, so they
     * describe whichever request finished last.
     */
    public static int code_retour = 0;
    public static String message_retour = "";
    private Bitmap bitmap;

   /**
    * Web service endpoints, each formed by appending a path to the shared Config.REC_URL base.
    */
   public static final String UPLOAD_URL = Config.REC_URL + "webservices/maj_photo";
    public static String requestCVURL = Config.REC_URL.concat("webservices/saveCvCandidat");
    public static String requestURL = Config.REC_URL.concat("webservices/checkUser");
    public static String UrlNotification = Config.REC_URL.concat("webservices/setNotification");
    public static String requestUpdateURL = Config.REC_URL.concat("webservices/updateCivilInfo");
    public static String requestGetCV =Config.REC_URL.concat("webservices/see_cv_candidat");

    /**
     * Formats dates picked in the birth-date dialog, e.g. year 1990, month index 0, day 5 becomes
     * "1990-01-05".
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws,
        // so this call precedes the layout choice.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        materialDesignAnimatedDialog = NiftyDialogBuilder.getInstance(this);
        System.out.println("taille ecran  "+Utilities.getSizeName(getApplicationContext()));
        // Screen size bucket picks the layout: "small" and "normal" get the compact variant. The
        // same test reappears in runProgresGlobal and onBackPressed.
        if(Utilities.getSizeName(getApplicationContext()).equals("small") || Utilities.getSizeName(getApplicationContext()).equals("normal")){
            setContentView(R.layout.mon_profile_small);
        }else {
            setContentView(R.layout.mon_profile);

        }
        dialog = null;
        // getSupportActionBar can return null when the theme has no action bar; the resulting
        // NullPointerException is swallowed and the title is simply not set.
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("  "+getResources().getString(R.string.my_profile));
        } catch (NullPointerException e) {
            e.getMessage();
        }

        // All view fields are null until this runs, so it must come before setDateOfBirth and
        // every listener below.
        getViewById();
        setDateOfBirth();
        user = FirebaseAuth.getInstance().getCurrentUser();//Reccupérer les information de compte Actuelle

        // Fields are made editable and the profile is requested only when the device is online and
        // someone is signed in. Offline, both save buttons are hidden so nothing can be posted.
        if (Utilities.isOnline(this)) {
            if (user != null) {
                // Nom, couriel, photoUrl et uid utilisateur
                Log.d(TAG, "onCreate: Utilisateur connecte ");
                String name = user.getDisplayName();
                String email = user.getEmail().trim();
                Uri photoUrl = user.getPhotoUrl();
                user.getUid();
                Log.d(TAG, "onCreate: photo url user " + photoUrl);
                modifOfficeData();
                modifCivilData();
                System.out.println("email user "+email);
                System.out.println("counter profil avant "+counterProfile);
                System.out.println("counter office avant" +counterOffice);
                System.out.println("counter civile avant" +countercivil);
                System.out.println("counter cv     avant "+counterCv);
                // Returns at once. The fields, counters and switch are filled later on the UI
                // thread in CheckUserEmail.onPostExecute, so nom and prenom are still null at the
                // log call below.
                checkUserEmail(email);

                Log.d(TAG, "onCre: "+name+"- "+nom +" -"+prenom);
                // Temporary header text from the Firebase profile; the request callback replaces
                // the name with "prenom nom" when the last name is present.
                edt_username.setText(name);
                edt_useremail.setText(email);
            }
        }else {
            Utilities.showInfoMessage(this,getResources().getString(R.string.no_internet_connexion_message));
            saveCivilData.setVisibility(View.GONE);
            saveOffice.setVisibility(View.GONE);
        }

        //Expansion Layout des données Civil
        mLayoutCivil.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                //Remove the listener before proceeding
                mLayoutCivil.getViewTreeObserver().removeOnPreDrawListener(this);
                // Create slide the animation to 0 height
                mLayoutCivil.setVisibility(View.GONE);

                //Untuk membuat component height sebenarnya (wrap content)
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                // Unspecified width and height specs let the layout report its natural
                // wrap-content height, which is the target height for the slide animation.
                mLayoutCivil.measure(widthSpec, heightSpec);

                mAnimator = slideAnimator(0, mLayoutCivil.getMeasuredHeight(),mLayoutCivil);
                return true;
            }
        });
        // Opens the section when it is GONE and closes it otherwise. Visibility is the only
        // open/closed state, and collapse sets GONE only when its animation ends.
        headerCivilData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(mLayoutCivil.getVisibility()==View.GONE){
                        //Pour empecher la sauvegarde du fomurlaire si la connexte est pas active
                        if (Utilities.isOnline(ProfileActivity.this)) {
                            // Online: the save button becomes visible. Offline: the section still
                            // opens for reading, but the button is hidden so nothing can be
                            // posted.
                            saveCivilData.setVisibility(View.VISIBLE);
                            expand(mLayoutCivil,headerCivilData,R.drawable.ic_home_ok);
                        }else {
                            saveCivilData.setVisibility(View.GONE);
                            expand(mLayoutCivil,headerCivilData,R.drawable.ic_home_ok);
                        }

                    }else{
                        collapse(mLayoutCivil,headerCivilData,R.drawable.ic_home_ok);
                    }
            }
        });

        //Expansion Layout header
        mLayoutOffice.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                //Remove the listener before proceeding
                mLayoutOffice.getViewTreeObserver().removeOnPreDrawListener(this);
                // Create slide the animation to 0 height
                mLayoutOffice.setVisibility(View.GONE);
                //Untuk membuat component height sebenarnya (wrap content)
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                mLayoutOffice.measure(widthSpec, heightSpec);
                mAnimator = slideAnimator(0, mLayoutOffice.getMeasuredHeight(),mLayoutOffice);
                return true;
            }
        });
        headerOfficeData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Layout officeData

                if(mLayoutOffice.getVisibility()==View.GONE){
                    //Pour empecher la sauvegarde du fomurlaire si la connexte est pas active
                    if (Utilities.isOnline(ProfileActivity.this)) {
                        saveOffice.setVisibility(View.VISIBLE);
                        expand(mLayoutOffice,headerOfficeData,R.drawable.ic_office_ok);
                    }else {
                        expand(mLayoutOffice,headerOfficeData,R.drawable.ic_office_ok);
                    }

                }else{
                    collapse(mLayoutOffice,headerOfficeData,R.drawable.ic_office_ok);
                }
            }
        });
        //Expansion Layout header
        mLayoutCv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                //Remove the listener before proceeding
                mLayoutCv.getViewTreeObserver().removeOnPreDrawListener(this);
                // Create slide the animation to 0 height
                mLayoutCv.setVisibility(View.GONE);
                //Untuk membuat component height sebenarnya (wrap content)
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                mLayoutCv.measure(widthSpec, heightSpec);
                mAnimator = slideAnimator(0, mLayoutCv.getMeasuredHeight(),mLayoutCv);
                return true;
            }
        });
        headerCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online, only the add button is revealed; the save and see buttons appear later
                // from the file-pick result and the upload. Offline, every CV button and caption
                // is hidden before expanding.
                if(mLayoutCv.getVisibility()==View.GONE){
                    //Pour empecher la sauvegarde du fomurlaire si la connexte est pas active
                    if (Utilities.isOnline(ProfileActivity.this)) {
                        addCv.setVisibility(View.VISIBLE);
                        expand(mLayoutCv,headerCv,R.drawable.ic_cv_ok);
                    }else {
                        saveCv.setVisibility(View.GONE);
                        save_cv_sm.setVisibility(View.GONE);
                        seeCv.setVisibility(View.GONE);
                        see_cv_sm.setVisibility(View.GONE);
                        addCv.setVisibility(View.GONE);
                        add_cv_sm.setVisibility(View.GONE);
                        expand(mLayoutCv,headerCv,R.drawable.ic_cv_ok);
                    }

                }else{
                    collapse(mLayoutCv,headerCv,R.drawable.ic_cv_ok);
                }
            }
        });
        /**
         * Menage  switch
         */
        System.out.println("set notif " +Utilities.LoadPreferences("notification",ProfileActivity.this));
        // Restores the last known state from the "notification" preference; any stored value other
        // than "false" turns the switch on. The listener is attached only afterwards, so this
        // restore sends nothing.
        if (Utilities.LoadPreferences("notification",ProfileActivity.this).equals("false")){
            mySwitch.setChecked(false);
        }else {
            mySwitch.setChecked(true);
        }
        //Attach a listener to check for changes in state
        if (!Utilities.isOnline(getApplicationContext())) {
            Utilities.showInfoMessage(this,getResources().getString (R.string.no_internet_connexion_message));
        }else {
            mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // the profile load sets the switch to the stored state: nothing to send then
                    if (String.valueOf(isChecked).equals(ProfileActivity.this.isChecked)) return;
                    // Remembers the state just sent, so a repeat of the same value returns early.
                    // Example: the profile loads "true", the user switches off, "false" is posted
                    // and stored here.
                    ProfileActivity.this.isChecked = String.valueOf(isChecked);

                    if (isChecked) {

                        // CompoundButton notifies listeners only on a real change, so re-setting
                        // the same state here does not re-enter this callback.
                        mySwitch.setChecked(true);
                        setNotification(user.getEmail(),"true");

                    } else {

                        mySwitch.setChecked(false);
                        setNotification(user.getEmail(),"false");

                    }


                }
            });
        }

        addCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             // The result arrives asynchronously in onActivityResult with request code 1; the
             // caption switches to the update text right away, whether or not a file is finally
             // chosen.
             showFileChooser();
                add_cv_sm.setText(getResources().getText(R.string.update));
            }
        });
        saveCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The green tint on addCv is set only by onActivityResult after a usable path was
                // found. It serves as the "file chosen" marker, so without it this click does
                // nothing.
                if(addCv.getBackgroundTintList().equals(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen))))
                {
                    Log.d(TAG, "id: " + id_candidat);

                    if (!Utilities.isOnline(getApplicationContext())) {
                        Utilities.showInfoMessage(ProfileActivity.this, getResources().getString(R.string.no_internet_connexion_message));
                    } else {
                        sendCV(String.valueOf(id_candidat));
                    }

                    // The see buttons are shown right after the request is started. onPostExecute
                    // hides them again if the server answers code "-1".
                    seeCv.setVisibility(View.VISIBLE);
                    see_cv_sm.setVisibility(View.VISIBLE);

                }

            }
        });
        seeCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProfileActivity.this, SeeCV.class));
            }
        });
        // Spinners are enabled on every start, online or not; only the save buttons depend on
        // connectivity.
        enableOfficeSpiner();
        enableCivilSpiner();
        saveOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utilities.isOnline(getApplicationContext())) {
                    Utilities.showInfoMessage(ProfileActivity.this, getResources().getString(R.string.no_internet_connexion_message));
                } else {
                    // saveOfficeData validates first and posts only when all five spinners hold a
                    // real choice.
                    saveOfficeData();
                }

            }
        });
        saveCivilData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Utilities.isOnline(getApplicationContext())) {
                    Utilities.showInfoMessage(ProfileActivity.this, getResources().getString(R.string.no_internet_connexion_message));
                } else {
                    // saveCivilData validates first and posts only when all nine civil checks
                    // pass.
                    saveCivilData();
                }

            }
        });
    }

    /**
     * Opens a gallery chooser for images with request code 2; the result arrives in
     * onActivityResult.
     */
    private void showPictureChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);//get image from gallery
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
    }
    /**
     * Envoi du CV au serveur
     */
    private void sendCV(final String id_cand) {
        // Uploads the chosen CV file together with the candidate id as a multipart form. On
        // success it marks the save button green and scores the CV section.
        class AddCvCandidat extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Non-cancelable progress dialog stored in the shared field; onPostExecute or
                // onPause dismisses it.
                dialog = ProgressDialog.show(ProfileActivity.this, "", getResources().getString(R.string.save_progress), false, false);
            }

            @Override
            protected String doInBackground(String... params) {
                // Cleared first, so an IOException before finish leaves it null, and that null
                // becomes a null result meaning failure.
                response = null;
                Log.d(TAG, "doInBackground: " + params[0]);
                Log.d(TAG, "URL ADD CV: " + requestCVURL);
                try {

                    MultipartUtility multipart = new MultipartUtility(requestCVURL, charset);

                    //add your data
                    multipart.addFormField("id_candidat", params[0]);

                    //add your file here.
                    multipart.addFilePart("lecv", new File(selectedFilePath));

                    // Sends the request and returns the body as lines; only the first line is
                    // treated as the JSON reply.
                    response = multipart.finish();
                    Log.d(TAG, "retour_serer CV: " + response.toString());
                    jsonRootObject = new JSONObject(response.get(0));

                    final JSONObject data = jsonRootObject.getJSONObject("data");
                    // The server's echo of the candidate id replaces the field, so later uploads
                    // send that value.
                    id_candidat = data.getString("id_candidat");

                    code_retour = jsonRootObject.getInt("code");
                    message_retour = jsonRootObject.getString("message");

                    Log.d(TAG, "code_retour: " + code_retour);
                    Log.d(TAG, "mesage_retour: " + message_retour);


                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A null response gives a null result. A body that arrived but failed JSON parsing
                // still gives a non-null result, and onPostExecute then hits its own
                // JSONException.
                return response == null ? null : response.toString();

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (dialog != null) {
                    dialog.dismiss();
                }
                System.out.println("Retour CV:" + result);
                if (result == null) {
                    Utilities.showMessage("Erreur  - Veuillez réessayer plus tard!", ProfileActivity.this);
                } else {
                    try {
                        // Parses the shared response again rather than result, so the outcome
                        // reflects whatever request last wrote that field.
                        jsonRootObject = new JSONObject(response.get(0));
                        code_retour = Integer.parseInt(jsonRootObject.getString("code"));
                        message_retour = jsonRootObject.getString("message");
                        Log.d(TAG, "onPostExecute: CV" + code_retour);

                        // The code is compared as text; "-1" means the upload was refused. The
                        // server message is shown and the see buttons are hidden again.
                        if (jsonRootObject.getString("code").equals("-1")) {
                            Utilities.showInfoMessage(ProfileActivity.this,message_retour);
                            seeCv.setVisibility(View.GONE);
                            see_cv_sm.setVisibility(View.GONE);
                        } else {

                            // Success: the save button turns green with a check icon, the section
                            // closes, and the CV bar and the global bar are rescored.
                            saveCv.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
                            saveCv.setImageDrawable(getResources().getDrawable(R.drawable.ic_ok));
                            save_cv_sm.setVisibility(View.VISIBLE);

                            Utilities.showSuccessMessage(ProfileActivity.this,message_retour);
                            collapse(mLayoutCv,headerCv,R.drawable.ic_cv_ok);

                            runProgressCv();
                            Log.d(TAG, "cv existant: ");
                            runProgresGlobal();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }
        }

        AddCvCandidat addCvCandidat = new AddCvCandidat();
        addCvCandidat.execute(id_cand);
    }
    /**
     * Shows the CV section as full. The bar animates to 100, then counterCv drops back to 10 so
     * the global sum keeps the CV weight of 10; e.g. 90 + 50 + 10 = 150, which is 100 %.
     */
    private void runProgressCv(){
        cvProgressBar.setColor(ContextCompat.getColor(this, R.color.colorSunRise));
        cvProgressBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        cvProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.dimen_5));
        cvProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.dimen_3));
        counterCv =100.0f ;
        cvProgressBar.setProgressWithAnimation(counterCv,animationDuration);
        tauxCv.setText(String.valueOf(100) + " %");
        counterCv=10;
    }

    /**
     * Revalidates the civil section and posts only at the full score of 90. Example: a missing
     * phone number gives 80, so nothing is sent and the civil bar shows 88 %.
     */
    public void saveCivilData() {
        checkCivilData();
        System.out.println(" counter civil point final "+countercivil);
        if (countercivil == 90){
            System.out.println("test data civil  "+getCivilite()+"-"+nom+"-"+prenom+"-"+telephone+"-"+email+"-"+adresse+"-"+ville+"-"+dateNaissance+"-"+getPays());
           // The civility and country come from the cached fields returned by getCivilite and
           // getPays, not read directly from the spinners.
           updateInfoCivil(getCivilite(),nom,prenom,telephone,email,adresse,ville,dateNaissance,getPays());

            runProgressCivil();
            runProgresGlobal();
        } else {
            // checkCivilData disabled the date field; this failure path re-enables it so the user
            // can correct it, while the success path leaves it disabled.
            enableEditText(profile_date_naiss);
            runProgressCivil();
            runProgresGlobal();
        }

    }

    /**
     * Copies the trimmed EditText values into the fields, resets the civil score to 0, then adds
     * 10 per passing check. Each failing field gets an error message on its layout or spinner.
     */
    private void checkCivilData() {
        nom = profil_nom.getText().toString().trim();
        prenom = profil_prenom.getText().toString().trim();
        adresse = profil_adrs.getText().toString().trim();
        telephone = profil_phone.getText().toString().trim();
        email= profil_email.getText().toString().trim();
        ville= profil_ville.getText().toString().trim();
        dateNaissance = profile_date_naiss.getText().toString().trim();
        //Desactivation des champs
        disableEditText(profile_date_naiss);
        sp_civilite.setEnabled(true);
        sp_pays.setEnabled(true);
        sp_civilite.setEnabled(true);
        sp_pays.setEnabled(true);
        // Reset so repeated saves do not accumulate; points counted during the profile load are
        // discarded and recomputed here.
        countercivil = 0 ;
        // A spinner still showing its placeholder label fails the check, whether the hard-coded
        // French label or the localized resource label.
        if (!getCivilite().equals("Civilité") && !getCivilite().equals(getResources().getString(R.string.civilite))) {
            sp_civilite.setErrorColor(getResources().getColor(R.color.colorText));
            countercivil = countercivil + 10;
            System.out.println(" counter civil point 1 "+countercivil);
        } else {
            sp_civilite.setErrorColor(getResources().getColor(R.color.colorRed));
            sp_civilite.setError(getResources().getString(R.string.error_field_text));
        }
        if (nom.isEmpty()) {
            layoutName.setErrorEnabled(true);
            layoutName.setError(getResources().getString(R.string.err_msg_name));
        } else {
            countercivil = countercivil + 10;
            System.out.println(" counter civil point 2 "+countercivil);
            layoutName.setErrorEnabled(false);
        }
        if (prenom.isEmpty()) {
            layoutPrenom.setErrorEnabled(true);
            layoutPrenom.setError(getResources().getString(R.string.err_msg_prenom));
        } else {
            countercivil = countercivil + 10;
            System.out.println(" counter civil point 3 "+countercivil);
            layoutPrenom.setErrorEnabled(false);
        }
        if (dateNaissance.isEmpty()) {
            layoutDateNaiss.setErrorEnabled(true);
            layoutDateNaiss.setError(getResources().getString(R.string.err_msg_date_nqiss));
        } else {
            countercivil = countercivil + 10;
            System.out.println(" counter civil point 4 "+countercivil);
            layoutDateNaiss.setErrorEnabled(false);
        }
        if (ville.isEmpty()) {
            layoutVille.setErrorEnabled(true);
            layoutVille.setError(getResources().getString(R.string.err_msg_ville));
        } else {
            countercivil = countercivil + 10;
            System.out.println(" counter civil point 5 "+countercivil);
            layoutVille.setErrorEnabled(false);
        }
        if (!getPays().equals("Pays") && !getPays().equals(getResources().getString(R.string.liste_pays))) {
            sp_pays.setErrorColor(getResources().getColor(R.color.colorText));
            countercivil = countercivil + 10;
            System.out.println(" counter civil point 6 "+countercivil);
        } else {
            sp_pays.setErrorColor(getResources().getColor(R.color.colorRed));
            sp_pays.setError(getResources().getString(R.string.error_field_text));
        }
        if (telephone.isEmpty()) {
            layoutPhone.setErrorEnabled(true);
            layoutPhone.setError(getResources().getString(R.string.err_msg_phone));
        } else if (telephone.length() < 9 || telephone.length() > 15) {
            layoutPhone.setErrorEnabled(true);
            layoutPhone.setError(getResources().getString(R.string.err_msg_phone));
        } else {
            countercivil = countercivil + 10;
            System.out.println(" counter civil point 7 "+countercivil);
            layoutPhone.setErrorEnabled(false);
        }
        // Email syntax is judged by Utilities.isValidEmail; a failure sets the email layout's
        // error instead of adding points.
        if (!Utilities.isValidEmail(email)) {
            layoutEmail.setErrorEnabled(true);
            layoutEmail.setError(getResources().getString(R.string.err_msg_email));
        } else {
            countercivil = countercivil + 10;
            System.out.println(" counter civil point 8 "+countercivil);
            layoutEmail.setErrorEnabled(false);
        }
        if (adresse.isEmpty()) {
            layoutAdrs.setErrorEnabled(true);
            layoutAdrs.setError(getResources().getString(R.string.err_msg_adresse));
        } else {
            countercivil = countercivil + 10;
            System.out.println(" counter civil point 9 "+countercivil);
            layoutAdrs.setErrorEnabled(false);
        }
    }

    /**
     * Posts the five spinner values only when all are real choices (score 50). In both branches
     * the office and global bars are redrawn with the new score.
     */
    public void saveOfficeData() {
        checkOfficeData();
        if (counterOffice == 50) {
            updateOfficeData(getDomaine(),getDomaineRecherche(),getExperience(),getEtudes(), getContrat());
            runProgressOffice();
            runProgresGlobal();
        } else {
            runProgressOffice();
            runProgresGlobal();
        }

    }
    /**
     * Resets the office score and adds 10 for each spinner whose value differs from both its
     * hard-coded French placeholder and its localized placeholder resource.
     */
    private void checkOfficeData(){
        counterOffice = 0;
        System.out.println(" counter office point 0 "+counterOffice);
        //Domaine de compétence
        if (!getDomaine().equals("Domaine de compétences") && !getDomaine().equals(getResources().getString(R.string.liste_domaine))) {
            sp_domaine.setErrorColor(getResources().getColor(R.color.colorText));
            counterOffice = counterOffice + 10;
            System.out.println(" counter office point 1 "+counterOffice);
        } else {
            sp_domaine.setErrorColor(getResources().getColor(R.color.colorRed));
            sp_domaine.setError(getResources().getString(R.string.error_field_text));
        }
        if (!getDomaineRecherche().equals("Domaine recherché") && !getDomaineRecherche().equals(getResources().getString(R.string.liste_domaine_rech))) {
            sp_domaine_rech.setErrorColor(getResources().getColor(R.color.colorText));
            counterOffice = counterOffice + 10;
            System.out.println(" counter office point 2 "+counterOffice);
        } else {
            sp_domaine_rech.setErrorColor(getResources().getColor(R.color.colorRed));
            sp_domaine_rech.setError(getResources().getString(R.string.error_field_text));
        }
        if (!getExperience().equals("Niveau d'expérience") && !getExperience().equals(getResources().getString(R.string.liste_experience))) {
            sp_niveau_exp.setErrorColor(getResources().getColor(R.color.colorText));
            counterOffice = counterOffice + 10;
            System.out.println(" counter office point 3 "+counterOffice);
        } else {
            sp_niveau_exp.setErrorColor(getResources().getColor(R.color.colorRed));
            sp_niveau_exp.setError(getResources().getString(R.string.error_field_text));
        }
        if (!getEtudes().equals("Niveau d'étude" ) && !getEtudes().equals(getResources().getString(R.string.liste_etude))) {
            sp_niveau_etude.setErrorColor(getResources().getColor(R.color.colorText));
            counterOffice = counterOffice + 10;
            System.out.println(" counter office point 4 "+counterOffice);
        } else {
            sp_niveau_etude.setErrorColor(getResources().getColor(R.color.colorRed));
            sp_niveau_etude.setError(getResources().getString(R.string.error_field_text));
        }
        if (!getContrat().equals("Type de contrat" ) && !getContrat().equals(getResources().getString(R.string.liste_contrat))) {
            sp_type_contrat.setErrorColor(getResources().getColor(R.color.colorText));
            counterOffice = counterOffice + 10;
            System.out.println(" counter office point 5 "+counterOffice);
        } else {
            sp_type_contrat.setErrorColor(getResources().getColor(R.color.colorRed));
            sp_type_contrat.setError(getResources().getString(R.string.error_field_text));
        }

        System.out.println(" counter office point final "+counterOffice);
    }
    /**
     * Office percentage = counterOffice * 100 / 50, e.g. 30 gives 60 on the bar and "60 %" in the
     * text. The int cast drops any fraction from the text.
     */
    private void runProgressOffice(){
        officeProgressBar.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        officeProgressBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        officeProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.dimen_5));
        officeProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.dimen_3));
        System.out.println(" OFFICE "+counterOffice);
        officeProgressBar.setProgressWithAnimation(100*counterOffice/50,animationDuration);
        tauxOfficeData.setText(String.valueOf((int)(100*counterOffice/50)) + " %");
    }
    public void enableCivilSpiner(){
        sp_civilite.setEnabled(true);
        sp_civilite.setClickable(true);
        sp_pays.setEnabled(true);
        sp_civilite.setClickable(true);
    }
    /**
     * Turns on all five professional-preference spinners so the user can change them.
     */
    public void enableOfficeSpiner(){
        sp_domaine.setEnabled(true);
        sp_domaine.setClickable(true);
        sp_domaine_rech.setEnabled(true);
        sp_domaine_rech.setClickable(true);
        sp_niveau_etude.setEnabled(true);
        sp_niveau_etude.setClickable(true);
        sp_niveau_exp.setClickable(true);
        sp_niveau_exp.setEnabled(true);
        sp_type_contrat.setClickable(true);
        sp_type_contrat.setEnabled(true);
    }
    /**
     * Makes the seven civil EditTexts editable. The civility and country spinners are enabled
     * separately, by modifOfficeData and enableCivilSpiner.
     */
    public void modifCivilData(){
        enableEditText(profil_nom);
        enableEditText(profil_prenom);
        enableEditText(profil_adrs);
        enableEditText(profil_email);
        enableEditText(profil_ville);
        enableEditText(profil_phone);
        enableEditText(profile_date_naiss);
    }
    /**
     * Uses enableSpinner, which also makes the spinners focusable; it covers the two civil
     * spinners as well as the five office ones.
     */
    public void modifOfficeData()
    {
        //Activation des Spinner pour faire les modifications
        enableSpinner(sp_domaine);
        enableSpinner(sp_domaine_rech);
        enableSpinner(sp_niveau_etude);
        enableSpinner(sp_niveau_exp);
        enableSpinner(sp_type_contrat);
        enableSpinner(sp_civilite);
        enableSpinner(sp_pays);

    }

    /**
     * Accepts any MIME type. CATEGORY_OPENABLE limits the choice to content that can be opened as
     * a stream; request code 1 identifies this result in onActivityResult.
     */
    private void showFileChooser() {

        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(Intent.createChooser(intent, "Choix du fichier..."), 1);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri selectedFileUri ;
        // Recherche du chemin
       if (requestCode == 1) {

           switch (requestCode) {
               case  1 :
                   if (resultCode == RESULT_OK) {
                       if (data == null) {
                           //no data present
                           return;
                       }
                       selectedFileUri = data.getData();
                       // FilePath.getPath turns the content Uri into a filesystem path. A null or
                       // empty path shows an error and leaves addCv un-tinted, so the save click
                       // stays inert.
                       selectedFilePath = FilePath.getPath(this, selectedFileUri);
                       Log.i(TAG, "Selected File Path:" + selectedFilePath);

                       if (selectedFilePath != null && !selectedFilePath.equals("")) {
                           System.out.println("chemin du fichier " + selectedFilePath);
                           // The path is also kept in the "pathCV" preference, besides the
                           // selectedFilePath field read by the upload.
                           Utilities.SavePreferences("pathCV", selectedFilePath, ProfileActivity.this);
                           // The green tint is the marker the saveCv handler checks; showing the
                           // save button and its caption lets the user start the upload.
                           addCv.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
                           addCv.setImageDrawable(getResources().getDrawable(R.drawable.ic_ok));
                           saveCv.setVisibility(View.VISIBLE);
                           save_cv_sm.setVisibility(View.VISIBLE);

                       } else {
                           Utilities.showInfoMessage(this,getResources().getString(R.string.error_select_file));
                       }
                   }
                    break;
           }
       }
    }

    private void uploadImage(final String email) {
    }
    /**
     * Binds every view field. Both layout variants must provide these ids, because a missing id
     * leaves the field null and later calls on it throw.
     */
    private void getViewById() {

        headerCivilData  = findViewById(R.id.adminData);
        mLayoutCivil     = findViewById(R.id.civil_expand);
        headerOfficeData = findViewById(R.id.headerOffice);
        mLayoutOffice    = findViewById(R.id.layoutOffice);
        headerCv         = findViewById(R.id.headerCV);
        mLayoutCv        = findViewById(R.id.layoutCV);
        mySwitch         = findViewById(R.id.mySwitch);
        circularProgressBar = findViewById(R.id.circleProgressBar);
        infoProgressbar  = findViewById(R.id.infoProgresBar);
        officeProgressBar= findViewById(R.id.officeProgresBar);
        cvProgressBar    = findViewById(R.id.cvProgresBar);
        progression      = findViewById(R.id.tauxDeRemplissage);
        tauxOfficeData   = findViewById(R.id.tauxOffData);
        tauxCivilData    = findViewById(R.id.tauxCivilData);
        tauxCv           = findViewById(R.id.tauxCV);
        saveOffice       = findViewById(R.id.saveOfficeData);
        saveCivilData    = findViewById(R.id.saveCivilData);
       edt_username = findViewById(R.id.user_profile_nom);
       edt_useremail = findViewById(R.id.user_profile_email);

        saveCv           = findViewById(R.id.saveCv);
        seeCv           = findViewById(R.id.seeCv);
        addCv            = findViewById(R.id.userCv);
        add_cv_sm        =findViewById(R.id.tv_add_cv_sm);
        save_cv_sm        =findViewById(R.id.tv_save_cv_sm);
        see_cv_sm        =findViewById(R.id.tv_see_cv_sm);
        sp_civilite=findViewById(R.id.spinerCivilite);
        sp_pays=findViewById(R.id.spinerPays);
        sp_domaine=findViewById(R.id.profile_dom_compet);
        sp_domaine_rech=findViewById(R.id.profile_dom_rech);
        sp_niveau_exp=findViewById(R.id.profile_exp);
        sp_niveau_etude=findViewById(R.id.profile_etude);
        sp_type_contrat=findViewById(R.id.profile_contrat);

        profil_nom = findViewById(R.id.profile_nom);
        profil_prenom = findViewById(R.id.profile_prenom);
        profile_date_naiss = findViewById(R.id.profile_date_naiss);

        profil_email = findViewById(R.id.profile_email);
        profil_adrs = findViewById(R.id.profile_adresse);
        profil_ville = findViewById(R.id.profile_ville);

        profil_phone = findViewById(R.id.profile_phone);


        /**
         * TextInputLayout
         * **/
        layoutName = findViewById(R.id.text_input_layout_nom);
        layoutPrenom = findViewById(R.id.text_input_layout_prenom);
        layoutDateNaiss = findViewById(R.id.text_input_layout_date_naiss);
        layoutVille = findViewById(R.id.text_input_layout_ville);
        layoutEmail = findViewById(R.id.text_input_layout_email);
        layoutAdrs = findViewById(R.id.text_input_layout_adrs);
        layoutPhone = findViewById(R.id.text_input_layout_phone);

    }
    /**
     * Methode de verification de l'utilisateur recuperer par son email
     * **/
    public void checkUserEmail(String user_email)
    {
        // Loads the candidate profile by email. onPostExecute then fills every section, sets the
        // switch and computes all three scores plus the global one.
        class CheckUserEmail extends AsyncTask<String, Void, String>
        {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Non-cancelable loading dialog; onPostExecute dismisses it, or onPause does if
                // the user leaves first.
                dialog = ProgressDialog.show(ProfileActivity.this,"",getResources().getString(R.string.loading_your_data), false,false);
            }
            @Override
            protected String doInBackground(String... params) {
                response = null;

                try {
                    MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                    multipart.addFormField("user_email", params[0]);

                    response = multipart.finish();
                    Log.d(TAG, "retour_server_get_profile: " + response.toString());

                    // Parsed here only for the logs; onPostExecute parses the same line again on
                    // the UI thread before using it.
                    jsonRootObject = new JSONObject(response.get(0));
                    code_retour = jsonRootObject.getInt("code");
                    message_retour = jsonRootObject.getString("message");

                    Log.d(TAG, "code_retour: " + code_retour);
                    Log.d(TAG, "mesage_retour: " + message_retour);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.d(TAG, "doInBackground: " + e.toString());
                }
                Log.d(TAG, "response: " + response);

                return response == null ? null : response.toString();


            }
            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                if (dialog != null) {
                    dialog.dismiss();
                }
                System.out.println(" result from server :" + result);
                // A null result (no response) shows the generic retry message and leaves the form
                // as it was.
                if (result==null) {
                    Utilities.showMessage("Erreur  - Veuillez réessayer plus tard!",ProfileActivity.this);

                } else {

                    try {
                        jsonRootObject = new JSONObject(response.get(0));
                        code_retour = Integer.parseInt(jsonRootObject.getString("code"));
                        message_retour = jsonRootObject.getString("message");
                        // Any failure while reading the data block, such as a missing key, is
                        // caught below. Fields assigned before that point keep their new values,
                        // and a retry message is shown.
                        try {

                            // Reading "data" as a string and reparsing it accepts the block either
                            // as a nested JSON object or as JSON text.
                            JSONObject data = new JSONObject(jsonRootObject.getString("data"));

                            Log.d(TAG, "data:" + data);

                            Log.d(TAG, "Picture empty: " + data.getString("photo").isEmpty());
                            Log.d(TAG, "Picture profile: " + data.getString("photo"));

                            System.out.println( "alerte " + data.getString("notification"));
                            // Server notification flag; it is stored before the switch is set, so
                            // the switch listener sees an equal value and sends nothing.
                            isChecked = data.getString("notification");
                            Log.d(TAG, "onPostE: "+isChecked);

                            id_candidat = data.getString("id_candidat");
                            // The id is also kept in the "id_candidat" preference.
                            Utilities.SavePreferences("id_candidat",id_candidat,ProfileActivity.this);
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
                            experience = data.getString("niveau_experience");
                            Log.d(TAG, "niveau exp: "+experience);

                            etudes = data.getString("niveau_etude");
                            Log.d(TAG, "niveau etude: "+etudes);
                            contrat = data.getString("emploi");
                            Log.d(TAG, "contrat : "+contrat);
                            Utilities.SavePreferences("id_candidat",id_candidat,ProfileActivity.this);
                            // Text "false" turns the switch off; any other value turns it on.
                            if(isChecked.equals("false")){
                                mySwitch.setChecked(false);
                            }else {
                                mySwitch.setChecked(true);
                            }

                            //region [Civil]

                            if (!Utilities.isEmptyField(civilite) && !civilite.equals("null")) {
                                System.out.println("Mon genre "+civilite);
                                setCivilite(civilite);
                                countercivil = countercivil + 10;
                            }else{
                                setCivilite("");
                            }
                            if (!Utilities.isEmptyField(nom) && !nom.equals("null")) {
                                profil_nom.setText(nom);
                                // The header shows first name, a space, then last name; it is set
                                // inside the last-name test, so it changes only when a last name
                                // is present.
                                edt_username.setText(prenom+" "+nom);
                                countercivil = countercivil + 10;
                            }
                            if (!Utilities.isEmptyField(email) && !email.equals("null")) {
                                profil_email.setText(email);
                                countercivil = countercivil + 10;
                            }
                            if (!Utilities.isEmptyField(prenom) && !prenom.equals("null")) {
                                profil_prenom.setText(prenom);
                                countercivil = countercivil + 10;
                            }
                            if (!Utilities.isEmptyField(adresse) && !adresse.equals("null")) {
                                profil_adrs.setText(adresse);
                                countercivil = countercivil + 10;
                            }

                            if (!Utilities.isEmptyField(telephone) && !telephone.equals("null")) {

                                profil_phone.setText(telephone);
                                countercivil = countercivil + 10;
                            }
                            if (!Utilities.isEmptyField(ville) && !ville.equals("null")) {
                                profil_ville.setText(ville);
                                countercivil = countercivil + 10;
                            }

                            if (!Utilities.isEmptyField(dateNaissance) && !dateNaissance.equals("null")) {
                                profile_date_naiss.setText(dateNaissance);
                                countercivil = countercivil + 10;
                            }
                            System.out.println("Mon pays "+pays);
                            // With no country, the spinner gets the placeholder label and an
                            // error, and no points are added.
                            if (!Utilities.isEmptyField(pays) && !pays.equals("null")) {
                                setPays(pays);
                                countercivil = countercivil + 10;
                            }else{
                                setPays(getResources().getString(R.string.liste_pays));
                                sp_pays.setError(getResources().getString(R.string.error_field_text));
                            }
                            //endregion

                            if (domaine.equals("null")) {

                                setDomaine(domaine);
                            }else {
                                setDomaine(domaine);
                                counterOffice = counterOffice + 10;

                            }

                            Log.d(TAG, "domaine recherché -->: "+domaineRecherche);
                            if (domaineRecherche.equals("null")) {
                                setDomRech(domaineRecherche);
                            }else {

                                setDomRech(domaineRecherche);
                                counterOffice = counterOffice + 10;
                            }

                            Log.d(TAG, "Etude -->: "+etudes);
                            if (etudes.equals("null")) {

                                setEtude(etudes);
                            }else {

                                setEtude(etudes);
                                counterOffice = counterOffice + 10;
                            }

                            if (experience.equals("null")) {
                               setExpe(experience);

                            }else {
                               setExpe(experience);
                                counterOffice = counterOffice + 10;
                            }
                            if (contrat.equals("null")) {
                        setContrat(contrat);

                    }else {

                            setContrat(contrat);
                            counterOffice = counterOffice + 10;


                    }

                            // Both section bars are drawn from the counters just computed, before
                            // the CV score is set.
                            runProgressCivil();
                            runProgressOffice();
                            // 10 points si un CV existe, sinon 0
                            cvProgressBar.setColor(ContextCompat.getColor(ProfileActivity.this, R.color.colorSunRise));
                            cvProgressBar.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, R.color.colorAccent));
                            cvProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.dimen_5));
                            cvProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.dimen_3));
                            // CV score: 10 when document_cv is non-empty, else 0. The bar shows
                            // counterCv * 10, so 10 becomes 100 %.
                            counterCv=0;
                            if (!Utilities.isEmptyField(data.getString("document_cv"))) {
                                counterCv = 10;
                                cvProgressBar.setProgressWithAnimation(counterCv * 10, animationDuration);
                                tauxCv.setText(String.valueOf((int) (counterCv * 10)) + " %");
                                Log.d(TAG, "cv existant: ");

                            }else {
                                cvProgressBar.setProgressWithAnimation(counterCv,animationDuration);
                                tauxCv.setText("0.0" + " %");
                                counterCv=0;
                                Log.d(TAG, "cv non existant: ");
                            }
                            Log.d(TAG, "onCounter CV: "+counterCv);
                            // Global score from the three counters, e.g. civil 90, office 30 and
                            // CV 0 give 120 * 100 / 150 = 80 %.
                            runProgresGlobal();
                            System.out.println("counter profil apres "+counterProfile);
                            System.out.println("counter office apres " +counterOffice);
                            System.out.println("counter civile apres " +countercivil);
                            System.out.println("counter cv     apres "+counterCv);

                        } catch (Throwable e) {
                            Log.e("My App", "Could not parse malformed JSON: \"" + jsonRootObject + "\"");
                            Utilities.showMessage("Erreur  - Veuillez réessayer plus tard!",ProfileActivity.this);
                        }

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }
        }
        CheckUserEmail checkUserEmail = new CheckUserEmail();
        checkUserEmail.execute(user_email);
    }

    // Encode un Bitmap en JPEG puis en Base64
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Makes a spinner usable by touch, keyboard focus and click.
     */
    private void enableSpinner(Spinner sp) {
        sp.setClickable(true);
        sp.setFocusable(true);
        sp.setEnabled(true);
        sp.setFocusableInTouchMode(true);
    }


    /**
     * Fills the country spinner with the English list when the device language is "en" and the
     * default list otherwise, then selects the entry equal to the trimmed argument.
     */
    public void setPays(String mPays)
    {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("en")) {
            // mets des package eng
            motifsList = new ArrayList<String>(Arrays.asList(Config.listePaysEng));
            adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner_item, motifsList);
            adapter.setDropDownViewResource(R.layout.my_spinner_item);
            sp_pays.setAdapter(adapter);
            System.out.println("mPays -->"+mPays);
                // Adapter index i is selected at spinner position i + 1, because the code treats
                // position 0 as the unselected slot. With no match the selection is left as the
                // adapter set it; if a name appears twice, the later match wins.
                for (int i = 0 ; i < Config.listePaysEng.length ; i++)
                    if(Config.listePaysEng[i].equals(mPays.trim())){
                        sp_pays.setSelection(i + 1);
                    }
        } else {
            // met un autre langage
            motifsList = new ArrayList<String>(Arrays.asList(Config.listePays));
            adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner_item, motifsList);
            adapter.setDropDownViewResource(R.layout.my_spinner_item);
            sp_pays.setAdapter(adapter);
            System.out.println("mPays -->"+mPays);
                for (int i = 0 ; i < Config.listePays.length ; i++)
                    if(Config.listePays[i].equals(mPays.trim())){
                        sp_pays.setSelection(i + 1);
                    }
            }
        // Keeps the pays field in step with the user's later choices; checkCivilData reads it
        // through getPays.
        sp_pays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                pays = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }
    /**
     * Fills the civility spinner by device language and selects an entry from the code sent by the
     * server.
     */
    public void setCivilite(String civil){
        String language = Locale.getDefault().getLanguage();
        if (language.equals("en")) {
            // mets des package eng
            motifsList = new ArrayList<String>(Arrays.asList(Config.civiliteEng));
            adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner_item, motifsList);
            adapter.setDropDownViewResource(R.layout.my_spinner_item);
            sp_civilite.setAdapter(adapter);
            System.out.println("mCivil -->"+civil);
            // Empty code selects position 1 and "f" selects position 2. The "fe" test reads the
            // civilite field rather than the argument (the profile load sets both to the same
            // value) and selects 3; anything else falls back to 1.
            if(civil.equals("")){
                sp_civilite.setSelection(1);

            }else {
                if (civil.equals("f")) {
                    sp_civilite.setSelection(2);
                } else if (civilite.equals("fe")) {
                    sp_civilite.setSelection(3);
                } else {
                    sp_civilite.setSelection(1);
                }
            }
        } else {
            // met un autre langage
            motifsList = new ArrayList<String>(Arrays.asList(Config.civilite));
            adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner_item, motifsList);
            adapter.setDropDownViewResource(R.layout.my_spinner_item);
            sp_civilite.setAdapter(adapter);
            System.out.println("mCivil -->"+civil);
               if(civil.equals("")){
                   sp_civilite.setSelection(1);

               }else {
                   if (civil.equals("f")) {
                       sp_civilite.setSelection(2);
                   } else if (civilite.equals("fe")) {
                       sp_civilite.setSelection(3);
                   } else {
                       sp_civilite.setSelection(1);
                   }
               }
        }

        // Stores the label of the chosen position in civilite, which getCivilite returns to the
        // validation.
        sp_civilite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                civilite = adapterView.getItemAtPosition(i).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The prompt comes from the civilite field, so it shows the server code until the listener
        // replaces it with a label.
        sp_civilite.setPrompt(civilite);

    }
    /**
     * Fills the domain spinner; the text "null" selects position 0, and otherwise a matching list
     * entry i selects position i + 1.
     */
    public void setDomaine(String dom)
    {
        motifsList = new ArrayList<String>(Arrays.asList(Config.listeDomaine));
        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner_item, motifsList);
        adapter.setDropDownViewResource(R.layout.my_spinner_item);
        sp_domaine.setAdapter(adapter);
        if (dom.equals("null")){
            sp_domaine.setSelection(0);
        }else {
            for (int i = 0; i < Config.listeDomaine.length; i++) {
                if (Config.listeDomaine[i].equals(dom)) {
                    System.out.println("domaine -->"+dom);
                    sp_domaine.setSelection(i + 1);
                }
            }
        }

        sp_domaine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                domaine = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Uses the domaine field set by the profile load before this call, and updated by the
        // listener afterwards.
        sp_domaine.setPrompt(domaine);
    }
    /**
     * Same pattern for the searched domain; here onNothingSelected forces position 1.
     */
    public void setDomRech(String domRech)
    {
        motifsList = new ArrayList<String>(Arrays.asList(Config.listeDomaineRech));
        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner_item, motifsList);
        adapter.setDropDownViewResource(R.layout.my_spinner_item);
        sp_domaine_rech.setAdapter(adapter);
        if (domRech.equals("null")){
            sp_domaine_rech.setSelection(0);
            System.out.println("mes dom rech -->"+domRech);
        }else {
            for (int i = 0; i < Config.listeDomaineRech.length; i++) {
                if (Config.listeDomaineRech[i].equals(domRech)) {
                    sp_domaine_rech.setSelection(i + 1);
                }
            }
        }

        sp_domaine_rech.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                domaineRecherche = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                sp_domaine_rech.setSelection(1);
            }
        });
        sp_domaine_rech.setPrompt(domaineRecherche);
    }
    /**
     * Same pattern for the education level. Its listener logs each choice; onNothingSelected
     * leaves the selection unchanged.
     */
    public void setEtude(String etud)
    {
        motifsList = new ArrayList<String>(Arrays.asList(Config.listeNiveauEtude));
        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner_item, motifsList);
        adapter.setDropDownViewResource(R.layout.my_spinner_item);
        sp_niveau_etude.setAdapter(adapter);
        if (etud.equals("null")){
            sp_niveau_etude.setSelection(0);
            System.out.println("mes etudes -->"+etud);
        }else {
            for (int i = 0; i < Config.listeNiveauEtude.length; i++) {
                if (Config.listeNiveauEtude[i].equals(etud)) {
                    System.out.println(" les etudes -->"+etud);
                    sp_niveau_etude.setSelection(i + 1);
                }
            }
        }

        sp_niveau_etude.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                etudes = adapterView.getItemAtPosition(i).toString();
                System.out.println(" promt "+etudes);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sp_niveau_etude.setPrompt(etudes);
    }
    /**
     * Same pattern for the experience level; onNothingSelected forces position 1.
     */
    public void setExpe(String niveau_exp)
    {
        motifsList = new ArrayList<String>(Arrays.asList(Config.listeNiveauExp));
        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner_item, motifsList);
        adapter.setDropDownViewResource(R.layout.my_spinner_item);
        sp_niveau_exp.setAdapter(adapter);
        if (niveau_exp.equals("null")){
            System.out.println("mes experience -->"+niveau_exp);
            sp_niveau_exp.setSelection(0);
        }else {
            for (int i = 0; i < Config.listeNiveauExp.length; i++) {
                if (Config.listeNiveauExp[i].equals(niveau_exp)) {
                    System.out.println(" les experience -->"+niveau_exp);
                    sp_niveau_exp.setSelection(i + 1);
                }
            }
        }

        sp_niveau_exp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                experience = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                sp_niveau_exp.setSelection(1);
            }
        });
        sp_niveau_exp.setPrompt(experience);
    }
    /**
     * Same pattern for the contract type, matched against Config.listeTypeEmploi;
     * onNothingSelected forces position 1.
     */
    public void setContrat(String emploi)
    {
        motifsList = new ArrayList<String>(Arrays.asList(Config.listeTypeEmploi));
        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner_item, motifsList);
        adapter.setDropDownViewResource(R.layout.my_spinner_item);
        sp_type_contrat.setAdapter(adapter);
        if (emploi.equals("null")){
            System.out.println("mes contrat -->"+emploi);
            sp_type_contrat.setSelection(0);
        }else {
            for (int i = 0; i < Config.listeTypeEmploi.length; i++) {
                if (Config.listeTypeEmploi[i].equals(emploi)) {
                    sp_type_contrat.setSelection(i + 1);
                }
            }
        }
        sp_type_contrat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                contrat = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                sp_type_contrat.setSelection(1);
            }
        });
        sp_type_contrat.setPrompt(contrat);
    }
    /**
     * Returns the cached pays field, which holds the label from the last selection callback, not a
     * fresh read of the spinner. Each call also installs a new listener in place of the one set by
     * setPays.
     */
    public String getPays() {

        sp_pays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                pays = adapterView.getItemAtPosition(i).toString();
                Log.d(TAG, "onItemSelected Pays: "+pays);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                // If nothing is selected, the label at position 1 is used.
                pays = adapterView.getItemAtPosition(1).toString();
            }
        });

        return pays;
    }
    /**
     * Returns the cached civilite value and re-registers its selection listener. checkCivilData
     * compares this value against the placeholder labels.
     */
    public String getCivilite() {
        sp_civilite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                civilite = adapterView.getItemAtPosition(i).toString();
                Log.d(TAG, "onItemSelected: "+civilite);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                civilite = adapterView.getItemAtPosition(1).toString();
            }
        });
        return civilite;
    }
    /**
     * Like getPays: returns the domaine field as last written by a selection callback or by the
     * profile load.
     */
    public String getDomaine() {

         sp_domaine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                domaine = adapterView.getItemAtPosition(i).toString();
                Log.d(TAG, "onItemSelected: domaine"+domaine);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return domaine;
    }
    /**
     * Returns domaineRecherche as last set by a selection or the profile load; checkOfficeData and
     * the office update both call it.
     */
    public String getDomaineRecherche() {

        sp_domaine_rech.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                domaineRecherche = adapterView.getItemAtPosition(i).toString();
                Log.d(TAG, "onItemSelected: domainerech"+domaineRecherche);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return domaineRecherche;
    }
    /**
     * Returns etudes from the latest selection callback or the profile load.
     */
    public String getEtudes() {

        sp_niveau_etude.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                etudes = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return etudes;
    }
    /**
     * Returns experience from the latest selection callback or the profile load.
     */
    public String getExperience() {

        sp_niveau_exp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                experience = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return experience;
    }
    /**
     * Returns contrat from the latest selection callback or the profile load; it is the fifth
     * value the office update sends.
     */
    public String getContrat() {
        sp_type_contrat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                contrat = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return contrat;
    }
    /**
     * Restores full editing (cursor, focus, click, touch focus) and tints the hint with the
     * primary color.
     */
    public void enableEditText(EditText v){

        v.setHintTextColor(getResources().getColor(R.color.colorPrimary));
        v.setCursorVisible(true);
        v.setFocusable(true);
        v.setEnabled(true);
        v.setClickable(true);
        v.setFocusableInTouchMode(true);
    }

    /**
     * Blocks all interaction with the field; saveCivilData's failure path calls enableEditText to
     * undo this for the date field.
     */
    public void disableEditText(EditText v){

        v.setCursorVisible(false);
        v.setFocusable(false);
        v.setEnabled(false);
        v.setClickable(false);
        v.setFocusableInTouchMode(false);
    }


    /**
     * Tapping the date field opens a picker that starts on today. The max date is now, so future
     * birth dates cannot be chosen.
     */
    public void setDateOfBirth(){
        profile_date_naiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar newCalendar= Calendar.getInstance();
                fromDatePickerDialog = new DatePickerDialog(ProfileActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    @TargetApi(24)
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Calendar months are zero-based like the picker's monthOfYear, so the
                        // value passes through unchanged; index 11 formats as "12".
                        newDate.set(year, monthOfYear, dayOfMonth);
                        profile_date_naiss .setText(format.format(newDate.getTime()));
                    }
                },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


                fromDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());
                fromDatePickerDialog.show();
            }
        });
    }

    /**
     * Posts the nine civil values. execute passes them in the same order that doInBackground reads
     * params[0] to params[8], so both sides must change together.
     */
    private void updateInfoCivil(final String civilite,final String nom,final String prenom,
                                 final String telephone,final String email,final String adresse,
                                 final String ville_naiss, final String date_naiss, final String pays
    )
    {
        class UpdateProfil extends AsyncTask<String, Void, String>
        {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(ProfileActivity.this, "",getResources().getString(R.string.title_update_profile), false,false);
            }
            @Override
            protected String doInBackground(String... params)
            {
                response = null;

                try {

                    MultipartUtility multipart = new MultipartUtility(requestUpdateURL, charset);

                    multipart.addFormField("civilite",params[0]);
                    multipart.addFormField("nom",params[1]);
                    multipart.addFormField("prenom",params[2]);
                    multipart.addFormField("telephone",params[3]);
                    multipart.addFormField("email",params[4]);
                    multipart.addFormField("adresse",params[5]);
                    multipart.addFormField("ville",params[6]);
                    multipart.addFormField("date_naiss",params[7]);
                    multipart.addFormField("pays",params[8]);

                    Log.d(TAG, "civil data sended: "+params[0]+" - "+params[1]+" - " +params[2] +" - "+params[3] +" - "+params[4] +" - "+params[5] +" - "+params[6] +" - "+params[7] +" - "+params[8]);

                    response = multipart.finish();
                    Log.d(TAG, "run response : " + response.toString());

                    jsonRootObject = new JSONObject(response.get(0));
                    code_retour = jsonRootObject.getInt("code");
                    message_retour = jsonRootObject.getString("message");

                    Log.d(TAG, "run: " + code_retour);
                    Log.d(TAG, "doInBackground: " + message_retour);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return response == null ? null : response.toString();
            }
            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                if (dialog != null) {
                    dialog.dismiss();
                }
                System.out.println(" Civil Info return :" + result);
                if (result==null) {
                    Utilities.showMessage("Erreur  - Veuillez réessayer plus tard!",ProfileActivity.this);
                } else
                {
                    try {
                        jsonRootObject = new JSONObject(response.get(0));
                        code_retour = jsonRootObject.getInt("code");
                        // Code 1 is success and shows a non-cancelable dialog whose button closes
                        // the civil section. Any other code shows the server's message.
                        if (code_retour == 1) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ProfileActivity.this);

                            dialogBuilder.setMessage("vos informations ont bien été misent à jour");
                            dialogBuilder.setTitle("SUCCES");
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setIcon(R.drawable.ic_confirmation);

                            dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    collapse(mLayoutCivil,headerCivilData,R.drawable.ic_home_ok);

                                }
                            });
                            dialogBuilder.show();

                        }else{
                            Utilities.showInfoMessage(ProfileActivity.this, jsonRootObject.getString("message"));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }
        }

        UpdateProfil updated = new UpdateProfil();
        updated.execute(civilite,nom,prenom,telephone,email,adresse,ville_naiss,date_naiss,pays);
    }

    /**
     * Draws the global bar from the sum of the three section scores out of 150. The stroke width
     * follows the same screen-size buckets as the layout choice.
     */
    private void runProgresGlobal(){
        circularProgressBar.setColor(ContextCompat.getColor(this, R.color.colorBlue));
        circularProgressBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        if(Utilities.getSizeName(getApplicationContext()).equals("small") || Utilities.getSizeName(getApplicationContext()).equals("normal")){
            circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.dimen_5));
        }else {
            circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.dimen_8));
        }
        circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.dimen_3));
        Log.d(TAG, "cpt civil: "+countercivil);
        Log.d(TAG, "cpt office: "+counterOffice);
        Log.d(TAG, "cpt cv: "+counterCv);
        counterProfile = countercivil+counterOffice+counterCv;
        Log.d(TAG, "cpt final : "+counterProfile);

        circularProgressBar.setProgressWithAnimation(counterProfile * 100 / 150, animationDuration);
        // The cast binds to counterProfile before the arithmetic, so the text uses integer
        // division, e.g. 110 * 100 / 150 = 73 %.
        progression.setText(String.valueOf(((int) counterProfile*100/150)) + " %");
        Log.d(TAG, "onCounter: "+counterProfile);
        // The raw sum, not the percentage, is stored as text in the "profile_counter" preference,
        // e.g. "110.0".
        Utilities.SavePreferences("profile_counter", String.valueOf(counterProfile),this);
    }
    private void runProgressCivil(){
        infoProgressbar.setColor(ContextCompat.getColor(this, R.color.colorSky));
        infoProgressbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        infoProgressbar.setProgressBarWidth(getResources().getDimension(R.dimen.dimen_5));
        infoProgressbar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.dimen_3));
        // Civil percentage out of 90, e.g. 70 gives about 77.8 on the bar and "77 %" in the text
        // after the int cast.
        infoProgressbar.setProgressWithAnimation(countercivil * 100 / 90, animationDuration);
        tauxCivilData.setText(String.valueOf((int) ( countercivil*100/90)) + " %");
    }
    /**
     * Posts the five spinner values plus the Firebase account email, read from the user field on
     * the background thread. Code 1 shows a dialog whose button closes the office section.
     */
    private void updateOfficeData(final String domaine_comp,final String domaine_rech,
                               final String niveau_exp, final String niveau_etude,final String type_contrat
    )
    {
        class UpdateOfficeData extends AsyncTask<String, Void, String>
        {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(ProfileActivity.this, "","Mise à jour du profil ...", false,false);
            }
            @Override
            protected String doInBackground(String... params)
            {
                response = null;

                try {

                    // The endpoint is built inline here instead of from a field like the other
                    // requests.
                    MultipartUtility multipart = new MultipartUtility(Config.REC_URL.concat("webservices/updateOfficeInfo"), charset);

                    multipart.addFormField("domaine_comp",params[0]);
                    multipart.addFormField("domaine_rech",params[1]);
                    multipart.addFormField("niveau_exp",params[2]);
                    multipart.addFormField("niveau_etude",params[3]);
                    multipart.addFormField("type_contrat",params[4]);
                    multipart.addFormField("email",user.getEmail());

                    Log.d(TAG, "date sended: "+params[0]+" - "+params[1]+" - " +params[2] +" - "+params[3] +" - "+params[4] +" - "+user.getEmail());

                    response = multipart.finish();
                    Log.d(TAG, "counter after loop: "+counterOffice);
                    Log.d(TAG, "run: " + response.toString());

                    jsonRootObject = new JSONObject(response.get(0));
                    code_retour = jsonRootObject.getInt("code");
                    message_retour = jsonRootObject.getString("message");

                    Log.d(TAG, "run: " + code_retour);
                    Log.d(TAG, "doInBackground: " + message_retour);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return response == null ? null : response.toString();
            }
            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                if (dialog != null) {
                    dialog.dismiss();
                }
                System.out.println(" Office Data return :" + result);
                if (result==null) {
                    Utilities.showMessage("Erreur  - Veuillez réessayer plus tard!",ProfileActivity.this);
                } else
                {
                    try {
                        jsonRootObject = new JSONObject(response.get(0));
                        code_retour = jsonRootObject.getInt("code");
                        if (code_retour == 1) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ProfileActivity.this);

                            dialogBuilder.setMessage("vos informations ont bien été misent à jour");
                            dialogBuilder.setTitle("SUCCES");
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setIcon(R.drawable.ic_confirmation);

                            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    collapse(mLayoutOffice,headerOfficeData,R.drawable.ic_office_ok);

                                }
                            });
                            dialogBuilder.show();

                        }else{
                            Utilities.showInfoMessage(ProfileActivity.this, jsonRootObject.getString("message"));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }
        }

        UpdateOfficeData updated = new UpdateOfficeData();
        updated.execute(domaine_comp,domaine_rech,niveau_exp,niveau_etude,type_contrat);
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's up arrow runs the same path as the back button, including its
            // connectivity check.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
//animation
    private void expand(LinearLayout layout,TextView title,int i) {
        //set Visible
        layout.setVisibility(View.VISIBLE);
        // Sets the section icon on the left and an up arrow on the right, then re-measures so the
        // animation ends at the content's current natural height.
        title.setCompoundDrawablesWithIntrinsicBounds(i, 0, R.drawable.ic_up, 0);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        layout.measure(widthSpec, heightSpec);

        // Animates from 0 to the measured height. The layout keeps that fixed pixel height after
        // the animation ends.
        mAnimator = slideAnimator(0, layout.getMeasuredHeight(),layout);
        mAnimator.start();
    }
    /**
     * Shrinks the section from its current height to 0 and sets it GONE only when the animation
     * ends. The arrow switches to down immediately.
     */
    private void collapse(final LinearLayout mlayout, TextView title,int i) {
        int finalHeight = mlayout.getHeight();

        // A local animator, so the mAnimator field is not changed by a collapse.
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0,mlayout);

        mAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animator) {
                //Height=0, but it set visibility to GONE
                mlayout.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnimator.start();
        title.setCompoundDrawablesWithIntrinsicBounds(i, 0, R.drawable.ic_down, 0);
    }

    /**
     * Returns an unstarted animator whose every frame writes the value into the layout's height
     * and reapplies the params, which triggers a relayout; e.g. 0 to 600 grows the section to 600
     * px over the default duration.
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout layout) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                layoutParams.height = value;
                // Reassigning the params is what requests the new layout; changing the height
                // field alone would not redraw.
                layout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
    /**
     * Posts the account email and "true" or "false" for notifications. No progress dialog is
     * shown; the server's message is displayed as success on code 1 and as info otherwise.
     */
    private void setNotification(final String email,final String isChecked)
    {
        class ChekedNotification extends AsyncTask<String, Void, String>
        {

            @Override
            protected String doInBackground(String... params) {
                response = null;

                try {

                    MultipartUtility multipart = new MultipartUtility(UrlNotification, charset);

                    //add your data
                    multipart.addFormField("user_email", params[0]);
                    // The form field name is spelled "isCheked", which is the key the service
                    // receives.
                    multipart.addFormField("isCheked", params[1]);

                    response = multipart.finish();

                    Log.d(TAG, "retour_notif: " + response.toString());

                    jsonRootObject = new JSONObject(response.get(0));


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
                System.out.println(" result notification :" + result);
                // A null result shows the generic error and returns before any parsing.
                if (result == null) {
                    Utilities.showMessage("Erreur  - Veuillez réessayer plus tard!", ProfileActivity.this);
                    return;
                }
                try {
                    jsonRootObject = new JSONObject(response.get(0));
                    code_retour = jsonRootObject.getInt("code");
                    if (code_retour == 1) {
                        Utilities.showSuccessMessage(ProfileActivity.this, jsonRootObject.getString("message"));


                    } else {


                        Utilities.showInfoMessage(ProfileActivity.this, jsonRootObject.getString("message"));
                    }
                } catch (JSONException ex) {

                    ex.getMessage().toString();


                }
            }
        }
        ChekedNotification notification = new ChekedNotification();
        notification.execute(email,isChecked);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground shows a short toast if the device is offline; nothing else
        // is refreshed.
        if (!Utilities.isOnline(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(R.string.no_internet_connexion_message), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any running request dialog so none stays attached when the activity leaves the
        // foreground.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    @Override
    public void onBackPressed() {
        // Offline, the screen is replaced by the connection-error layout, whose refresh button
        // recreates the activity from onCreate.
        if (!Utilities.isOnline(getApplicationContext())) {
            setContentView(R.layout.error_connexion_activity);
            Utilities.showInfoMessage(this, getResources().getString(R.string.no_internet_connexion_message));
            actualiser = findViewById(R.id.refrech_btn);

            actualiser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recreate();

                }
            });
        } else {

            if(Utilities.getSizeName(getApplicationContext()).equals("small") || Utilities.getSizeName(getApplicationContext()).equals("normal")){
                setContentView(R.layout.mon_profile_small);
                // Online, LoginActivity is started; NEW_TASK with CLEAR_TASK clears the current
                // task, and finish closes this screen.
                Intent intent = new Intent(this, LoginActivity.class);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }else {
                setContentView(R.layout.mon_profile);
                Intent intent = new Intent(this, LoginActivity.class);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }

        }

    }
}
