package py.com.voltrider.shared

import android.content.Context
import android.content.SharedPreferences
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import py.com.voltrider.pasajero.BuildConfig

object Volt {
    lateinit var prefs: SharedPreferences
    private lateinit var server: String
    val backend = Backend

    fun init(context: Context) {
        prefs = context.getSharedPreferences("volt", Context.MODE_PRIVATE)
        server = prefs.getString("server", BuildConfig.DEFAULT_SERVER)!!
    }

    suspend fun connect(): Boolean = runCatching { call("/health", null) }.isSuccess

    /** POST si hay cuerpo; un rechazo lanza con el mensaje del servidor. */
    suspend fun call(path: String, body: JSONObject?) = withContext(Dispatchers.IO) {
        val c = URL(server + path).openConnection() as HttpURLConnection
        if (body != null) c.apply { doOutput = true }.outputStream.use { it.write(body.toString().toByteArray()) }
        val ok = c.responseCode < 400
        val json = JSONObject((if (ok) c.inputStream else c.errorStream).bufferedReader().readText())
        if (!ok) throw IOException(json.getString("error"))
        json
    }
}

private fun Place.json() = JSONObject().put("lat", lat).put("lng", lng)

object Backend {
    suspend fun passenger(name: String, phone: String) =
        Volt.call("/passengers", JSONObject().put("name", name).put("phone", phone)).getInt("id")

    suspend fun quote(origin: Place, dest: Place) =
        Volt.call("/quote", JSONObject().put("origin", origin.json()).put("dest", dest.json()))
            .run { Quote(getDouble("km"), getInt("fare"), getString("route")) }

    suspend fun createRide(passengerId: Int, type: String, origin: Place, dest: Place, route: String, payment: String) =
        Ride(Volt.call("/rides", JSONObject().put("passengerId", passengerId).put("type", type).put("origin", origin.json())
            .put("dest", dest.json()).put("route", route).put("payment", payment)).getInt("id"))

    suspend fun cancel(rideId: Int) = Volt.call("/rides/$rideId/cancel", JSONObject())

    suspend fun rate(rideId: Int, rating: Int, method: String?) =
        Volt.call("/rides/$rideId/rate", JSONObject().put("rating", rating).put("method", method))
}
