/*
 * Stand-in for KStore's file back end (io.github.xxfast:kstore-file): the value is encoded with
 * the given Json into the file; a missing or unreadable file reads as no value.
 */
package io.github.xxfast.kstore.file

import io.github.xxfast.kstore.KStore
import java.io.File
import kotlinx.io.files.Path
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

inline fun <reified T : Any> storeOf(file: Path, default: T? = null, json: Json = Json): KStore<T> =
    fileStore(File(file.toString()), default, json, serializer<T>())

fun <T : Any> fileStore(file: File, default: T?, json: Json, serializer: KSerializer<T>): KStore<T> =
    KStore(
        default = default,
        read = {
            runCatching { json.decodeFromString(serializer, file.readText()) }.getOrNull()
        },
        write = { value ->
            if (value == null) {
                file.delete()
            } else {
                file.absoluteFile.parentFile?.mkdirs()
                val tmp = File(file.absolutePath + ".tmp")
                tmp.writeText(json.encodeToString(serializer, value))
                if (!tmp.renameTo(file)) {
                    file.writeText(tmp.readText())
                    tmp.delete()
                }
            }
        },
    )
