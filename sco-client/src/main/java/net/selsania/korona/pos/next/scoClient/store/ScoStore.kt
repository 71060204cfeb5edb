/*
 * Persists Settings as JSON in pos_store.json inside the given directory. get passes the loaded
 * value to a callback, and set replaces the stored value.
 */
package net.selsania.korona.pos.next.scoClient.store

import io.github.xxfast.kstore.KStore
import io.github.xxfast.kstore.file.storeOf
import kotlinx.io.files.Path
import kotlinx.serialization.json.Json

/**
 * A thin wrapper for KStore to persist the Settings
 */
public class ScoStore(storageDir : String) {

    val store: KStore<Settings> = storeOf<Settings>(
        file = Path("$storageDir/pos_store.json"),
        default = Settings(),
        json = Json {
            // Defaults are written out and unknown keys are skipped. Nulls for non-null fields and
            // unknown enum values fall back to property defaults.
            encodeDefaults = true
            ignoreUnknownKeys = true
            coerceInputValues = true
        })

    suspend fun get(block: (settings: Settings?) -> Unit) {
        block(store.get())
    }

    suspend fun set(settings: Settings) {
        store.set(settings)
    }
}
