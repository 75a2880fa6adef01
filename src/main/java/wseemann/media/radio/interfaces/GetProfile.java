/*
 * Callback interface that hands a single Cliente to its implementer through SetProfile.
 */
package wseemann.media.radio.interfaces;

import wseemann.media.radio.Models.Cliente;

public interface GetProfile {
    void SetProfile(Cliente cliente);
}
