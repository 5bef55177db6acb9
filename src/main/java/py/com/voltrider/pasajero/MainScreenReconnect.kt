/*
 * Suspending wrapper that delegates directly to state.reconnect, with no extra handling.
 */
package py.com.voltrider.pasajero

suspend fun mainScreenReconnect(state: PaxState) {
                                    state.reconnect()
                                }
