/*
 * Lazily builds a JAX-WS port from the supplied source and configures its request context with the
 * endpoint address, an Accept-Encoding gzip header, and any username, password and timeouts that
 * are set. The five-argument setEndpointURI replaces every setting and drops the cached port, so
 * the next get() rebuilds it. The timeout setters also push the new value straight onto a port
 * that is already built. An endpoint must be set before get(), or DeviceCreationException is
 * thrown.
 */
package net.selsania.korona.pos.payment.misc

import jakarta.jws.WebService
import jakarta.xml.ws.Service
import java.net.URI
import java.time.Duration
import java.util.Objects
import java.util.Optional
import java.util.function.Function
import java.util.function.Supplier
import java.util.stream.Stream
import net.selsania.korona.pos.payment.misc.model.DeviceCreationException
import net.selsania.util.Try
import org.apache.commons.logging.Log
import org.apache.commons.logging.LogFactory
import org.xnap.commons.i18n.I18n
import org.xnap.commons.i18n.I18nFactory

class JavaxWsProvider<T>(
    private val koronaServiceType: ServiceType,
    portSource: Supplier<T>
): WsProvider<T> {
    /**
     * A null supplier fails here at construction rather than on the first get().
     */
    private val portSource: Supplier<T> = Objects.requireNonNull(portSource)
    private var connectTimeout: Duration? = null
    override var endpointURI: URI? = null
        private set
    private var password: String? = null
    private var requestTimeout: Duration? = null
    /**
     * Cached configured port; null means it has not been built yet or was dropped by the
     * five-argument setEndpointURI.
     */
    private var service: T? = null
    private var username: String? = null

    fun getConnectTimeout(): Duration? {
        return this.connectTimeout
    }

    fun getRequestTimeout(): Duration? {
        return this.requestTimeout
    }

    override fun get(): T {
        if (this.service == null) {
            if (endpointURI == null) {
                throw DeviceCreationException(I18N.tr("{0} ist nicht verfügbar.", koronaServiceType.description()))
            }
            try {
                // Each optional setting becomes a zero- or one-element stream, so absent ones drop
                // out. The reduce starts from the endpoint and header modification and chains the
                // rest with andThen. For example, a username plus a 30 s request timeout gives
                // endpoint, headers, username, then request timeout 30000. The field is assigned
                // only on success, so a failed build is retried on the next call.
                this.service = Stream.of(
                        ofNullable(this.username).map(JaxWsServices.Companion::setUsername),
                        ofNullable(this.password).map(JaxWsServices.Companion::setPassword),
                        ofNullable(this.requestTimeout).map(TO_MILLIS).map(JaxWsServices.Companion::setRequestTimeout),
                        ofNullable(this.connectTimeout).map(TO_MILLIS).map(JaxWsServices.Companion::setConnectTimeout)
                    )
                    .flatMap(Function.identity())
                    .reduce(
                        JaxWsServices
                            .setEndpointAddress(endpointURI.toString())
                            ?.andThen(JaxWsServices.set("jakarta.xml.ws.http.request.headers").to(httpRequestHeaders())),
                        { first, second -> first?.andThen(second) })
                    ?.applyToPort(portSource.get())
            } catch (e: RuntimeException) {
                // Logs the endpoint that failed and rethrows the exception unchanged.
                LOG.error(endpointURI.toString(), e)
                throw e
            }
        }
        // Reached only if applyToPort returned null, meaning the supplier produced no port.
        return this.service ?: throw DeviceCreationException("Failed to create Service for Payment Device")
    }

    fun setConnectTimeout(connectTimeout: Duration?) {
        this.connectTimeout = connectTimeout
        service?.let {
            // A null timeout is passed through as the property value instead of being skipped.
            JaxWsServices.setConnectTimeout(connectTimeout?.let { timeout -> TO_MILLIS.apply(timeout) })?.applyToPort(it)
        }
    }

    override fun hasEndpointURI() = endpointURI != null

    /**
     * Unlike the five-argument overload, this keeps the cached port, which stays bound to its old
     * address.
     */
    fun setEndpointURI(endpointURI: URI?) {
        this.endpointURI = endpointURI
    }

    override fun setEndpointURI(
        endpointURI: URI?,
        username: String?,
        password: String?,
        requestTimeout: Duration?,
        connectTimeout: Duration?
    ) {
        // Dropping the cache makes get() rebuild the port with the new settings.
        this.service = null
        this.endpointURI = endpointURI
        this.username = username
        this.password = password
        this.requestTimeout = requestTimeout
        this.connectTimeout = connectTimeout
    }

    fun setRequestTimeout(requestTimeout: Duration?) {
        this.requestTimeout = requestTimeout
        service?.let {
            JaxWsServices.setRequestTimeout(requestTimeout?.let { timeout -> TO_MILLIS.apply(timeout) })?.applyToPort(it)
        }
    }

    companion object {
        private val I18N: I18n = I18nFactory.getI18n(JavaxWsProvider::class.java)
        private val LOG: Log = LogFactory.getLog(JavaxWsProvider::class.java)
        /**
         * Converts to whole milliseconds as Int; for example, 2.5 s becomes 2500.
         */
        private val TO_MILLIS  = Function<Duration, Int> { it.toMillis().toInt() }

        fun <T, S: Service> create(
            koronaServiceType: ServiceType,
            serviceType: Class<T>?,
            serviceStub: S,
            portSource: Function<S, T>
        ): JavaxWsProvider<T> {
            // The port is not obtained from the service stub until get() calls the supplier.
            return JavaxWsProvider(
                koronaServiceType,
                Supplier { portSource.apply(serviceStub) })
        }

        fun getWebServiceName(serviceType: Class<*>): String {
            // Uses the @WebService name when it is non-empty. If it is empty, loads the
            // endpointInterface class and recurses into it, stopping at the empty name when that
            // class is serviceType itself; otherwise falls back to ws.name. Without the
            // annotation, it returns the simple class name.
            return Optional.ofNullable(serviceType.getAnnotation(WebService::class.java)).map { ws ->
                if (ws.name.isEmpty()) {
                    Try.of(ws.endpointInterface)
                        .map{ Class.forName(it) }
                        .map{ if (it == serviceType) ws.name else getWebServiceName(it) }
                        .orElseGet { ws.name }
                } else {
                    ws.name
                }
            }.orElseGet(serviceType::getSimpleName)
        }

        /**
         * Builds a fresh map on each call, which is placed in the request context under the HTTP
         * request headers key.
         */
        private fun httpRequestHeaders(): Map<String, List<String>> = hashMapOf(Pair("Accept-Encoding", listOf("gzip")))

        private fun <T> ofNullable(value: T?): Stream<T> {
            return if (value == null) Stream.empty() else Stream.of(value)
        }
    }
}
