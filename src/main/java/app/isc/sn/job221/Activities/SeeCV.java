/*
 * Shows the candidate's CV. The candidate id kept in saved preferences is posted to a web service
 * by a background task while a non-cancelable progress dialog is shown. When the reply code is not
 * -1, the reply's data field gives the document path, which a WebView loads through the Google
 * Docs embedded viewer. That WebView then replaces the layout. A code of -1 shows the server
 * message instead. The reply is kept in static fields that both steps of the task read.
 */
package app.isc.sn.job221.Activities;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.isc.sn.job221.Commons.Config;
import app.isc.sn.job221.Commons.MultipartUtility;
import app.isc.sn.job221.Commons.Utilities;
import app.isc.sn.job221.R;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeeCV extends AppCompatActivity {


    private static final String TAG = " SEE CV CANDIDAT";
    public static List<String> response;
    public static JSONObject jsonRootObject;

    public static String charset = "UTF-8";

    public static int code_retour = 0;
    public static String message_retour = "";
    /**
     * Web service endpoint, built from the configured base URL when the class loads.
     */
    public static String request_get_cv = Config.REC_URL.concat("webservices/see_cv_candidat");
    /**
     * Document path taken from the reply's data field; it stays empty-checked before loading.
     */
    private String LinkToPDF;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_cv);
        String id_candidat = Utilities.LoadPreferences("id_candidat",SeeCV.this);
        Log.d(TAG, "onCreate: ID CAND " + id_candidat);
        // The stored id must be a decimal integer string, because it is parsed before the request
        // is sent.
        getPathCvCandidat(Integer.parseInt(id_candidat));

    }

    private void getPathCvCandidat(final int id_candidat) {

        class getCvCandidat extends AsyncTask<String, Void, String> {

            ProgressDialog dialog ;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Blocks the screen with a non-cancelable dialog until onPostExecute dismisses it.
                dialog = ProgressDialog.show(SeeCV.this, "", "Récupération de votre CV en cours ...", false, false);

            }

            @Override
            protected String doInBackground(String... params) {
                // Reset so that a failed connection yields null instead of an older reply.
                response = null;

                try {

                    MultipartUtility multipart = new MultipartUtility(request_get_cv, charset);

                    multipart.addFormField("id_candidat", params[0]);

                    response = multipart.finish();

                    Log.d(TAG, "retour get CV: " + response.toString());

                    // premiere parse du retour json
                    jsonRootObject = new JSONObject(response.get(0));

                    //on recupere le 1 er retour du json
                    JSONObject data = jsonRootObject.getJSONObject("data");

                    code_retour = jsonRootObject.getInt("code");
                    message_retour = jsonRootObject.getString("message");


                    Log.d(TAG, "code_retour: " + code_retour);
                    Log.d(TAG, "mesage_retour: " + message_retour);


                } catch (IOException e) {
                    // After a JSON error here the response list is still set, so onPostExecute
                    // receives a non-null string and parses the reply itself.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                return response == null ? null : response.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // The dialog is dismissed first, whatever the outcome.
                dialog.dismiss();

                System.out.println("Retour CV:" + result);

                if (result == null) {
                    Utilities.showMessage("Erreur  - Veuillez réessayer plus tard!", SeeCV.this);
                } else {

                    // The first reply line is parsed again on the UI thread from the static
                    // response list.
                    try {
                        // premiere parse du retour json
                        jsonRootObject = new JSONObject(response.get(0));

                        //on recupere le 1 er retour du json
                        code_retour = Integer.parseInt(jsonRootObject.getString("code"));
                        message_retour = jsonRootObject.getString("message");


                        Log.d(TAG, "onPostExecute: CV" + code_retour);
                        // The code is compared as text, so only a code of exactly -1 shows the
                        // server message; every other code goes on to read the data path.
                        if (jsonRootObject.getString("code").equals("-1")){
                            Utilities.showInfoMessage(SeeCV.this,jsonRootObject.getString("message"));
                        }else{
                            LinkToPDF = jsonRootObject.getString("data");
                            Log.d(TAG, "LINK CV " + LinkToPDF);

                            // Set Back button to arrow
                            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
                            // Portrait is locked just before the viewer is shown.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            WebView mWebView = new WebView(SeeCV.this);
                            mWebView.getSettings().setJavaScriptEnabled(true);
                            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                            // The client returns false, so pages and links open inside this
                            // WebView rather than in an external browser.
                            mWebView.setWebViewClient(new Callback());
                            if (LinkToPDF.isEmpty()){
                                Utilities.showInfoMessage(SeeCV.this,"Impossible de visualiser votre CV");
                            }else{
                                // The path is appended after the "http:" prefix, so it must be a
                                // protocol-relative path beginning with two slashes.
                                mWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=http:" + LinkToPDF);
                                Log.d(TAG, "onLink " + "https://docs.google.com/gview?embedded=true&url=http:" + LinkToPDF);

                            }
                            // The WebView replaces the layout even when the path is empty, in
                            // which case it stays blank under the info message.
                            setContentView(mWebView);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utilities.showMessage("Erreur  - Veuillez réessayer plus tard!", SeeCV.this);
                    }

                }

            }
        }
        getCvCandidat seeCv = new getCvCandidat();
        seeCv.execute(String.valueOf(id_candidat));
    }

    // to back button to arrow
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            return( false);
        }
    }
}
