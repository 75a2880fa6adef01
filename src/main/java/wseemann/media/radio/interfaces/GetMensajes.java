/*
 * Callback interface that delivers a list of message strings through SetMensajes.
 */
package wseemann.media.radio.interfaces;

import java.util.ArrayList;

public interface GetMensajes {
    public void SetMensajes(ArrayList<String> mensajes);
}
