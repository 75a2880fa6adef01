/*
 * Callback that receives a list of message strings through SetMensajes.
 */
package wseemann.media.radio7.interfaces;

import java.util.ArrayList;

public interface GetMensajes {
    void SetMensajes(ArrayList<String> mensajes);
}
