/*
 * Builds the passenger screen in code, rebuilding the whole LinearLayout from PaxState each time
 * show() runs. onCreate points Volt at the "volt" preferences, starts state.boot() through
 * state.go, and registers a global snapshot write observer so that show() runs again whenever
 * Compose snapshot state is written. show() picks one screen from the state fields in a fixed
 * priority, and most buttons hand a suspend action to state.go. The search screen keeps its own
 * result buttons below the SearchView and replaces them on each query change.
 */
package py.com.voltrider.pasajero

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.compose.runtime.snapshots.Snapshot
import py.com.voltrider.shared.PLACES
import py.com.voltrider.shared.Volt
import py.com.voltrider.stubs.MapView

class MainActivity : Activity() {
    private lateinit var state: PaxState
    private lateinit var root: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any Volt request: Volt.prefs is lateinit and supplies the server URL.
        Volt.prefs = getSharedPreferences("volt", MODE_PRIVATE)
        state = PaxState()
        root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(root)
        // Posting through root keeps show() on the UI thread even when the write happens on a
        // background thread.
        Snapshot.registerGlobalWriteObserver { root.post(::show) }
        state.go { state.boot() }
        // Draws the first screen at once rather than waiting for a state write.
        show()
    }

    private fun text(s: String) = root.addView(TextView(this).apply { text = s })

    /**
     * Adds a button whose click passes the suspend action to state.go rather than running it
     * directly.
     */
    private fun go(label: String, action: suspend () -> Unit) =
        root.addView(Button(this).apply { text = label; setOnClickListener { state.go(action) } })

    private fun show() {
        root.removeAllViews()
        // Read once into locals so the null checks below smart-cast; Kotlin does not smart-cast
        // var properties of another class.
        val ride = state.ride
        val dest = state.dest
        val quote = state.quote
        // The logo appears on every stage except "main", including onboarding.
        if (state.stage != "main") root.addView(ImageView(this).apply { setImageResource(R.drawable.logo) })
        if (state.stage == "onboard") {
            val name = EditText(this).apply { hint = "Nombre"; root.addView(this) }
            val phone = EditText(this).apply { hint = "Teléfono"; root.addView(this) }
            go("Guardar") { pasajeroAppSaveProfile(state, name.text.toString(), phone.text.toString()) }
        }
        // Any stage other than "onboard" or "main" shows only the logo.
        if (state.stage != "main") return
        if (!state.online) go("Sin conexión: reconectar") { mainScreenReconnect(state) }
        state.error?.let { text(it) }
        when {
            state.searching -> searchScreen()
            ride != null -> {
                text("Viaje #${ride.id}")
                // Five buttons, ★ 1 to ★ 5, each finish the ride with its own rating and the
                // current state.payment.
                for (rating in 1..5) go("★ $rating") { homeTabFinish(state, rating, state.payment) }
                go("Cancelar viaje") { state.cancel() }
            }
            dest != null -> {
                text("Destino: ${dest.name}")
                if (state.busy) text("Un momento…")
                // A quote of km 7.23 and fare 23075 reads "7.2 km · Gs. 23075". Without a quote,
                // Reintentar appears only while busy is false.
                if (quote != null) {
                    text("%.1f km · Gs. %d".format(quote.km, quote.fare))
                    go("Pedir viaje") { quoteSheetRequest(state) }
                } else if (!state.busy) go("Reintentar") { quoteSheetChooseDest(state, dest) }
                go("Quitar destino") { state.clearTrip() }
            }
            state.pickOnMap -> {
                // The map's callback writes every reported centre straight into state.mapCenter.
                root.addView(MapView(this, state.mapCenter) { state.mapCenter = it })
                go("Elegir este punto") { homeTabChooseMapCenter(state) }
            }
            else -> {
                go("Barrio Reducto") { homeSheetChooseBarrioReducto(state) }
                go("Paseo La Galería") { homeSheetChoosePaseoLaGaleria(state) }
                go("Shopping del Sol") { homeSheetChooseShoppingDelSol(state) }
                go("Buscar destino") { state.searching = true }
                go("Elegir en el mapa") { state.pickOnMap = true }
            }
        }
    }

    private fun searchScreen() {
        go("Volver") { state.searching = false }
        val search = SearchView(this)
        root.addView(search)
        // Index of the first result button; every view added after the SearchView is a result and
        // is replaced on each query change.
        val results = root.childCount
        fun matches(text: String) = PLACES.filter { it.name.contains(text, ignoreCase = true) }
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(query: String): Boolean {
                root.removeViews(results, root.childCount - results)
                for (p in matches(query)) root.addView(Button(this@MainActivity).apply {
                    text = "${p.name} · ${p.area}"
                    // Calls the function returned by searchScreenChooseAction on the click itself,
                    // not through state.go.
                    setOnClickListener { searchScreenChooseAction(state, p)() }
                })
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Submitting picks the first place, in PLACES order, whose name contains the
                // query; no match does nothing.
                state.go { matches(query).firstOrNull()?.let { searchScreenChooseDest(state, it) } }
                return true
            }
        })
        // An empty query fires onQueryTextChange, and since every name contains "", all places are
        // listed before any typing.
        search.setQuery("", false)
    }
}
