/*
 * Sets the destination to the PLACES entry named "Shopping del Sol"; `first` throws if no entry
 * matches.
 */
package py.com.voltrider.pasajero

import py.com.voltrider.shared.PLACES

suspend fun homeSheetChooseShoppingDelSol(state: PaxState) {
                state.chooseDest(PLACES.first { it.name == "Shopping del Sol" })
            }
