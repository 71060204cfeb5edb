/*
 * Requires implementers to expose a nullable sequence number that callers can both read and
 * reassign.
 */
package net.selsania.korona.pos.payment.device.datacap

interface Admin {
    var sequenceNo: String?
}
