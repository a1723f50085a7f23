package app.isc.sn.job221.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import app.isc.sn.job221.R;

/**
 * Splah activity class
 */
public class SplahActivity extends AppCompatActivity {

    private static final String TAG = "SPLAH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switch (getSizeName(getApplicationContext())){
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
        Thread timer = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    Intent intent = new Intent(SplahActivity.this, MainActivity.class);
                    startActivity(intent);
                }

            }
        };
        timer.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }


    private static String getSizeName(Context context) {

        String size = "";

        int screen = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screen) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                Log.d(TAG, "getSizeName: SMALL");
                size = "small";
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                Log.d(TAG, "getSizeName: NORMAL");
                size = "normal";
                break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                Log.d(TAG, "getSizeName: LARGE");
                size = "large";
                break;

            case 4: // Configuration.SCREENLAYOUT_SIZE_XLARGE
                Log.d(TAG, "getSizeName: XLARGE");
                size = "xlarge";
                break;
            default:
                Log.d(TAG, "getSizeName: UNDEFINED");
                size = "undefined";
        }

        return size;

    }

}
