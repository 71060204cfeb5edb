/*
 * Three kinds of filesystem entry: directory, regular file and symbolic link.
 */
package net.selsania.korona.update.enums

enum class FileType {
    DIRECTORY,
    FILE,
    SYMBOLIC_LINK
}
