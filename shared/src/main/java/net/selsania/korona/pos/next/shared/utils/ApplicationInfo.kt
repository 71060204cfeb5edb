/*
 * Supplies the name that switchKioskMode hands to AutoLaunch as the app's identifier.
 */
package net.selsania.korona.pos.next.shared.utils

interface ApplicationInfo {
    var name: String
}
