/*
 * Declares a suspending call that takes an image encoded as a base64 string.
 */
package net.selsania.korona.pos.next.posClient.printer

suspend fun printOnLocalDevice(base64Image: String) {
    return
}
