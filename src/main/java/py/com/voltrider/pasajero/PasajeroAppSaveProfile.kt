package py.com.voltrider.pasajero

suspend fun pasajeroAppSaveProfile(state: PaxState, name: String, pass: String) {
                    // name and pass are forwarded as given, without trimming or emptiness checks.
                    state.saveProfile(name, pass)
                }
