/*
 * Declares a command carrying an ordered list of PosMacro values.
 */
package net.selsania.korona.update.interfaces

import net.selsania.korona.update.enums.PosMacro

interface IBeanShellMacroCommand {
    val macros: List<PosMacro>
}
