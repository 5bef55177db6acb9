/*
 * Suspending wrapper that calls state.request with no arguments or checks.
 */
package py.com.voltrider.pasajero

suspend fun quoteSheetRequest(state: PaxState) {
                state.request()
            }
