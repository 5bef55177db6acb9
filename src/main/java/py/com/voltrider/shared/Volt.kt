/*
 * Holds the fixed places a passenger can pick and a small JSON-over-HTTP client for the ride
 * server. Every Volt request goes through call(), which POSTs a JSON object built from name/value
 * pairs to a path under the configured server. call() returns the parsed reply, or throws
 * IOException carrying the server's error text. The typed methods wrap call() and turn replies
 * into ids, Quote or Ride, sending places only as lat/lng. Volt.prefs has to be set before the
 * first request.
 */
package py.com.voltrider.shared

import android.content.SharedPreferences
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import py.com.voltrider.pasajero.BuildConfig

class Geo(val lat: Double, val lng: Double)

class Place(val name: String, val lat: Double, val lng: Double, val area: String) {
    /**
     * A new Geo is built on every read.
     */
    val geo get() = Geo(lat, lng)
}

val DEFAULT_ORIGIN = Place("Plaza de los Héroes", -25.2822, -57.6351, "Centro")

val PLACES = listOf(
    Place("Barrio Reducto", -25.3275, -57.5282, "San Lorenzo"),
    Place("Paseo La Galería", -25.2836, -57.5635, "Santa Teresa"),
    Place("Shopping del Sol", -25.2873, -57.5748, "Villa Morra"),
    Place("Mercado 4", -25.2936, -57.6224, "Asunción"),
)

class Quote(val km: Double, val fare: Int, val route: String)

class Ride(val id: Int)

class Veh

object Volt {
    lateinit var prefs: SharedPreferences
    val backend = this

    /**
     * True only if the /health request completes without any exception; every failure becomes
     * false.
     */
    suspend fun connect() = runCatching { call("/health") }.isSuccess

    /**
     * Runs on Dispatchers.IO. Setting doOutput makes HttpURLConnection send a POST, and every
     * request carries a body, "{}" when no fields are given.
     */
    private suspend fun call(path: String, vararg fields: Pair<String, Any?>) = withContext(Dispatchers.IO) {
        // The "server" preference overrides BuildConfig.DEFAULT_SERVER; the path is appended to it
        // as plain text.
        val c = URL(prefs.getString("server", BuildConfig.DEFAULT_SERVER) + path).openConnection() as HttpURLConnection
        c.doOutput = true
        c.outputStream.use { it.write(JSONObject(mapOf(*fields)).toString().toByteArray()) }
        // Status 400 and above becomes an IOException whose message is the reply's "error" field,
        // e.g. "Pasajero desconocido".
        if (c.responseCode >= 400) throw IOException(JSONObject(c.errorStream.reader().readText()).getString("error"))
        JSONObject(c.inputStream.reader().readText())
    }

    private fun Place.json() = mapOf("lat" to lat, "lng" to lng)

    suspend fun passenger(name: String, phone: String) = call("/passengers", "name" to name, "phone" to phone).getInt("id")

    suspend fun quote(origin: Place, dest: Place) = call("/quote", "origin" to origin.json(), "dest" to dest.json())
        .run { Quote(getDouble("km"), getInt("fare"), getString("route")) }

    suspend fun createRide(passengerId: Int, type: String, origin: Place, dest: Place, route: String, payment: String) =
        Ride(call("/rides", "passengerId" to passengerId, "type" to type, "origin" to origin.json(), "dest" to dest.json(),
            "route" to route, "payment" to payment).getInt("id"))

    /**
     * Posts an empty body and returns the raw reply.
     */
    suspend fun cancel(rideId: Int) = call("/rides/$rideId/cancel")

    /**
     * method is sent as given and may be null.
     */
    suspend fun rate(rideId: Int, rating: Int, method: String?) = call("/rides/$rideId/rate", "rating" to rating, "method" to method)
}
