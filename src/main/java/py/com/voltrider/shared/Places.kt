package py.com.voltrider.shared

class Geo(val lat: Double, val lng: Double)

class Place(val name: String, val lat: Double, val lng: Double, val area: String) {
    val geo get() = Geo(lat, lng)
}

val DEFAULT_ORIGIN = Place("Plaza de los Héroes", -25.2822, -57.6351, "Centro")

val PLACES = listOf(
    Place("Barrio Reducto", -25.3275, -57.5282, "San Lorenzo"),
    Place("Paseo La Galería", -25.2836, -57.5635, "Santa Teresa"),
    Place("Shopping del Sol", -25.2873, -57.5748, "Villa Morra"),
)

class Quote(val km: Double, val fare: Int, val route: String)

class Ride(val id: Int)

class Veh
