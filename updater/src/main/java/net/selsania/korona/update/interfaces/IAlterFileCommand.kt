/*
 * Declares a command with a target, optional move destination, boolean flags and follow-ups.
 */
package net.selsania.korona.update.interfaces

interface IAlterFileCommand : WithFollowUp {
    val target: String
    val moveTo: String?
    val unzip: Boolean
    val delete: Boolean
    val overwrite: Boolean
}
