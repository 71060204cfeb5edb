/*
 * Declares no members; it gives types such as AdjustAmount a shared amount type.
 */
package net.selsania.korona.pos.payment.device.datacap

interface Amount
