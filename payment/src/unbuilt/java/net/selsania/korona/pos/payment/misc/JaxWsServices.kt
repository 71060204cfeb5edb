/*
 * Builds JAX-WS request-context settings in two steps: set names one or more context keys, to
 * binds a value, and the resulting modification puts that value under every named key when
 * applied. Modifications chain with andThen and run in order, while applyToPort applies one only
 * to objects that are BindingProviders and returns the object either way.
 */
package net.selsania.korona.pos.payment.misc

import jakarta.xml.ws.BindingProvider

import java.util.Objects
import java.util.stream.Stream

class JaxWsServices {
    companion object {
        fun set(vararg keys: String) = RequestContextPropertyAccess { value ->
            RequestContextModification { bindingProvider ->
                Stream.of(*keys).forEach {
                    // A null provider or request context quietly skips the key instead of failing.
                    bindingProvider?.requestContext?.put(it, value)
                }
            }
        }

        fun set(key: String) = RequestContextPropertyAccess { value ->
            RequestContextModification { bindingProvider ->
                bindingProvider?.requestContext?.put(key, value)
            }
        }

        /**
         * Both property names get the same value, e.g. setConnectTimeout(5000) puts 5000 under
         * each.
         */
        fun setConnectTimeout(value: Int?) = set("com.sun.xml.ws.connect.timeout", "com.sun.xml.internal.ws.connect.timeout")
            .to(value)

        fun setEndpointAddress(value: String?) = set("jakarta.xml.ws.service.endpoint.address").to(value)

        fun setPassword(value: String?) = set("jakarta.xml.ws.security.auth.password").to(value)

        fun setRequestTimeout(value: Int?) = set("com.sun.xml.ws.request.timeout", "com.sun.xml.internal.ws.request.timeout")
            .to(value)

        fun setUsername(value: String?) = set("jakarta.xml.ws.security.auth.username").to(value)
    }

    fun interface RequestContextModification {
        fun applyTo(bindingProvider: BindingProvider?)

        fun <T : Any?> T.applyToPort(): T = apply {
            if (this is BindingProvider) {
                applyTo(this)
            }
        }

        infix fun andThen(after: RequestContextModification?): RequestContextModification {
            // A null after is rejected with a NullPointerException before any composition happens.
            Objects.requireNonNull(after)
            return RequestContextModification {
                applyTo(it)
                after?.applyTo(it)
            }
        }
    }

    fun interface RequestContextPropertyAccess {
        infix fun to(value: Any?): RequestContextModification
    }
}
