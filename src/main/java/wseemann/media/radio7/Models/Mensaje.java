/*
 * Fetches up to three rotating messages for the station's email on a background thread. On the
 * main thread it hands the non-empty ones, in order, to the listener, which replaces its message
 * list with them.
 */
package wseemann.media.radio7.Models;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.radio7.interfaces.GetMensajes;
import wseemann.media.radio7.libs.Constants;
import wseemann.media.radio7.libs.JSONParser;

public class Mensaje {

    public static void Getmensajes(final GetMensajes listener){
        new AsyncTask<Void, Void, Void>() {
            ArrayList<String> mensaje = new ArrayList<>();
            JSONObject jsonObject;
            // Defaulting to "" means a failed fetch leaves every field empty, and the listener
            // gets an empty list instead of null entries.
            String mensaje1 = "", mensaje2 = "", mensaje3 = "";

            @Override
            protected Void doInBackground(Void... arg0) {
                JSONParser jParser = new JSONParser();
                try{
                    String json = jParser.getJSONFromUrl("http://radio-service.example/index.php?apartado=app&action=getmensaje&email="+Constants.email);
                    JSONArray jArray = new JSONArray(json);
                    jsonObject = jArray.getJSONObject(0);
                    mensaje1 = jsonObject.getString("mensaje1");
                    mensaje2 = jsonObject.getString("mensaje2");
                    mensaje3 = jsonObject.getString("mensaje3");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Empty messages are dropped, so the list holds zero to three entries, and the
                // listener is called even when it is empty.
                if(!mensaje1.isEmpty()) mensaje.add(mensaje1);
                if(!mensaje2.isEmpty()) mensaje.add(mensaje2);
                if(!mensaje3.isEmpty()) mensaje.add(mensaje3);
                listener.SetMensajes(mensaje);
            }
        }.execute();
    }
}
