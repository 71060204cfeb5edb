package properties

import java.io.File

/**
 * A properties file edited line by line: addOrUpdate replaces the value of an existing key in place
 * or appends a new "key=value" line; comments, blank lines and order stay as they were until save.
 */
class PropertyFile(private val file: File) {
    private val lines: MutableList<String> = if (file.exists()) file.readLines().toMutableList() else mutableListOf()

    private fun keyOf(line: String): String? =
        line.trimStart().takeUnless { it.isEmpty() || it.startsWith("#") || it.startsWith("!") }
            ?.substringBefore('=')?.trim()

    fun addOrUpdate(key: String, value: String) {
        val index = lines.indexOfFirst { keyOf(it) == key }
        if (index >= 0) lines[index] = "$key=$value" else lines.add("$key=$value")
    }

    fun save() = file.writeText(lines.joinToString(System.lineSeparator(), postfix = System.lineSeparator()))
}
