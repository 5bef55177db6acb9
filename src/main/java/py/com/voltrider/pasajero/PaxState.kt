/*
 * Holds the passenger app's observable Compose state and the suspend actions that change it,
 * keeping name, phone and passenger id in Volt.prefs. boot picks the stage from the saved name,
 * and ensurePassenger registers with Volt.backend when needed. A trip runs through chooseDest for
 * a quote, request for a ride, then cancel or finish. Actions are started through go, and busy and
 * error report progress and failures.
 */
package py.com.voltrider.pasajero

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import py.com.voltrider.shared.DEFAULT_ORIGIN
import py.com.voltrider.shared.Place
import py.com.voltrider.shared.Quote
import py.com.voltrider.shared.Ride
import py.com.voltrider.shared.Veh
import py.com.voltrider.shared.Volt

/** Estado central del pasajero. */
class PaxState {
    var stage by mutableStateOf("boot")      // boot | onboard | main
    var online by mutableStateOf(false)
    var name by mutableStateOf(Volt.prefs.getString("name", "") ?: "")
    var phone by mutableStateOf(Volt.prefs.getString("phone", "") ?: "")
    /**
     * Zero means no registered passenger, and ensurePassenger registers again in that case.
     */
    var passengerId by mutableIntStateOf(Volt.prefs.getInt("pid", 0))

    var tab by mutableIntStateOf(0)
    var origin by mutableStateOf(DEFAULT_ORIGIN)
    var dest by mutableStateOf<Place?>(null)
    var quote by mutableStateOf<Quote?>(null)
    var type by mutableStateOf("moto")
    var payment by mutableStateOf("efectivo")
    var ride by mutableStateOf<Ride?>(null)
    var nearby by mutableStateOf<List<Veh>>(emptyList())
    var searching by mutableStateOf(false)
    var pickOnMap by mutableStateOf(false)
    var mapCenter by mutableStateOf(DEFAULT_ORIGIN.geo)
    var busy by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    /**
     * Incremented after each successful quote and on clearTrip.
     */
    var fitKey by mutableIntStateOf(0)

    // Alcance propio del estado, en el hilo principal, para lanzar las acciones.
    private val appScope = MainScope()
    /**
     * Starts block in a new coroutine on appScope and returns at once.
     */
    fun go(block: suspend () -> Unit) { appScope.launch { block() } }

    suspend fun boot() {
        online = Volt.connect()
        // A blank name, such as the empty default read from prefs, sends the user to onboarding
        // and skips registration.
        stage = if (name.isBlank()) "onboard" else "main"
        if (stage == "main") ensurePassenger()
    }

    /**
     * Resetting the id to zero makes ensurePassenger register again, even when the connection is
     * up.
     */
    suspend fun reconnect() { online = Volt.connect(); passengerId = 0; ensurePassenger() }

    suspend fun ensurePassenger() {
        runCatching {
            // The return leaves ensurePassenger itself, since runCatching is inline. Registration
            // is skipped only when an id exists and the connection is up. A failure is shown.
            if (passengerId != 0 && online) return
            passengerId = Volt.backend.passenger(name, phone)
            Volt.prefs.edit().putInt("pid", passengerId).apply()
        }.onFailure { error = "No pudimos registrarte." }
    }

    suspend fun saveProfile(n: String, p: String) {
        name = n.trim(); phone = p.trim()
        Volt.prefs.edit().putString("name", name).putString("phone", phone).apply()
        // Clearing the id makes ensurePassenger register with the new name and phone. The stage
        // still becomes main if that fails, with error set.
        passengerId = 0; ensurePassenger()
        stage = "main"
    }

    suspend fun chooseDest(p: Place) {
        // The old quote and error are cleared before the fetch, so a failed quote leaves no stale
        // route.
        dest = p; searching = false; pickOnMap = false; quote = null; error = null; busy = true
        runCatching { Volt.backend.quote(origin, p) }
            .onSuccess { quote = it; fitKey++ }
            .onFailure { Log.e("VOLT", "quote", it)
                         error = "No pudimos calcular la ruta. Revisá tu conexión." }
        busy = false
    }

    /** Descarta destino, cotización y viaje. */
    fun clearTrip() { dest = null; quote = null; ride = null; fitKey++ }

    suspend fun request() {
        // Without both a quote and a destination nothing happens.
        val q = quote ?: return; val dst = dest ?: return
        busy = true; error = null
        runCatching { Volt.backend.createRide(passengerId, type, origin, dst, q.route, payment) }
            .onSuccess { ride = it }
            .onFailure { error = it.message ?: "No se pudo pedir el viaje" }
        busy = false
    }

    suspend fun cancel() {
        // A failed backend cancel is ignored, and the ride is cleared locally either way.
        ride?.let { runCatching { Volt.backend.cancel(it.id) } }
        ride = null
    }

    suspend fun finish(rating: Int, method: String?) {
        // A failed rating is ignored, and clearTrip then also drops the destination and quote.
        ride?.let { runCatching { Volt.backend.rate(it.id, rating, method) } }
        clearTrip()
    }
}
