/*
 * Shows the about screen: it picks one of two layouts from the size bucket that
 * Utilities.getSizeName reports, shows the installed version name, and makes the terms link open a
 * web page. The size test runs twice, once for the layout and once to pick which terms view gets
 * the click listener, so the two tests must stay the same. The action bar's up arrow acts as the
 * back key.
 */
package app.isc.sn.job221.Activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.isc.sn.job221.Commons.Utilities;
import app.isc.sn.job221.R;

public class AboutActivity extends AppCompatActivity {

    private static final String TAG = "ABOUT";
    TextView versionName, cgu_small, cgu_big;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only "small" and "normal" get the compact layout; every other size name falls to the
        // else branch.
        if (Utilities.getSizeName(getApplicationContext()).equals("small") || Utilities.getSizeName(getApplicationContext()).equals("normal")) {
            setContentView(R.layout.about);
        } else {
            setContentView(R.layout.activity_about);
        }

        versionName = findViewById(R.id.textVersionApp);
        cgu_small = findViewById(R.id.cgu_small);
        cgu_big = findViewById(R.id.cgu_big);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.about_job));

        try {
            // Flag 0 asks for no extra package data, since only versionName is read; a version
            // name of 1.2 shows as "Version 1.2".
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String vInfo = pinfo.versionName;
            versionName.setText("Version " + vInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version view keeps the text its layout gives it.
            e.printStackTrace();
        }

        // The listener goes on the terms view of the layout chosen above.
        if (Utilities.getSizeName(getApplicationContext()).equals("small") || Utilities.getSizeName(getApplicationContext()).equals("normal")) {

            cgu_small.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri adress = Uri.parse("http://portal.example/cgu");
                    // ACTION_VIEW with an http Uri lets the system choose an app that can show the
                    // page.
                    Intent browser = new Intent(Intent.ACTION_VIEW, adress);
                    startActivity(browser);
                }
            });
        } else {
            cgu_big.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri adress = Uri.parse("http://portal.example/cgu");
                    Intent browser = new Intent(Intent.ACTION_VIEW, adress);
                    startActivity(browser);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives with the home id and is handled like the back
        // key; the item still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
