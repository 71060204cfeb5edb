/*
 * Persists the Settings object as JSON in a file named pos_store.json under the given storage
 * directory, using KStore. Callers read the current value through get, which passes it to a block,
 * and replace the whole object with set.
 */
package net.selsania.korona.pos.next.posClient.store

import io.github.xxfast.kstore.KStore
import io.github.xxfast.kstore.file.storeOf
import kotlinx.io.files.Path
import kotlinx.serialization.json.Json

class PosStore(
    storageDir: String
) {
    val store: KStore<Settings> = storeOf(
        file = Path("$storageDir/pos_store.json"),
        default = Settings(),
        json = Json {
            encodeDefaults = true
            ignoreUnknownKeys = true
            coerceInputValues = true
        }
    )

    suspend fun get(block: (Settings?) -> Unit) {
        block(store.get())
    }

    suspend fun set(settings: Settings) {
        store.set(settings)
    }
}
