package py.com.voltrider.pasajero

import py.com.voltrider.shared.Place

// Uses the current map center as the destination.
suspend fun homeTabChooseMapCenter(state: PaxState) {
                    // Every map pick gets this same fixed name, so picks differ only by
                    // coordinates.
                    state.chooseDest(Place("Punto elegido en el mapa", state.mapCenter.lat, state.mapCenter.lng, "Mapa"))
                }
