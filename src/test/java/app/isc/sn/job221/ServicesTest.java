/*
 * Checks three pieces of the app in Robolectric: the local profile database and its sync flag, the
 * two Retrofit interfaces that send applications to the recruitment server, and the crash handler
 * that MainActivity installs. The database test inserts two profiles, marks one as synced, then
 * reads both the unsynced rows and the full table back. The Retrofit test needs an account first,
 * waits for both asynchronous answers, then asks the server through MultipartUtility for the
 * applications it recorded. The crash test swaps the process-wide default handler and puts the old
 * one back at the end.
 */
package app.isc.sn.job221;

import android.database.Cursor;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.isc.sn.job221.Activities.MainActivity;
import app.isc.sn.job221.Commons.Config;
import app.isc.sn.job221.Commons.MultipartUtility;
import app.isc.sn.job221.Commons.MyThreadUncaughtExceptionHandler;
import app.isc.sn.job221.Services.CandidatureSpontanee;
import app.isc.sn.job221.Services.DatabaseHelper;
import app.isc.sn.job221.Services.ReponseOffre;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void databaseKeepsProfilesAndTheirSyncStatus() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The last argument is the sync status, so both rows start at 0; the second row still
        // reads 0 at the end of the test.
        db.addData("Informatique", "Finance", "Master", "2 à 5 ans", "CDI", "Diop", "Awa", "awa@job221.sn",
                "771234567", "Dakar", "Sénégal", "1990-05-14", "Madame", 0);
        db.addData("Santé", "Santé", "Bac", "Débutant", "CDD", "Fall", "Moussa", "moussa@job221.sn",
                "781234567", "Thiès", "Sénégal", "1995-01-02", "Monsieur", 0);
        // The assertions expect the first insert to have id 1, so this marks the Diop row as
        // synced and leaves only the Fall row unsynced.
        db.updateDataStatus(1, 1);

        // Only rows whose status is still 0 should come back here, so the count must be exactly 1.
        Cursor unsynced = db.getUnsyncedData();
        assertTrue(unsynced.moveToFirst());
        assertEquals(1, unsynced.getCount());
        // Columns are looked up by name, so the test does not depend on the column order of the
        // table.
        assertEquals("Fall", unsynced.getString(unsynced.getColumnIndex("nom")));
        unsynced.close();

        Cursor all = db.getUserProfileData();
        assertEquals(2, all.getCount());
        // Rows are expected in insert order: Diop (status 1) first, then Fall (status 0).
        all.moveToFirst();
        assertEquals("awa@job221.sn", all.getString(all.getColumnIndex("email")));
        assertEquals("Madame", all.getString(all.getColumnIndex("civil")));
        assertEquals(1, all.getInt(all.getColumnIndex("status")));
        all.moveToNext();
        assertEquals(0, all.getInt(all.getColumnIndex("status")));
        all.close();
    }

    @Test
    public void retrofitInterfacesPostApplicationsToTheServer() throws Exception {
        // The server ties each application to an account by email, so the account must exist
        // before anything is sent, or neither answer would carry code 1.
        AppTestSupport.signUp("retrofit@job221.sn", "secret1");
        URL root = new URL(Config.REC_URL);
        // Only the host and port of REC_URL are kept, because the Retrofit interfaces supply their
        // own paths.
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint("http://" + root.getHost() + ":" + root.getPort()).build();
        // Slot 0 receives the reply to the offer application and slot 1 the reply to the
        // spontaneous one; each stays null until its callback runs.
        String[] answers = new String[2];
        adapter.create(ReponseOffre.class).apply("OFF-2025-016", "Madame", "Diop", "Awa", "771234567", "retrofit@job221.sn",
                "Informatique", "2 à 5 ans", "CDI", "Master", keep(answers, 0));
        adapter.create(CandidatureSpontanee.class).apply("Madame", "Diop", "Awa", "771234567", "retrofit@job221.sn",
                "12 rue Carnot", "Informatique", "Finance", "2 à 5 ans", "CDI", "Master", "Dakar", "Sénégal", keep(answers, 1));
        // The Retrofit callbacks run asynchronously, so the test polls. A failure also fills its
        // slot with the error text, which ends the wait and becomes the assertion message.
        AppTestSupport.waitUntil(() -> answers[0] != null && answers[1] != null);
        assertTrue(answers[0], answers[0].contains("\"code\":1"));
        assertTrue(answers[1], answers[1].contains("\"code\":1"));

        // The server should now list both applications for this email: the offer reference and the
        // spontaneous one, whose reference starts with "spontan".
        MultipartUtility multipart = new MultipartUtility(Config.REC_URL + "webservices/getCandidature", "UTF-8");
        multipart.addFormField("user_email", "retrofit@job221.sn");
        List<String> response = multipart.finish();
        assertTrue(response.get(0), response.get(0).contains("OFF-2025-016") && response.get(0).contains("spontan"));
    }

    @Test
    public void uncaughtExceptionsAreLoggedOnceTheAppStarted() throws Exception {
        // The default handler is shared by the whole JVM, so it is restored in the finally block
        // to keep later tests from inheriting the app's handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            AppTestSupport.goOffline();
            Robolectric.buildActivity(MainActivity.class).setup();
            // setup() runs the activity through onCreate, onStart and onResume; by then the app's
            // handler must be installed.
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MyThreadUncaughtExceptionHandler);
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("panne");
            }, "worker-7");
            worker.start();
            // The handler runs on the worker thread before it dies, so after join() the log entry
            // is already in ShadowLog.
            worker.join();
            ShadowLog.LogItem item = ShadowLog.getLogsForTag("MY MESSAGE").get(0);
            assertEquals(Log.ERROR, item.type);
            // The expected text combines the exception's message with the thread's name.
            assertEquals("Received exception 'panne' from thread worker-7", item.msg);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Builds a callback that stores the reply body, or the error text, in answers[index], so the
     * test can see when each request has finished.
     */
    private static Callback<Response> keep(String[] answers, int index) {
        return new Callback<Response>() {
            public void success(Response response, Response ignored) {
                try (InputStream in = response.getBody().in()) {
                    answers[index] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    // A read failure still fills the slot, so the polling loop ends instead of
                    // waiting on a slot that will never be set.
                    answers[index] = e.toString();
                }
            }

            public void failure(RetrofitError error) {
                answers[index] = error.toString();
            }
        };
    }
}
