/*
 * Provides a small fluent builder: set(key).to(value) yields a RequestContextModification that
 * writes into a BindingProvider's request context. Modifications chain with andThen and run in
 * order on one provider. applyToPort applies the chain to a port and returns the port. The static
 * helpers cover the endpoint, credentials and timeouts used by JavaxWsProvider.
 */
package net.selsania.korona.pos.payment.misc

import jakarta.xml.ws.BindingProvider
import java.util.Objects

class JaxWsServices {
    fun interface RequestContextModification {
        fun applyTo(bp: BindingProvider?)
        /**
         * The combined modification runs this one first and then after, on the same provider, so a
         * later write to the same key wins.
         */
        fun andThen(after: RequestContextModification?): RequestContextModification {
            Objects.requireNonNull(after)
            return RequestContextModification {
                    bp: BindingProvider? ->
                applyTo(bp)
                after?.applyTo(bp)
            }
        }

        /**
         * A port that is not a BindingProvider is returned unchanged and unconfigured.
         */
        fun <T> applyToPort(port: T?): T? {
            if (port is BindingProvider) {
                applyTo(port)
            }
            return port
        }
    }

    fun interface RequestContextPropertyAccess {
        fun to(value: Any?): RequestContextModification
    }

    companion object {
        /**
         * Does nothing if the provider or its request context is null.
         */
        fun set(key: String): RequestContextPropertyAccess {
            return RequestContextPropertyAccess {
                    value: Any? ->
                RequestContextModification {
                        bp: BindingProvider? ->
                    bp?.requestContext?.put(key, value)
                }
            }
        }

        /**
         * Writes the same value under every given key, in the order given.
         */
        fun set(vararg keys: String): RequestContextPropertyAccess {
            return RequestContextPropertyAccess {
                    value: Any? ->
                RequestContextModification {
                        bp: BindingProvider? ->
                    keys.asSequence().forEach { key: String ->
                        bp?.requestContext?.let { map ->
                            map[key] = value
                        }
                    }
                }
            }
        }

        /**
         * The value is expected in milliseconds, as produced by JavaxWsProvider's conversion.
         */
        fun setConnectTimeout(value: Int?): RequestContextModification? {
            // set both the standalone and the JDK-internal property name
            return set("com.sun.xml.ws.connect.timeout", "com.sun.xml.internal.ws.connect.timeout").to(value)
        }

        /**
         * Uses the standard JAX-WS endpoint address property, which JavaxWsProvider always applies
         * first.
         */
        fun setEndpointAddress(value: String?): RequestContextModification? {
            return set(BindingProvider.ENDPOINT_ADDRESS_PROPERTY).to(value)
        }

        fun setPassword(value: String?): RequestContextModification? {
            return set(BindingProvider.PASSWORD_PROPERTY).to(value)
        }

        fun setRequestTimeout(value: Int?): RequestContextModification? {
            // set both the standalone and the JDK-internal property name
            return set("com.sun.xml.ws.request.timeout", "com.sun.xml.internal.ws.request.timeout").to(value)
        }

        fun setUsername(value: String?): RequestContextModification? {
            return set(BindingProvider.USERNAME_PROPERTY).to(value)
        }
    }
}
