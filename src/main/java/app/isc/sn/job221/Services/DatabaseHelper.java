/*
 * Stores the user's profile locally in a SQLite table and tracks with a status column whether each
 * row has been synced. addData inserts rows, updateDataStatus changes one row's status by id, and
 * the two query methods return cursors over all rows or only those with status 0.
 */
package app.isc.sn.job221.Services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.android.volley.VolleyLog;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops the table and all
     * stored profiles.
     */
    private static final int DB_VERSION = 1;
    public DatabaseHelper(Context context) {
        super(context, "profileDb", null, DB_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns match those written by addData and updateDataStatus
        String sql = "CREATE TABLE user_profile(id INTEGER PRIMARY KEY AUTOINCREMENT, nom VARCHAR, "
                + "dom_comp VARCHAR, dom_rech VARCHAR, niv_etu VARCHAR, niv_exp VARCHAR, contrat VARCHAR, "
                + "civil VARCHAR, prenom VARCHAR, phone VARCHAR, ville VARCHAR, pays VARCHAR, email VARCHAR, "
                + "date_naissance VARCHAR, status INTEGER);";
        db.execSQL(sql);
        Log.d(VolleyLog.TAG, "table cree dans la base de donnee");
    }

    public boolean addData(String dom_comp, String dom_rech, String niv_etu,
                           String niv_exp, String type_cont, String nom,
                           String prenom, String email, String phone, String ville,
                           String pays, String date_naiss, String civilite, int status){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("dom_comp", dom_comp);
        contentValues.put("dom_rech", dom_rech);
        contentValues.put("niv_etu", niv_etu);
        contentValues.put("niv_exp", niv_exp);
        contentValues.put("contrat", type_cont);
        contentValues.put("civil", civilite);
        contentValues.put("nom", nom);
        contentValues.put("prenom", prenom);
        contentValues.put("phone", phone);
        contentValues.put("ville", ville);
        contentValues.put("pays", pays);
        contentValues.put("email", email);
        contentValues.put("date_naissance", date_naiss);
        contentValues.put("status", status);

        // The row id is assigned by AUTOINCREMENT; the insert result is ignored, so the method
        // returns true even when the insert fails.
        db.insert("user_profile", null, contentValues);
        db.close();
        return true;
    }

    public boolean updateDataStatus(int id, int status){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        // The id is concatenated straight into the WHERE clause, and true is returned even when no
        // row matches.
        db.update("user_profile", contentValues, "id="+id, null);
        Log.d(VolleyLog.TAG, "mise a jour de la table");
        db.close();
        return true;
    }

    /**
     * Rows come back in insertion order; the caller owns the cursor and must close it.
     */
    public Cursor getUserProfileData() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM user_profile ORDER BY id;";
        return db.rawQuery(sql, null);
    }

    /**
     * Status 0 marks a row not yet synced; rows inserted with status 0 appear here until
     * updateDataStatus gives them another value.
     */
    public Cursor getUnsyncedData() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM user_profile WHERE status = " + 0 + ";";
        return db.rawQuery(sql, null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Recreates the schema by discarding the existing table, so every stored row is lost on
        // any version change.
        String sql = "DROP TABLE IF EXISTS user_profile";
        db.execSQL(sql);
        onCreate(db);
    }
}
