package net.selsania.korona.pos.payment.misc

import java.net.URI
import java.time.Duration
import java.util.function.Supplier

/**
 * Interface to provide web service clients that can be initialized with parameters
 * that are only known on runtime
 */
interface WsProvider<T>: Supplier<T> {
    val endpointURI: URI?
    fun hasEndpointURI():Boolean
    /**
     * Every argument may be null, so a client can be set up without credentials or timeouts.
     */
    fun setEndpointURI(endpointURI:URI?, username:String?, password:String?, requestTimeout:Duration?, connectTimeout:Duration?)
}
