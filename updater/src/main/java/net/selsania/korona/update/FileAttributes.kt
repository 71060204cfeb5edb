/*
 * Holds a file's hidden, readable, writable and executable flags, serializable with
 * kotlinx.serialization.
 */
package net.selsania.korona.update

import kotlinx.serialization.Serializable

@Serializable
data class FileAttributes(
    val hidden: Boolean,
    val readable: Boolean,
    val writable: Boolean,
    val executable: Boolean,
)
