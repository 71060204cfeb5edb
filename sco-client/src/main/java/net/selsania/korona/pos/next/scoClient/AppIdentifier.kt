/*
 * Supplies the application info: a changeable display name plus constant version and author
 * strings.
 */
package net.selsania.korona.pos.next.scoClient

import net.selsania.korona.pos.next.shared.utils.ApplicationInfo

object AppIdentifier : ApplicationInfo {
    override var name: String = "KORONA.pos-next SCO"
    const val version = "1.0.0"
    const val author = "Example Vendor Ltd"
}
