/*
 * Sets place d as the destination through state.chooseDest, with no checks here.
 */
package py.com.voltrider.pasajero

import py.com.voltrider.shared.Place

suspend fun quoteSheetChooseDest(state: PaxState, d: Place) {
                state.chooseDest(d)
            }
