/*
 * Holds a shared message for features not implemented on the JVM.
 */
package net.selsania.korona.pos.payment.misc

object Messages {
        val notImplemented = "Not implemented for jvm"
    }
