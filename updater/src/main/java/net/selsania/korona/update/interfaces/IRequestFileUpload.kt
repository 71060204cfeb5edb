/*
 * Requests the upload of one file named by a single string.
 */
package net.selsania.korona.update.interfaces

interface IRequestFileUpload {
    val file: String
}
