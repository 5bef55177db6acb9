/*
 * Sets the destination to the PLACES entry named "Barrio Reducto"; `first` throws if no entry
 * matches.
 */
package py.com.voltrider.pasajero

import py.com.voltrider.shared.PLACES

suspend fun homeSheetChooseBarrioReducto(state: PaxState) {
                state.chooseDest(PLACES.first { it.name == "Barrio Reducto" })
            }
