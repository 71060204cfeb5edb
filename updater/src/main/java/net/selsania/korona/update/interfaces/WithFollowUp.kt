/*
 * Lets a command carry an optional list of untyped follow-up commands.
 */
package net.selsania.korona.update.interfaces

interface WithFollowUp {
    val followUpCommands: List<Any>?
}
