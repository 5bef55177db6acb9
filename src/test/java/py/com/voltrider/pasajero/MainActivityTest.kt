/*
 * Drives MainActivity under Robolectric against the in-memory Server on loopback. launch() points
 * the "server" preference at that server and seeds the stored name before starting the activity.
 * The helpers find views by text prefix and poll, draining the main looper, until a label appears
 * or a click lands. Tests assert on what the screen shows and on the requests the server recorded.
 */
package py.com.voltrider.pasajero

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import py.com.voltrider.stubs.Server

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Bound to a free loopback port at construction, so each test gets its own server.
     */
    private var server = Server()
    private lateinit var app: MainActivity

    /**
     * Stops the old server and binds a new one to the same port, so the stored URL still works but
     * passengers and rides start empty.
     */
    fun restartServer() { server = Server(server.port.also { server.stop() }) }

    fun launch(name: String) {
        RuntimeEnvironment.getApplication().getSharedPreferences("volt", 0).edit()
            .putString("server", "http://127.0.0.1:${server.port}").putString("name", name).commit()
        app = Robolectric.setupActivity(MainActivity::class.java)
    }

    fun until(done: () -> Boolean) {
        // Up to 500 tries about 10 ms apart, running posted show() calls each time; on timeout the
        // failure message lists the screen text.
        repeat(500) { ShadowLooper.idleMainLooper(); if (done()) return; Thread.sleep(10) }
        throw AssertionError(screen())
    }

    fun views(v: View = app.window.decorView): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    fun screen() = views().filterIsInstance<TextView>().map { "${it.text}${it.hint ?: ""}" }

    /**
     * Prefix match on any TextView, buttons and fields included, so "Paseo La Galería ·" hits only
     * the search result, not the home shortcut.
     */
    fun view(label: String) = views().firstOrNull { it is TextView && it.text.startsWith(label) }

    fun see(label: String) = until { view(label) != null }

    /**
     * Retries until the view exists and performClick reports an attached listener.
     */
    fun tap(label: String) = until { view(label)?.performClick() == true }

    @Test fun newUserSavesProfile() {
        launch("")
        see("Guardar")
        println(screen())
        // The padded name checks that the name reaches the server trimmed.
        views().filterIsInstance<EditText>().zip(listOf(" Ana ", "0981")).forEach { (field, text) -> field.setText(text) }
        tap("Guardar")
        see("Buscar destino")
        println(screen())
        assertEquals("Ana", server.passengers[0]["name"])
    }

    @Test fun searchOrMapChoiceGetsQuote() {
        launch("Ana")
        tap("Buscar destino")
        tap("Paseo La Galería ·")
        // 7.2 km is the haversine distance from DEFAULT_ORIGIN to Paseo La Galería.
        see("7.2 km")
        tap("Quitar destino")
        tap("Buscar destino")
        // Submitting "sol" picks Shopping del Sol, the only place whose name contains it.
        until { views().filterIsInstance<SearchView>().onEach { it.setQuery("sol", true) }.any() }
        see("Destino: Shopping del Sol")
        tap("Quitar destino")
        tap("Elegir en el mapa")
        see("Mapa")
        // A touch down at x 0 and up at x −500 moves the stub map's centre 0.05° east, and the map
        // reports it on release.
        for ((action, x) in listOf(0 to 0f, 1 to -500f)) view("Mapa")!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0f, 0))
        tap("Elegir este punto")
        // 0.05° of longitude here is about 5.027 km, so fare = round(5000 + 2500 × 5.027) = 17568.
        see("5.0 km · Gs. 17568")
    }

    @Test fun offlineQuoteFailsThenReconnectAndRetryRecover() {
        server.stop()
        launch("Ana")
        see("No pudimos registrarte")
        tap("Barrio Reducto")
        see("No pudimos")
        restartServer()
        tap("Sin conexión")
        until { view("Sin conexión") == null }
        tap("Reintentar")
        // 11.9 km is the distance from DEFAULT_ORIGIN to Barrio Reducto.
        see("11.9 km")
    }

    @Test fun rideIsRequestedCancelledFinishedOrRefused() {
        launch("Ana")
        tap("Paseo La Galería")
        tap("Pedir viaje")
        tap("Cancelar viaje")
        see("Pedir viaje")
        assertEquals("cancelled", server.rides[0]["status"])
        tap("Pedir viaje")
        tap("★ 4")
        see("Buscar destino")
        assertEquals(4, server.rides[1]["rating"])
        // The new server has no passengers, so any passengerId fails its 1..0 check and the ride
        // request is refused with "Pasajero desconocido".
        restartServer()
        tap("Paseo La Galería")
        tap("Pedir viaje")
        see("Pasajero desconocido")
    }
}
