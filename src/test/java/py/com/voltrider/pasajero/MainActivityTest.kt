package py.com.voltrider.pasajero

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import py.com.voltrider.stubs.MapView
import py.com.voltrider.stubs.Server

/** Drives MainActivity as a user would, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private var server = Server()
    private lateinit var app: MainActivity

    @After fun stopServer() = server.stop()

    private fun restartServer() { server = Server(server.port.also { server.stop() }) }

    private fun launch(name: String = "", pid: Int = 0) {
        RuntimeEnvironment.getApplication().getSharedPreferences("volt", 0).edit()
            .putString("server", "http://127.0.0.1:${server.port}").putString("name", name).putInt("pid", pid).commit()
        app = Robolectric.setupActivity(MainActivity::class.java)
    }

    private fun until(done: () -> Boolean) {
        repeat(500) { ShadowLooper.idleMainLooper(); if (done()) return; Thread.sleep(10) }
        throw AssertionError("timed out on ${screen()}")
    }

    private fun views(v: View = app.window.decorView): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun screen() = views().filterIsInstance<TextView>().map { "${it.text}${it.hint ?: ""}" }

    private fun view(label: String) = views().firstOrNull { it is TextView && it.text.startsWith(label) }

    private fun see(label: String) = until { view(label) != null }

    private fun tap(label: String) = until { view(label)?.performClick() == true }

    private fun search(query: String, submit: Boolean) {
        tap("Buscar destino")
        see("Volver")
        views().filterIsInstance<SearchView>().single().setQuery(query, submit)
    }

    private fun requestRide() {
        launch("Ana")
        tap("Paseo La Galería")
        tap("Pedir viaje")
        see("Viaje #1")
    }

    /** Also the start: prints each screen as a new user saves the profile given by -Dname and -Dphone. */
    @Test fun newUserSavesProfile() {
        launch()
        see("Guardar")
        println(screen())
        val fields = views().filterIsInstance<EditText>()
        fields[0].setText(System.getProperty("name", " Ana "))
        fields[1].setText(System.getProperty("phone", "0981"))
        tap("Guardar")
        see("Buscar destino")
        println("${screen()}\nPasajeros en el servidor: ${server.passengers}")
        assertEquals(System.getProperty("name", "Ana").trim(), server.passengers[1]!!["name"])
    }

    @Test fun reconnectComesBackOnline() {
        server.stop()
        launch("Ana")
        restartServer()
        tap("Reconectar")
        until { view("Sin conexión") == null }
    }

    @Test fun homeSheetPlaceGetsQuote() {
        launch("Ana")
        tap("Shopping del Sol")
        see("6.1 km · Gs. 20223")
    }

    @Test fun draggedMapCenterGetsQuote() {
        launch("Ana")
        tap("Elegir en el mapa")
        see("Mapa")
        val map = views().filterIsInstance<MapView>().single()
        for ((action, x) in listOf(0 to 0f, 2 to -300f, 1 to -500f)) map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0f, 0))
        tap("Elegir este punto")
        see("5.0 km · Gs. 17568")
    }

    @Test fun searchChoiceGetsQuote() {
        launch("Ana")
        search("mercado", false)
        tap("Mercado 4 · Asunción")
        see("Destino: Mercado 4")
        tap("Quitar destino")
        search("TERM", true)
        see("Destino: Terminal de Ómnibus")
    }

    @Test fun failedQuoteShowsMessageAndRetryRecovers() {
        launch("Ana")
        server.stop()
        tap("Barrio Reducto")
        see("No pudimos calcular la ruta.")
        restartServer()
        tap("Reintentar")
        see("11.9 km")
    }

    @Test fun requestCreatesRideCancelCancelsItAndRefusalShowsServerMessage() {
        requestRide()
        assertEquals(1, server.rides[1]!!["passengerId"])
        tap("Cancelar viaje")
        see("Pedir viaje")
        assertEquals("cancelled", server.rides[1]!!["status"])
        restartServer()
        tap("Pedir viaje")
        see("Pasajero desconocido")
    }

    @Test fun finishRatesRideAndClearsTrip() {
        requestRide()
        tap("★ 4")
        see("Buscar destino")
        assertEquals(4, server.rides[1]!!["rating"])
    }
}
