/*
 * Sealed type for transaction requests; each variant exposes a mutable, nullable sequence number.
 */
package net.selsania.korona.pos.payment.device.datacap

sealed interface Transaction
{
    var sequenceNo: String?
}
