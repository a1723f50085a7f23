/*
 * Fetches the signed-in Firebase user's job applications from the recruitment web service and
 * lists them in a RecyclerView. onCreate checks connectivity and the current user, then
 * getCandidature starts an AsyncTask. The task shows a progress dialog on the UI thread, posts the
 * email as a multipart form field in the background and stores the reply lines in the static
 * response. onPostExecute then parses the reply and builds the adapter. The reply must be a JSON
 * array whose first object holds a "result" string, which is itself a JSON array of applications;
 * getStatut turns each status code into a French label.
 */
package app.isc.sn.job221.Activities;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import app.isc.sn.job221.Adaptors.CandidatureAdaptor;
import app.isc.sn.job221.Commons.Config;
import app.isc.sn.job221.Commons.MultipartUtility;
import app.isc.sn.job221.Commons.Utilities;
import app.isc.sn.job221.Models.Candidat;
import app.isc.sn.job221.R;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Candidature extends AppCompatActivity {

    public static JSONObject jsonRootObject;
    /**
     * This is static and cleared before each request, so if a call throws, doInBackground
     * returns null rather than whatever an earlier call stored.
     */
    public static List<String> response = null;
    public static String charset = "UTF-8";
    public static int code_retour = 0;
    public static String message_retour = "";
    public RecyclerView.Adapter adapter;
    public List<Candidat> listItems;
    public FirebaseUser user;
    public RecyclerView.LayoutManager layoutManager;
    public Config config;
    private String TAG = "Candidat";
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_candidature);

        // If the theme gives no action bar, getSupportActionBar returns null and the caught
        // NullPointerException lets the screen load without a title.
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("   " + getResources().getString(R.string.my_applications));
        } catch (NullPointerException e) {
            e.getMessage();
        }

        // With no connection, no request is made and only the error message shows; with no
        // signed-in user, nothing loads and no message is shown.
        if (Utilities.isOnline(this)) {
            user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                Log.d(TAG, "onCreate: " + user.getEmail().trim());
                getCandidature(user.getEmail().trim());
            }
        } else {
            Utilities.showErrorMessage(this, getResources().getString(R.string.no_internet_connexion_message));
        }

    }

    public void getCandidature(String user_email) {

        // The task takes the email as its only parameter and returns the reply as one string, or
        // null if the request failed.
        class GetCandidature extends AsyncTask<String, Void, String> {

            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The last argument makes the dialog non-cancelable, so it stays up until
                // onPostExecute dismisses it, on success and on failure alike.
                dialog = ProgressDialog.show(Candidature.this, "", "Chargement de vos candidatures ...", false, false);
            }

            @Override
            protected String doInBackground(String... params) {
                response = null;
                MultipartUtility multipart;

                try {
                    // REC_URL and the path are joined with no separator, so REC_URL has to end
                    // with a slash.
                    multipart = new MultipartUtility(Config.REC_URL + "webservices/getCandidature", charset);
                    //Form fields
                    multipart.addFormField("user_email", params[0]);
                    //Finish

                    response = multipart.finish();

                    // If finish returns null, this call throws a NullPointerException, which is
                    // caught below, so response stays null.
                    Log.d(TAG, "retour_server_candidature: " + response.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.d(TAG, "doInBackground: " + e.toString());
                }
                // List.toString wraps the lines in brackets and joins them with ", ". A single
                // reply line {"result":"[...]"} becomes [{"result":"[...]"}], which is why
                // onPostExecute parses a JSON array and takes element 0.
                return response == null ? null : response.toString();
            }

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);

                dialog.dismiss();

                System.out.println(" mes candidatures :" + result);
                // A null result means an IOException or NullPointerException stopped the request,
                // so only a generic error is shown.
                if (result != null) {
                    System.out.println(" test :" + result);

                    List<Candidat> data = new ArrayList<Candidat>();

                    try {
                        JSONArray json = new JSONArray(result);
                        Log.d(TAG, "json 1: " + json.toString());
                        // Only the first element is read; any further reply lines joined into the
                        // array are ignored.
                        JSONObject jsonObject = json.getJSONObject(0);
                        Log.d(TAG, "json 2: " + jsonObject.getString("result"));

                        try {
                            // The "result" value is read as a string and parsed a second time, so
                            // the server must send the application list as JSON text nested inside
                            // the outer object.
                            JSONArray jArray = new JSONArray(jsonObject.getString("result"));
                            Log.d(TAG, "json 3: " + jArray.toString());

                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject json_data = jArray.getJSONObject(i);
                                Candidat candidat = new Candidat();
                                // Each entry must have statut, date_candidature and
                                // reference_annonce. A missing key throws JSONException before the
                                // adapter is set, so no list appears and a toast shows the
                                // exception.
                                candidat.statut = getStatut(json_data.getString("statut"));
                                candidat.date_candidature = json_data.getString("date_candidature");
                                candidat.ref_annonce = json_data.getString("reference_annonce");
                                data.add(candidat);
                            }
                            // This is reached only after every entry has parsed; an empty result
                            // array gives an empty list instead of an error.
                            recyclerView = findViewById(R.id.candidatureRecyclerView);
                            adapter = new CandidatureAdaptor(Candidature.this, data);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(Candidature.this));

                        } catch (JSONException de) {
                            de.printStackTrace();
                            Toast.makeText(Candidature.this, de.toString(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Candidature.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Utilities.showErrorMessage(Candidature.this, "Erreur  - Veuillez réessayer plus tard!");
                }

            }
        }


        GetCandidature getCandidature = new GetCandidature();
        getCandidature.execute(user_email);
    }

    /**
     * Maps the server's status code to a French label; codes are single letters or words, and any
     * unknown code, such as "q", gives "Non défini".
     */
    public String getStatut(String statut) {
        String statut_fr = "";

        switch (statut) {
            case "o":
                statut_fr = "Ouvert";
                break;
            case "consulte":
                statut_fr = "Consulté";
                break;
            case "c":
                statut_fr = "Crée";
                break;
            case "prequalifie":
                statut_fr = "Préqualifié";
                break;
            case "convoque":
                statut_fr = "Convoqué";
                break;
            case "v":
                statut_fr = "Vu";
                break;
            case "x":
                statut_fr = "Embauche en cours";
                break;
            case "e":
                statut_fr = "Embauche";
                break;
            case "r":
                statut_fr = "Retenu";
                break;
            case "teste":
                statut_fr = "Testé";
                break;
            case "z":
                statut_fr = "Recalé";
                break;
            case "recu":
                statut_fr = "Reçu";
                break;
            default:
                // The statut parameter didn't match any of the above values
                statut_fr = "Non défini";
                break;
        }

        return statut_fr;

    }

    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

}
