/*
 * Lists the two accepted type-argument values, SERVICE_PROGRAM and LAUNCHER.
 */
package net.selsania.korona.updater.shared.enums

enum class UpdateServiceTypeArgument {
    SERVICE_PROGRAM, LAUNCHER;
}
