/*
 * Five lifecycle actions on a service program, from activation to installation.
 */
package net.selsania.korona.update.enums

enum class ServiceProgramAction {
    ACTIVATE,
    DEACTIVATE,
    UPDATE,
    REMOVE,
    INSTALL
}
