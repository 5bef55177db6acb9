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
        Volt.init(this)
        state = PaxState()
        root = column()
        setContentView(root)
        Snapshot.registerGlobalWriteObserver { root.post(::show) }
        state.go { state.boot() }
        show()
    }

    private fun column() = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

    private fun text(s: String) = root.addView(TextView(this).apply { text = s })

    private fun button(label: String, into: LinearLayout = root, action: () -> Unit) =
        into.addView(Button(this).apply { text = label; setOnClickListener { action() } })

    private fun go(label: String, action: suspend () -> Unit) = button(label) { state.go(action) }

    private fun show() {
        root.removeAllViews()
        val ride = state.ride
        val dest = state.dest
        val quote = state.quote
        if (state.stage != "main") root.addView(ImageView(this).apply { setImageResource(R.drawable.logo) })
        if (state.stage == "onboard") {
            val name = EditText(this).apply { hint = "Nombre"; root.addView(this) }
            val phone = EditText(this).apply { hint = "Teléfono"; root.addView(this) }
            go("Guardar") { pasajeroAppSaveProfile(state, name.text.toString(), phone.text.toString()) }
        }
        if (state.stage != "main") return
        if (!state.online) {
            text("Sin conexión")
            go("Reconectar") { mainScreenReconnect(state) }
        }
        state.error?.let { text(it) }
        when {
            state.searching -> searchScreen()
            ride != null -> {
                text("Viaje #${ride.id}")
                for (rating in 1..5) go("★ $rating") { homeTabFinish(state, rating, state.payment) }
                go("Cancelar viaje") { state.cancel() }
            }
            dest != null -> {
                text("Destino: ${dest.name}")
                if (state.busy) text("Un momento…")
                if (quote != null) {
                    text("%.1f km · Gs. %d".format(quote.km, quote.fare))
                    go("Pedir viaje") { quoteSheetRequest(state) }
                } else if (!state.busy) go("Reintentar") { quoteSheetChooseDest(state, dest) }
                go("Quitar destino") { state.clearTrip() }
            }
            state.pickOnMap -> {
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
        val results = column()
        fun matches(text: String) = PLACES.filter { it.name.contains(text, ignoreCase = true) }
        root.addView(SearchView(this).apply {
            queryHint = "¿A dónde vas?"
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(text: String): Boolean {
                    results.removeAllViews()
                    for (p in matches(text)) button("${p.name} · ${p.area}", results, searchScreenChooseAction(state, p))
                    return true
                }

                override fun onQueryTextSubmit(text: String): Boolean {
                    matches(text).firstOrNull()?.let { p -> state.go { searchScreenChooseDest(state, p) } }
                    return true
                }
            })
            setQuery("", false)
        })
        root.addView(results)
        go("Volver") { state.searching = false }
    }
}
