package net.selsania.korona.updater.shared.utils

import kotlinx.serialization.json.Json

/**
 * Json for messages and records the updater stores itself (database rows, pid files).
 */
val json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

val prettyJson = Json(json) { prettyPrint = true }
