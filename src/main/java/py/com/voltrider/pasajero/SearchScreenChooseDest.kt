/*
 * Suspending counterpart of the callback builder that calls chooseDest(p) directly, without going
 * through state.go.
 */
package py.com.voltrider.pasajero

import py.com.voltrider.shared.Place

suspend fun searchScreenChooseDest(state: PaxState, p: Place) {
            state.chooseDest(p)
        }
