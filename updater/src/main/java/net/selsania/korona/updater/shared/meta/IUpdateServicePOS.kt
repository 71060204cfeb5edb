/*
 * Marker extending IUpdateServiceLight; it adds no members of its own.
 */
package net.selsania.korona.updater.shared.meta

interface IUpdateServicePOS : IUpdateServiceLight {
}
