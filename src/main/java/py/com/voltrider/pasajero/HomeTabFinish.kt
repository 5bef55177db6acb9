/*
 * Passes rating and method unchanged to state.finish; the rating is not range-checked here.
 */
package py.com.voltrider.pasajero

suspend fun homeTabFinish(state: PaxState, rating: Int, method: String) {
        state.finish(rating, method)
    }
