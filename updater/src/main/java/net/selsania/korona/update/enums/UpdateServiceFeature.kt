/*
 * Ten update-service capabilities: file operations, macros, JRE changes, POS info and
 * service-program handling.
 */
package net.selsania.korona.update.enums

enum class UpdateServiceFeature {
    ALTER_FILE,
    BEAN_SHELL_MACRO,
    FILE_DOWNLOAD,
    FILE_LIST,
    FILE_UPLOAD,
    MODIFY_JRE,
    POS_INFO,
    SERVICE_PROGRAM_MODIFY,
    SERVICE_PROGRAM_INFO,
    SERVICE_PROGRAM_INSTALL_INFO_RESPONSE
}
