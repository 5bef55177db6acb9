package py.com.voltrider.pasajero

// Default content type for the search result items: none.
private val SearchScreenItemKey = { _: Any? -> null }
