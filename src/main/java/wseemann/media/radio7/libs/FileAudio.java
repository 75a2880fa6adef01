/*
 * Uploads as the base class does, with this package's Constants as URL and e-mail.
 */
package wseemann.media.radio7.libs;

import android.content.Context;

/**
 * The upload of wseemann.media.radio, to this package's server and station.
 */
public class FileAudio extends wseemann.media.radio.libs.FileAudio {

    public FileAudio(Context context) {
        super(context, Constants.server_url, Constants.email);
    }
}
