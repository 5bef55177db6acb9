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
            val body = JSONObject(ex.requestBody.reader().readText())
            val (code, out) = runCatching { 200 to handle(ex.requestURI.path.split("/"), body) }
                .getOrElse { 400 to JSONObject().put("error", it.message) }
            val bytes = out.toString().toByteArray()
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun handle(path: List<String>, body: JSONObject): JSONObject = when {
        path[1] == "health" -> body
        path[1] == "passengers" -> JSONObject().put("id", passengers.apply { add(body) }.size)
        path[1] == "quote" -> {
            val (a, b) = listOf("origin", "dest").map { body.getJSONObject(it) }
            val (lat1, lat2) = listOf(a, b).map { Math.toRadians(it.getDouble("lat")) }
            val dLng = Math.toRadians(b.getDouble("lng") - a.getDouble("lng"))
            // Haversine, en km.
            val h = Math.pow(Math.sin((lat2 - lat1) / 2), 2.0) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2.0)
            val km = 12742 * Math.asin(Math.sqrt(h))
            JSONObject().put("km", km).put("fare", Math.round(5000 + 2500 * km))
                .put("route", "${a["lat"]},${a["lng"]};${b["lat"]},${b["lng"]}")
        }
        path[1] == "rides" && path.size == 2 -> {
            require(body.getInt("passengerId") in 1..passengers.size) { "Pasajero desconocido" }
            JSONObject().put("id", rides.apply { add(body.put("status", "requested")) }.size)
        }
        path[3] == "cancel" -> rides[path[2].toInt() - 1].put("status", "cancelled")
        else -> rides[path[2].toInt() - 1].put("status", "rated").put("rating", body["rating"])
    }
}
