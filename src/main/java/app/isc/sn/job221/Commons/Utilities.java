/*
 * Static helpers shared by the activities: a screen-size name, a connectivity check, one-button
 * alert dialogs, string storage in the default SharedPreferences, and input checks. The four
 * message methods differ only in title and icon, and all of them build their dialog through
 * showDialog.
 */
package app.isc.sn.job221.Commons;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import app.isc.sn.job221.R;

public class Utilities {

    private static final String TAG = "UTILITIES";

    public static String getSizeName(Context context) {

        String size = "";

        // The mask keeps only the size bits of screenLayout, so other flags packed into the same
        // field can't change which case matches.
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

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                Log.d(TAG, "getSizeName: XLARGE");
                size = "xlarge";
                break;
            // This branch handles SCREENLAYOUT_SIZE_UNDEFINED and any size value beyond the four
            // named ones.
            default:
                Log.d(TAG, "getSizeName: UNDEFINED");
                size = "undefined";
        }

        return size;

    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, and a network that exists but is
        // not connected also counts as offline.
        return netInfo != null && netInfo.isConnected();
    }

    public static void showErrorMessage(Activity activity, String message) {
        // Uses the same info icon as the information dialogs, so only the title tells them apart.
        showDialog(activity, "Erreur", message, R.drawable.ic_info);
    }

    public static void showInfoMessage(Activity activity, String message) {
        showDialog(activity, "Information", message, R.drawable.ic_info);
    }

    public static void showSuccessMessage(Activity activity, String message) {
        showDialog(activity, "Succès", message, R.drawable.ic_confirmation);
    }

    /**
     * Shows the same dialog as showInfoMessage, with the arguments in the other order.
     */
    public static void showMessage(String message, Activity activity) {
        showDialog(activity, "Information", message, R.drawable.ic_info);
    }

    // Boite de dialogue avec un seul bouton OK qui la ferme
    private static void showDialog(Activity activity, String title, String message, int icon) {
        // show() attaches a window to the activity, so callers run this on the UI thread, as
        // onPostExecute and click listeners do.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setIcon(icon);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.show();
    }

    public static void SavePreferences(String key, String value, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply() writes to disk in the background, but the new value is visible to
        // LoadPreferences at once.
        editor.apply();
    }

    public static String LoadPreferences(String key, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset key gives "", so a caller can't tell an unset key from an empty value saved
        // earlier.
        return sharedPreferences.getString(key, "");
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isEmptyField(String value) {
        // Null counts as empty, and so does a string of only whitespace.
        return value == null || value.trim().isEmpty();
    }
}
