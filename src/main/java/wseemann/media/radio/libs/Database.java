/*
 * Wraps one SQLite database named DB whose only table, audios, holds an autoincrement id and a
 * text fecha. The one-argument constructor opens the writable database into the static db field
 * and creates the table if it is absent. The static insert, insertMasivo and update helpers
 * therefore write only after such a construction; before it they skip the write, and insert and
 * update return -1. Constraint violations are logged and swallowed.
 */
package wseemann.media.radio.libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.TreeMap;

public class Database extends SQLiteOpenHelper {

    /**
     * Shared by all static helpers, and replaced by each one-argument construction.
     */
    public static SQLiteDatabase db = null;
    private static int db_version = 1;
    private static String db_name = "DB";
    static String[] tablas = {"audios"};
    String sqlCreateAudiosTable = "CREATE TABLE IF NOT EXISTS audios (id INTEGER PRIMARY KEY AUTOINCREMENT,fecha TEXT)";

    public Database(Context context) {
        super(context, db_name, null, db_version);

        db = this.getWritableDatabase();
        CreateTables(db);
    }

    public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The table is created by CreateTables on every construction, so onCreate and onUpgrade have
     * nothing to do.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {

    }

    private void CreateTables(SQLiteDatabase db){
        db.execSQL(sqlCreateAudiosTable);
    }

    /**
     * Drops each table named in tablas. DROP TABLE without IF EXISTS throws if a table is missing.
     */
    public static void DropTables(SQLiteDatabase db){
        for(String table : tablas){
            db.execSQL("DROP TABLE "+table);
        }
    }

    /**
     * Builds one row per map from the listed keys, and a key absent from a map puts null. Rows are
     * inserted one at a time, so a row that breaks a constraint is logged and the rest still go
     * in.
     */
    public static void insertMasivo(String table,ArrayList<TreeMap<String, String>> valoresAInsertar,
                                    ArrayList<String> keys){


        for(TreeMap<String, String> valor : valoresAInsertar){
            ContentValues valores = new ContentValues();
            for(int i = 0;i<keys.size();i++){
                valores.put(keys.get(i),valor.get(keys.get(i)));
            }
            if (db != null) {
                try{
                    db.insertOrThrow(table, null, valores);
                }catch (SQLiteConstraintException  e){
                    Log.v("SQLiteConstraintExc",e.getMessage());
                }
            }
        }

    }

    public static long insert(String table,ContentValues columnas){
        long insertado = -1;
        if (db != null) {
            try{
                insertado = db.insertOrThrow(table, null, columnas);
            }catch (SQLiteConstraintException  e){
                Log.v("SQLiteConstraintExc",e.getMessage());
            }
        }
        return insertado;
    }

    /**
     * Returns the number of rows changed, or -1 if db is unset or a constraint fails.
     */
    public static long update(String table,ContentValues columnas,String where){
        long insertado = -1;
        if (db != null) {
            try{
                insertado = db.update(table, columnas,where, null);
            }catch (SQLiteConstraintException  e){
                Log.v("SQLiteConstraintExc",e.getMessage());
            }
        }
        return insertado;
    }
}
