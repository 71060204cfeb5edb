/*
 * Reads and writes flat key=value files through kotlinx Properties maps; writeProperties emits "k
 * = v" lines, which read parses back.
 */
package net.selsania.korona.updater.shared.utils

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.serializer

inline fun <reified T> Properties.read(file: File): T {
    return file.readLines().associate { line ->
        val key = line.substringBefore("=").trimEnd()
        val value = line.substringAfter("=").trimStart()
        key to value
    }.let {
        decodeFromStringMap(serializersModule.serializer<T>(), it)
    }
}

inline fun <reified T> T.writeProperties(file: File) = OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8).use {
    Properties.Default.encodeToStringMap(Properties.Default.serializersModule.serializer<T>(), this).forEach { (k, v) ->
        it.appendLine("$k = $v")
    }
}
