/*
 * Maps rows of the "audios" table, each an id plus a fecha date string, through the shared
 * Database helper. Crear inserts one row for the current fecha, GetToday reads back the rows whose
 * fecha equals today's date string, and Borrar drops the whole table.
 */
package wseemann.media.radio7.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import wseemann.media.radio7.libs.Database;

public class Audios {
    public int id;
    public String fecha;
    public static String table = "audios";

    public Audios(){}
    public Audios(int id, String fecha){
        this.id = id;
        this.fecha = fecha;
    }

    /**
     * Removes the table itself, not one row, and returns true in every case, even when no database
     * is open.
     */
    public boolean Borrar() {
        if (Database.db != null) {
            Database.db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        return true;
    }

    public long Crear(){
        ContentValues columnas = new ContentValues();
        columnas.put("fecha", fecha);
        // Only fecha is written, and the id field is not stored. The result is whatever
        // Database.insert returns.
        return Database.insert(table, columnas);
    }

    public List<Audios> GetToday(){
        Cursor c = null;
        List<Audios> result = new ArrayList<>();
        Time today=new Time(Time.getCurrentTimezone());
        today.setToNow();
        // Builds day-month-year with no zero padding, and Time.month counts from 0. Rows match
        // only when fecha was stored in exactly this form.
        String fecha = today.monthDay+"-"+today.month+"-"+today.year;
        try {
            String sql = "SELECT * FROM " + table + " WHERE fecha='" + fecha + "'";
            c = Database.db.rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                while (c.isAfterLast() == false) {
                    Audios f = new Audios(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("fecha")));
                    result.add(f);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {

            Log.i("error GetAll Audios", e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
}
