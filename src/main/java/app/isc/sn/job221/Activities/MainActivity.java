/*
 * Offers screen. onCreate sets up a vertical RecyclerView and hooks taps on its rows. When a
 * network is available, it starts an AsyncTask that POSTs an empty multipart request to the
 * getAnnonces web service. The first line of the answer is parsed as a JSON object whose code must
 * be 1. Each entry of its data array fills one slot of six parallel arrays that feed
 * AnnonceAdaptor. A tap maps the row to its adapter position and sends that slot's fields to
 * DetailActivity. The raw response and the parsed status live in public static fields shared by
 * all instances.
 */
package app.isc.sn.job221.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.isc.sn.job221.Adaptors.AnnonceAdaptor;
import app.isc.sn.job221.Commons.Config;
import app.isc.sn.job221.Commons.MultipartUtility;
import app.isc.sn.job221.Commons.MyThreadUncaughtExceptionHandler;
import app.isc.sn.job221.Commons.Utilities;
import app.isc.sn.job221.R;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offers list opened by the splash screen; a tap on an offer opens its detail.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MAIN";
    /**
     * Reset to null before every request and filled by doInBackground; it stays null when the
     * request throws, which the task then reports as a failure.
     */
    public static List<String> response = null;
    public static JSONObject jsonRootObject;
    public static String charset = "UTF-8";
    /**
     * Status from the last parsed answer: 1 means success, and any other value shows
     * message_retour instead of the list.
     */
    public static int code_retour = 0;
    public static String message_retour = "";

    private RecyclerView recyclerView;
    /**
     * Parallel arrays indexed by adapter position: index i of each holds one field of the i-th
     * entry in the data array. They stay null until an answer with code 1 is parsed.
     */
    String[] title, resume, content, date_publish, image_annonce, ref_annonce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the process-wide default handler, so it applies to every thread without
        // its own handler, not just to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new MyThreadUncaughtExceptionHandler());
        setContentView(R.layout.activity_main);

        recyclerView = findViewById(R.id.annonceRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Un appui simple sur une offre ouvre son détail
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true only for a completed single tap makes
                // gestureDetector.onTouchEvent report true on that tap's up event, which tells a
                // tap apart from the down and move events of a scroll.
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // A touch outside every row gives null and falls through to normal scrolling.
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && gestureDetector.onTouchEvent(e)) {
                    openDetail(rv.getChildAdapterPosition(child));
                    // Returning true claims the event, so the RecyclerView does not also handle
                    // it.
                    return true;
                }
                return false;
            }

            // Nothing to do here: the tap was already handled in onInterceptTouchEvent when its up
            // event arrived.
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        // When offline, no request is made and the list stays without an adapter.
        if (Utilities.isOnline(this)) {
            getAnnonces();
        } else {
            Utilities.showErrorMessage(this, getString(R.string.no_internet_connexion_message));
        }
    }

    private void openDetail(int position) {
        // A row without an adapter position can't index the arrays, so the tap is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Intent intent = new Intent(MainActivity.this, DetailActivity.class);
        // One index picks all five values, so they describe the same offer.
        intent.putExtra("title_annonce", title[position]);
        intent.putExtra("date_publish_annonce", date_publish[position]);
        intent.putExtra("post_content", content[position]);
        intent.putExtra("url_image", image_annonce[position]);
        intent.putExtra("ref_annonce", ref_annonce[position]);
        startActivity(intent);
    }

    public void getAnnonces() {

        class GetAnnonces extends AsyncTask<String, Void, String> {

            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Pas de réponse précédente réutilisée
                response = null;
                // The last argument makes the dialog non-cancelable, so the user can't close it;
                // only onPostExecute dismisses it.
                dialog = ProgressDialog.show(MainActivity.this, "", "Chargement des offres ...", false, false);
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // No fields or files are added, so finish() sends just the closing boundary
                    // and returns the body as a list of lines.
                    MultipartUtility multipart = new MultipartUtility(params[0], charset);
                    response = multipart.finish();
                    Log.d(TAG, "retour_server_annonces: " + response.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The string only signals success or failure; onPostExecute parses the static
                // list, not this text.
                return response == null ? null : response.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                dialog.dismiss();

                // A null result means the request failed or returned no body.
                if (result == null) {
                    Utilities.showErrorMessage(MainActivity.this, "Erreur  - Veuillez réessayer plus tard!");
                    return;
                }
                try {
                    // Only the first line of the body is parsed, so the JSON answer has to fit on
                    // one line.
                    jsonRootObject = new JSONObject(response.get(0));
                    code_retour = jsonRootObject.getInt("code");
                    // optString gives "" for a missing key and the text "null" for a JSON null,
                    // and both cases are handled below.
                    message_retour = jsonRootObject.optString("message");

                    if (code_retour != 1) {
                        // A missing, blank or JSON-null message is replaced by the generic retry
                        // text.
                        if (Utilities.isEmptyField(message_retour) || message_retour.equals("null")) {
                            message_retour = "Erreur  - Veuillez réessayer plus tard!";
                        }
                        Utilities.showErrorMessage(MainActivity.this, message_retour);
                        return;
                    }

                    // getJSONArray and getString throw when a key is missing, so one malformed
                    // entry sends control to the catch, and the generic error shows instead of a
                    // list.
                    JSONArray data = jsonRootObject.getJSONArray("data");
                    int count = data.length();
                    title = new String[count];
                    resume = new String[count];
                    content = new String[count];
                    date_publish = new String[count];
                    image_annonce = new String[count];
                    ref_annonce = new String[count];
                    for (int i = 0; i < count; i++) {
                        JSONObject annonce = data.getJSONObject(i);
                        title[i] = annonce.getString("title");
                        resume[i] = annonce.getString("resume");
                        content[i] = annonce.getString("content");
                        date_publish[i] = annonce.getString("date_publish");
                        // Un null JSON donne le texte "null", qui affiche l'image par défaut
                        image_annonce[i] = annonce.getString("image_annonce");
                        ref_annonce[i] = annonce.getString("ref_annonce");
                    }
                    // All six arrays have length count, so every adapter position has an entry in
                    // each array.
                    recyclerView.setAdapter(new AnnonceAdaptor(MainActivity.this, title, resume, date_publish, content, image_annonce, ref_annonce));

                } catch (JSONException e) {
                    e.printStackTrace();
                    Utilities.showErrorMessage(MainActivity.this, "Erreur  - Veuillez réessayer plus tard!");
                }
            }
        }

        GetAnnonces getAnnonces = new GetAnnonces();
        // The path is appended directly to REC_URL, so the configured root has to end with a
        // slash.
        getAnnonces.execute(Config.REC_URL + "webservices/getAnnonces");
    }
}
