/*
 * Sets the destination to the PLACES entry named "Paseo La Galería"; `first` throws if no entry
 * matches.
 */
package py.com.voltrider.pasajero

import py.com.voltrider.shared.PLACES

suspend fun homeSheetChoosePaseoLaGaleria(state: PaxState) {
                state.chooseDest(PLACES.first { it.name == "Paseo La Galería" })
            }
