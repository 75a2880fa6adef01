/*
 * Holds a station's profile: logo flag, photo URL and four social links. It is Serializable so it
 * can travel as an Intent extra. GetProfile fetches a JSON array from the service on a background
 * thread and fills a fresh Cliente from its first element. It also stores the stream ip and puerto
 * in Constants, then hands the new object to the callback on the main thread.
 */
package wseemann.media.radio7.Models;

import android.os.AsyncTask;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.radio7.interfaces.GetProfile;
import wseemann.media.radio7.libs.Constants;
import wseemann.media.radio7.libs.JSONParser;

public class Cliente implements Serializable {

    public String logo_eo,url_foto,facebook_link,instagram_link,twitter_link,youtube_link;

    public void GetProfile(final GetProfile callback){
        new AsyncTask<Void, Void, Void>() {
            JSONObject jsonObject;
            // A new instance, not this one, is filled and returned, so the object GetProfile was
            // called on stays empty.
            Cliente cliente = new Cliente();

            @Override
            protected Void doInBackground(Void... arg0) {
                JSONParser jParser = new JSONParser();
                String json = jParser.getJSONFromUrl("http://radio-service.example/index.php?apartado=app&action=getsocial&email="+ Constants.email);
                try {
                    // Tabs are stripped from the body before it is parsed as a JSON array.
                    json = json.replace("\t", "");
                    JSONArray jArray = new JSONArray(json);
                    jsonObject = jArray.getJSONObject(0);
                    cliente.url_foto = jsonObject.getString("foto");
                    cliente.logo_eo = jsonObject.getString("logo_eo");
                    // These writes to Constants happen before the callback, so anything started
                    // from SetProfile already sees ip and puerto.
                    Constants.ip = jsonObject.getString("ip");
                    Constants.puerto = jsonObject.getString("puerto");
                    JSONArray social = jsonObject.getJSONArray("social");
                    // Types are matched by exact spelling, so unknown types are ignored and a
                    // repeated type keeps the last url.
                    for (int i = 0; i < social.length(); i++) {
                        String type = social.getJSONObject(i).getString("type");
                        if(type.equals("Facebook")) cliente.facebook_link = social.getJSONObject(i).getString("url");
                        if(type.equals("YouTube")) cliente.youtube_link = social.getJSONObject(i).getString("url");
                        if(type.equals("Instagram")) cliente.instagram_link = social.getJSONObject(i).getString("url");
                        if(type.equals("Twitter")) cliente.twitter_link = social.getJSONObject(i).getString("url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) { }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // AsyncTask runs onPostExecute on the main thread, so the callback may touch views
                // and start bindings.
                callback.SetProfile(cliente);
            }
        }.execute();
    }
}
