/*
 * Holds the client profile: photo, logo flag and social links. It is passed between activities as
 * a Serializable extra. GetProfile runs the request on an AsyncTask worker and fills a fresh
 * Cliente instead of this instance. It also writes the stream ip and port into Constants. The
 * filled object reaches the caller through SetProfile in onPostExecute.
 */
package wseemann.media.radio.Models;

import android.os.AsyncTask;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.radio.interfaces.GetProfile;
import wseemann.media.radio.libs.Constants;
import wseemann.media.radio.libs.JSONParser;

public class Cliente implements Serializable{

    public String url_foto;
    public String logo_eo;

    public String facebook_link;
    public String instagram_link;
    public String twitter_link;
    public String youtube_link;

    public void GetProfile(final GetProfile callback) {

        new AsyncTask<Void, Void, Void>() {

            // This separate instance is the one filled and handed to the callback; the object
            // GetProfile was called on stays unchanged.
            Cliente cliente = new Cliente();

            @Override
            protected Void doInBackground(Void... params) {


                JSONParser jParser = new JSONParser();

                String json = jParser.getJSONFromUrl("http://radio-service.example/index.php?apartado=app&action=getsocial&email="+Constants.email);

                try {

                    json=json.replace("\t","");

                    JSONArray resp = new JSONArray(json);
                    // Only the first element of the response array is read.
                    JSONObject jsonObject = resp.getJSONObject(0);

                    cliente.url_foto = jsonObject.getString("foto");
                    cliente.logo_eo = jsonObject.getString("logo_eo");
                    // These writes update shared Constants as a side effect, visible to any code
                    // that reads them afterwards.
                    Constants.ip = jsonObject.getString("ip");
                    Constants.puerto = jsonObject.getString("puerto");

                    JSONArray social = jsonObject.getJSONArray("social");

                    // Each entry's type picks the field to fill. Unknown types are skipped, and
                    // when a type repeats, the last url wins.
                    for (int i=0;i<social.length();i++) {

                        String type = social.getJSONObject(i).getString("type");

                        if(type.equals("Facebook"))cliente.facebook_link = social.getJSONObject(i).getString("url");
                        if(type.equals("YouTube"))cliente.youtube_link = social.getJSONObject(i).getString("url");
                        if(type.equals("Instagram"))cliente.instagram_link = social.getJSONObject(i).getString("url");
                        if(type.equals("Twitter"))cliente.twitter_link = social.getJSONObject(i).getString("url");

                    }


                } catch (JSONException e) {
                    // After any failure the callback still runs, with whichever fields were set
                    // before the error, possibly none.
                    e.printStackTrace();
                }catch (Exception ex){
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                callback.SetProfile(cliente);
            }
        }.execute();
    }
}
