/*
 * Callback that receives a single Cliente profile through SetProfile.
 */
package wseemann.media.radio7.interfaces;

import wseemann.media.radio7.Models.Cliente;

public interface GetProfile {
    void SetProfile(Cliente cliente);
}
