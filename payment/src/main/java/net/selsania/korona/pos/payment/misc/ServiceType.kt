/*
 * Lists service types with a key and a description; toString gives the description, or "" if it is
 * null.
 */
package net.selsania.korona.pos.payment.misc

enum class ServiceType(private var key:String?, private var description:String?) {
    MERCHANTWARE("merchantware", "Merchantware Service");

    fun description(): String? {
        return description
    }

    fun key(): String? {
        return key
    }

    override fun toString(): String {
        return description ?: ""
    }

}
