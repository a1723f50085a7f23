/*
 * Shows a splash layout chosen by screen size, hides the action bar and starts a thread that waits
 * 3 seconds before opening the main screen. onPause interrupts that thread and finishes the
 * activity. Leaving early, during the wait, stops the main screen from opening. Starting the main
 * screen also pauses this activity and so closes it.
 */
package app.isc.sn.job221.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.isc.sn.job221.Commons.Utilities;
import app.isc.sn.job221.R;

/**
 * Splah activity class
 */
public class SplahActivity extends AppCompatActivity {

    private static final String TAG = "SPLAH";
    private Thread timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Small and normal screens use the compact splash layout; large, xlarge and any other
        // value use the full one.
        switch (Utilities.getSizeName(getApplicationContext())){
            case ("small") :
                setContentView(R.layout.splash);
                break;
            case ("normal") :
                setContentView(R.layout.splash);
                break;
            case ("large") :
                setContentView(R.layout.activity_splah);
                break;
            case ("xlarge") :
                setContentView(R.layout.activity_splah);
                break;
            default:
                setContentView(R.layout.activity_splah);
                break;
        }

      // hide actionbar

        getSupportActionBar().hide();
        timer = new Thread() {
            @Override
            public void run() {
                try {
                    // The 3000 ms wait runs off the UI thread; an interrupt during it returns
                    // without opening the main screen.
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                Intent intent = new Intent(SplahActivity.this, MainActivity.class);
                startActivity(intent);

            }
        };
        timer.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Interrupting a thread that is still sleeping cancels the launch; once the main screen
        // has started, the interrupt has no effect.
        timer.interrupt();
        finish();
    }

}
