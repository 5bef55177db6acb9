package py.com.voltrider.pasajero

suspend fun pasajeroAppSaveProfile(state: PaxState, name: String, phone: String) {
                    // name and phone are forwarded as given, without trimming or emptiness checks.
                    state.saveProfile(name, phone)
                }
