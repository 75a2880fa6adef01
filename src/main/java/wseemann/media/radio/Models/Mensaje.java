/*
 * Fetches up to three ticker texts from the remote service on an AsyncTask worker. It hands the
 * non-empty ones, in order, to a GetMensajes listener. A parse failure still delivers a list, just
 * an empty one.
 */
package wseemann.media.radio.Models;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.radio.interfaces.GetMensajes;
import wseemann.media.radio.libs.Constants;
import wseemann.media.radio.libs.JSONParser;

public class Mensaje {


    public static void Getmensajes(final GetMensajes listener) {

        new AsyncTask<Void, Void, Void>() {

            ArrayList<String> mensaje = new ArrayList<String>();

            // Starting as empty strings lets onPostExecute test them even when parsing failed
            // before any was assigned.
            String mensaje1="";
            String mensaje2="";
            String mensaje3="";


            @Override
            protected Void doInBackground(Void... params) {

                JSONParser jParser = new JSONParser();

                try {

                    String json = jParser.getJSONFromUrl("http://radio-service.example/index.php?apartado=app&action=getmensaje&email="+Constants.email);

                    JSONArray resp = new JSONArray(json);
                    JSONObject jsonObject = resp.getJSONObject(0);

                    mensaje1= jsonObject.getString("mensaje1");
                    mensaje2= jsonObject.getString("mensaje2");
                    mensaje3= jsonObject.getString("mensaje3");


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Empty texts are dropped and order is kept: "A", "" and "C" give the list [A, C].
                if(!mensaje1.isEmpty())mensaje.add(mensaje1);
                if(!mensaje2.isEmpty())mensaje.add(mensaje2);
                if(!mensaje3.isEmpty())mensaje.add(mensaje3);


                // Every fetch delivers a new list, so the listener can replace its old one
                // outright.
                listener.SetMensajes(mensaje);
            }
        }.execute();
    }
}
