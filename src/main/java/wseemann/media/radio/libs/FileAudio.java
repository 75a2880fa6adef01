/*
 * Sends the audio file at a given path to a fixed URL as a multipart/form-data POST with two
 * parts, the e-mail as text and then the file's bytes, and stores the HTTP status the server
 * gives. The public constructor reads Constants, and the protected one lets a subclass pass its
 * own URL and e-mail. doFileUpload blocks for the whole transfer and the reply, and
 * getServerResponseCode reads the status afterwards.
 */
package wseemann.media.radio.libs;

import android.content.Context;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a recorded clip as a multipart POST to the station's server, naming the station by its
 * e-mail. The last upload's HTTP status is kept for every instance.
 */
public class FileAudio {

    /**
     * 0 until an upload gets an answer, and set to 0 again by any failed attempt; the radio7
     * subclass shares this same field.
     */
    private static int serverResponseCode = 0;

    private String server_url;
    private String email;

    public FileAudio(Context context) {
        this(context, Constants.server_url, Constants.email);
    }

    /**
     * For a package with its own Constants.
     */
    protected FileAudio(Context context, String server_url, String email) {
        this.server_url = server_url;
        this.email = email;
    }

    public void doFileUpload(String path) {

        // The millisecond time makes the boundary unlikely to occur inside the clip; the same
        // string opens each part and, followed by --, closes the body.
        String boundary = "*****" + System.currentTimeMillis() + "*****";
        File file = new File(path);
        HttpURLConnection conn = null;

        try {

            conn = (HttpURLConnection) new URL(server_url).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"email\"\r\n\r\n" + email + "\r\n");
            dos.writeBytes("--" + boundary + "\r\n");
            // Only the last path segment is sent as filename, so /x/audiorecord.mp3 goes as
            // audiorecord.mp3.
            dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\"; filename=\"" + file.getName() + "\"\r\n\r\n");

            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int leidos;
            // Copies in 8 KB chunks, so a 20000-byte file goes as 8192, 8192 and 3616 bytes.
            while ((leidos = in.read(buffer)) != -1) {
                dos.write(buffer, 0, leidos);
            }
            in.close();

            // The leading CRLF ends the file data before the closing delimiter.
            dos.writeBytes("\r\n--" + boundary + "--\r\n");
            dos.flush();
            dos.close();

            // Waits for the reply; any status, 500 included, is stored as it is, with no check for
            // success.
            serverResponseCode = conn.getResponseCode();
            Log.i("FileAudio", "Upload of " + path + ": HTTP " + serverResponseCode);

        } catch (Exception e) {
            // A missing file and an unreachable host both land here.
            serverResponseCode = 0;
            Log.e("FileAudio", "Upload of " + path + " failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public int getServerResponseCode() {
        return serverResponseCode;
    }
}
