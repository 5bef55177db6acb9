// Stand-in for the ride server: the endpoints that the app calls, in memory on loopback.
package py.com.voltrider.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject

class Server(port: Int = 0) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port get() = http.address.port
    val passengers = mutableListOf<JSONObject>()
    val rides = mutableListOf<JSONObject>()

    init {
        http.createContext("/") { ex ->
            val out = runCatching { handle(ex.requestURI.path, JSONObject(ex.requestBody.reader().readText())) }
            ex.sendResponseHeaders(if (out.isSuccess) 200 else 400, 0)
            ex.responseBody.use { it.write(out.getOrElse { JSONObject().put("error", it.message) }.toString().toByteArray()) }
        }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun handle(path: String, body: JSONObject): JSONObject = when (path) {
        "/health" -> body
        "/passengers" -> JSONObject().put("id", passengers.apply { add(body) }.size)
        "/quote" -> {
            val (a, b) = listOf("origin", "dest").map { body.getJSONObject(it) }
            val (lat1, lat2) = listOf(a, b).map { Math.toRadians(it.getDouble("lat")) }
            val dLng = Math.toRadians(b.getDouble("lng") - a.getDouble("lng"))
            // Haversine, en km.
            val h = Math.pow(Math.sin((lat2 - lat1) / 2), 2.0) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2.0)
            val km = 12742 * Math.asin(Math.sqrt(h))
            JSONObject().put("km", km).put("fare", Math.round(5000 + 2500 * km)).put("route", "$a;$b")
        }
        "/rides" -> {
            require(body.getInt("passengerId") in 1..passengers.size) { "Pasajero desconocido" }
            JSONObject().put("id", rides.apply { add(body.put("status", "requested")) }.size)
        }
        else -> {
            val (_, _, id, action) = path.split("/")
            rides[id.toInt() - 1].put("status", if (action == "cancel") "cancelled" else "rated").put("rating", body.opt("rating"))
        }
    }
}
