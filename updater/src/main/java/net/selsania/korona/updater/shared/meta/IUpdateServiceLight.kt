/*
 * Extends IUpdateService with an optional callback that receives PosMacro lists.
 */
package net.selsania.korona.updater.shared.meta

import net.selsania.korona.update.enums.PosMacro

interface IUpdateServiceLight : IUpdateService {
    val macroCallback: ((List<PosMacro>) -> Unit)?
}
