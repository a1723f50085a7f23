/*
 * Checks browsing the offer list in MainActivity, opening an offer, reading its detail screen
 * while signed in, and the error shown offline. The server is started before each test, and a
 * server already running is reused.
 */
package app.isc.sn.job221.Activities;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.isc.sn.job221.AppTestSupport;
import app.isc.sn.job221.R;

import static app.isc.sn.job221.AppTestSupport.text;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void browseOffersAndOpenOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.annonceRecyclerView);
        // The wait ends once the asynchronous load has bound three rows.
        AppTestSupport.waitUntil(() -> list.getChildCount() == 3);
        View second = list.getChildAt(1);
        assertEquals("Comptable confirmé", text(second, R.id.textViewTitle));
        assertEquals("10/03/2025", text(second, R.id.textViewDatePublish));

        // Opening goes through a touch gesture on the list, and the started intent carries the
        // row's reference, image and date as extras.
        tap(list, second);
        Intent detail = AppTestSupport.startedActivity(DetailActivity.class);
        assertEquals("OFF-2025-015", detail.getStringExtra("ref_annonce"));
        assertEquals("null", detail.getStringExtra("url_image"));
        assertEquals("10/03/2025", detail.getStringExtra("date_publish_annonce"));
    }

    @Test
    public void readAnOfferSignedIn() throws Exception {
        AppTestSupport.signUp("lecteur@job221.sn", "secret1");
        Intent intent = new Intent().putExtra("title_annonce", "Développeur Android &amp; Java")
                .putExtra("date_publish_annonce", "12/03/2025").putExtra("post_content", "<p>Missions</p>")
                .putExtra("url_image", "null").putExtra("ref_annonce", "OFF-2025-014");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();

        // The title view shows the entity decoded, while the collapsing toolbar keeps the raw
        // extra. The HTML content reaches the WebView unchanged.
        assertEquals("Développeur Android & Java", text(detail, R.id.textviewTitleDetail));
        assertEquals("12/03/2025", text(detail, R.id.textViewDatePublishDetail));
        assertEquals("<p>Missions</p>", shadowOf((WebView) detail.findViewById(R.id.webViewContent)).getLastLoadDataWithBaseURL().data);
        assertEquals("Développeur Android &amp; Java", ((CollapsingToolbarLayout) detail.findViewById(R.id.collapsing_toolbar)).getTitle());
        // email and nom are set only when the user check answers, hence the wait before reading
        // nom.
        AppTestSupport.waitUntil(() -> "lecteur@job221.sn".equals(detail.email));
        assertEquals("Diop", detail.nom);
    }

    @Test
    public void offlineListShowsTheConnectionError() throws Exception {
        AppTestSupport.goOffline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.no_internet_connexion_message), AppTestSupport.dialogMessage());
    }

    /**
     * Sends a down event and, 50 ms later, an up event through the list's own dispatchTouchEvent,
     * so touch handling on the RecyclerView sees a tap. The point is 5 px inside the row's
     * top-left corner, in the list's coordinates, because getLeft and getTop are relative to it.
     */
    private static void tap(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
