// Stand-in for the map renderer: shows its centre, moves it as dragged, reports it on release.
package py.com.voltrider.stubs

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.widget.TextView
import py.com.voltrider.shared.Geo

class MapView(context: Context, private var center: Geo, private val onCenter: (Geo) -> Unit) : TextView(context) {
    private var last = MotionEvent.obtain(0, 0, 0, 0f, 0f, 0)

    init { setBackgroundColor(Color.DKGRAY); minHeight = 600; onTouchEvent(last) }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (e.action != MotionEvent.ACTION_DOWN) center = Geo(center.lat + (e.y - last.y) / 10000, center.lng - (e.x - last.x) / 10000)
        last = MotionEvent.obtain(e)
        text = "Mapa: %.4f, %.4f".format(center.lat, center.lng)
        if (e.action == MotionEvent.ACTION_UP) onCenter(center)
        return true
    }
}
