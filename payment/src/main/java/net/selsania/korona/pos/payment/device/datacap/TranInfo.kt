/*
 * Sealed marker with no members; implementations must share this package and module.
 */
package net.selsania.korona.pos.payment.device.datacap

sealed interface TranInfo
