/*
 * Pairs a JREActions value with a version string as one command.
 */
package net.selsania.korona.update.interfaces

import net.selsania.korona.update.enums.JREActions

interface IModifyJRECommand {
    val action: JREActions
    val version: String
}
