/*
 * Reads a URL's response body line by line as UTF-8 and returns it with each line ending in a
 * newline, so a body of [] comes back as "[]\n". Any exception, including the one getInputStream
 * throws for an error status, empties the builder, so text read before a failure is never
 * returned.
 */
package wseemann.media.radio.libs;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the body of an HTTP GET. A failed request gives an empty text, which fails to parse as
 * JSON, so the callers' JSONException handling covers it.
 */
public class JSONParser {

    public String getJSONFromUrl(String url) {

        StringBuilder json = new StringBuilder();
        HttpURLConnection conn = null;

        try {

            conn = (HttpURLConnection) new URL(url).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line).append("\n");
            }
            reader.close();

        } catch (Exception e) {
            Log.e("JSONParser", "Error fetching " + url + ": " + e);
            json.setLength(0);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return json.toString();
    }
}
