package net.selsania.korona.pos.next.scoClient.utils

import kotlinx.serialization.json.Json

/**
 * The JSON of the page's API: fields with default values are written, unknown fields skipped.
 */
val genericJson: Json = Json {
    encodeDefaults = true
    ignoreUnknownKeys = true
}

/**
 * The bridge hands an answer to the page inside a single-quoted JavaScript string, so backslashes,
 * quotes and line breaks are escaped there.
 */
fun String.escapeForJavascript(): String = this
    .replace("\\", "\\\\")
    .replace("'", "\\'")
    .replace("\n", "\\n")
    .replace("\r", "\\r")
    .replace("\u2028", "\\u2028")
    .replace("\u2029", "\\u2029")

@JvmName("escapeStringForJavascript")
fun escapeForJavascript(value: String): String = value.escapeForJavascript()
