package wseemann.media.radio7.libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Esta clase es una abstraccion de la base de datos interna SQLite de Android.
 * Posee los comandos basicos para interactuar con ella va a permitir:
 *  -Crear las tablas si no existen
 *  -Borrar las tablas
 *  -Insertar de manera masiva
 *  -Insertar columnas sueltas valores sueltos.
 */
public class Database extends SQLiteOpenHelper {
    /**
     * Shared connection set by Database(Context). The static helpers do nothing while it is null.
     */
    public static SQLiteDatabase db = null;

    private static String db_name = "DB"; // Nombre de nuestra base de datos
    private static int db_version = 1;  // Version de nuestra base de datos

    static String[] tablas = new String[]{"audios"};


    /**Listas los String con las instrucciones SQL para crear las tablas en la base de datos**/
    String sqlCreateAudiosTable = "CREATE TABLE IF NOT EXISTS audios (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "fecha TEXT" +
            ")";
    /** Constructor de la clase Database heredado de SQLiteOpenHelper
     *  Abre la base de datos con el nombre db_name y crea las tablas si no existen
     * @param context
     */
    public Database(Context context){
        super (context, db_name, null, db_version);
        db = this.getWritableDatabase();    // Abro la conexion
        // Tables are created on every open with IF NOT EXISTS rather than in onCreate, so
        // reopening keeps existing rows.
        CreateTables(db);                   // Creo todas las tablas
    }

    /**
     * Constructor de la clase Database heredado de SQLiteOpenHelper
     * La clase es abstracta por lo tanto los metodos deben ser implementados por clases derivadas
     * @param context que menejo
     * @param name nombre del archivo de base de datos
     */
    public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // This constructor leaves db untouched and creates no tables.
        super(context, name, factory, version);
    }

    /**Cuando se crea la base de datos se llama a este metodo, es un metodo heredado de la clase padre SQLiteOpenHelper,
     * se debe implementar para terminar de escribir el comportamiento con el cual queremos que trabaje la base de datos en nuestra app. */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {   }

    /**
     * Does nothing, so changing db_version leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {  }


    /**Crea las tablas definidas en SQL si no existen. */

    private void CreateTables(SQLiteDatabase db){
        db.execSQL(sqlCreateAudiosTable);
    }

    /**
     * DROP TABLE without IF EXISTS throws if a listed table is missing, and the loop then stops.
     */
    public static void DropTables(SQLiteDatabase db){
        for(String tabla  : tablas){
            db.execSQL("DROP TABLE " + tabla);
        }
    }

    /**
     * Metodo Publico Insert:  para insertar varios registros en base de datos, en un array de valores
     * @param table, donde insertar el arrayList
     * @param valoresAInsertar, ArrayList con los valores que vamos a insertar en la db
     * @param keys, array con la coincidencia de key - VALUES
     */
    public static void insertMasivo(String table,ArrayList<TreeMap<String,String>> valoresAInsertar, ArrayList<String> keys){
        ContentValues valores;
        for(TreeMap<String,String> valor : valoresAInsertar){
            valores = new ContentValues(); // Creo un objeto de ContentValues para insertar valores en la tabla
            // Each map gives values only for the columns in keys, and a key missing from the map
            // is stored as null.
            for(int i = 0; i<keys.size(); i++)
                valores.put(keys.get(i),valor.get(keys.get(i)));
            // A constraint failure is logged and only that row is skipped; the other rows are
            // still inserted.
            if(db != null)
                try{ db.insertOrThrow(table, null, valores);}
                catch (SQLiteConstraintException e){
                    Log.v("SQLiteConstraintExc", e.getMessage());
                }
        }
    }

    /**
     * Metodo para realizar un insert de un registro a la DB
     * @param table tabla donde insertar
     * @param columnas valores a insertar
     * @return  id del registro insertado
     */
    public static long insert(String table,ContentValues columnas){
        // Stays -1 when db is null or a constraint fails, the same value SQLite uses for a failed
        // insert.
        long id = -1;
        if(db != null)
            try {
                id = db.insertOrThrow(table, null, columnas);
            }catch (SQLiteConstraintException e){
                Log.v("SQLiteConstraintExc", e.getMessage());
            }
        return id;
    }


    /**
     * Metodo para realizar un Update en un registro de la DB
     */
    public static long update(String table,ContentValues columnas, String where)
    {   long id = -1;
        // Returns the number of rows changed, or -1 when db is null or a constraint fails. where
        // is raw SQL with no bound arguments.
        if(db != null)
            try {
                id = db.update(table,columnas,where,null);
            }catch(SQLiteConstraintException e){
                Log.v("SQLiteConstraintExc",e.getMessage());
            }
        return id;
    }
}
