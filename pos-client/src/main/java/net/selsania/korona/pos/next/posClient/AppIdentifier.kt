/*
 * Describes the POS client as an ApplicationInfo, with a mutable name and constant version and
 * author strings.
 */
package net.selsania.korona.pos.next.posClient

import net.selsania.korona.pos.next.shared.utils.ApplicationInfo

object AppIdentifier : ApplicationInfo {
    override var name = "KORONA.pos-next POS Client"
    const val version = "1.0.0"
    const val author = "Example Vendor"
}
