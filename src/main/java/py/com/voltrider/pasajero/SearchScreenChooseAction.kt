/*
 * Builds a callback that hands a block calling chooseDest(p) to state.go; nothing runs until the
 * callback is invoked.
 */
package py.com.voltrider.pasajero

import py.com.voltrider.shared.Place

fun searchScreenChooseAction(state: PaxState, p: Place): () -> Unit = {
            state.go { state.chooseDest(p) }
        }
