/*
 * Five kinds of update service, including service programs and launcher variants.
 */
package net.selsania.korona.update.enums

enum class UpdateServiceType {
    SERVICE_PROGRAM,
    PRE_LAUNCHER,
    LAUNCHER,
    HEADLESS_LAUNCHER,
    SERVICE_PROGRAM_LITE
}
