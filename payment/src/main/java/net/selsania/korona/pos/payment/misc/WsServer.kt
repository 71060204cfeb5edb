/*
 * Publishes a Jakarta XML Web Services endpoint for a service implementation at an HTTP URI built
 * from the configured address, port and path. run publishes once the server is enabled and every
 * setting is usable, and marks the server as started. Each setter that changes a value stops the
 * endpoint, stores the value, then calls run again only if run was called before. close stops the
 * endpoint and clears that mark.
 */
package net.selsania.korona.pos.payment.misc

import jakarta.xml.ws.Endpoint
import java.io.Closeable
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.URI
import java.net.UnknownHostException
import java.util.function.Supplier
import org.apache.commons.logging.Log
import org.apache.commons.logging.LogFactory

class WsServer<T : Any>(
    private var m_serviceImplementationProvider: Supplier<T>?
) : Runnable, Closeable {
    private var m_enabled: Boolean = false
    /**
     * Set by run and cleared by close; it decides whether a configuration change republishes the
     * endpoint.
     */
    private var m_wasrunning: Boolean = false
    private var m_address: InetAddress? = null
    private var m_port: Int = 0
    private var m_path: String? = null
    private var m_endpoint: Endpoint? = null
    private var m_endpointURI: URI? = null
    /**
     * Asks the supplier on every read, so each run may publish a fresh instance if the supplier
     * creates one.
     */
    protected val implementation: T? get() {
        return m_serviceImplementationProvider?.get()
    }

    override fun close() {
        stopEndpoint()
        m_wasrunning = false
    }

    fun createEndpointURI(hostname: String, port: Int): URI {
        val host = if (hostname.contains(':') && !hostname.startsWith("[")) "[$hostname]" else hostname
        return URI.create("http://${host}:${port}${path}")
    }

    fun getAddress(): InetAddress? {
        return m_address
    }

    fun setAddress(value: InetAddress) {
        if (m_address == value) { return }
        startUpdate()
        m_address = value
        endUpdate()
    }

    var path: String?
        get() {
            return this.m_path
        }
        set(value) {
            // equals on a nullable receiver is null-safe in Kotlin, so a null path compares
            // without throwing.
            if (m_path.equals(value)) return
            startUpdate()
            m_path = value
            endUpdate()
        }
    var port: Int
        get() {
            return this.m_port
        }
        set(value) {
            if (m_port == value) { return }
            startUpdate()
            m_port = value
            endUpdate()
        }
    var isEnabled: Boolean
        get() {
            return this.m_enabled
        }
        set(value) {
            if (m_enabled == value) {
                return
            }
            startUpdate()
            m_enabled = value
            endUpdate()
        }

    override fun run() {
        m_wasrunning = true
        // Does nothing if an endpoint already exists or the server is disabled. A missing
        // implementation, empty path, port of zero or less, or null address also leaves it
        // unpublished, with no error.
        if( m_endpoint==null && m_enabled ) {
            var impl = implementation
            var path = path
            var port = port
            if( impl!=null && path!=null && path.isNotEmpty() && port>0 && m_address!=null ) {
                val hostAddress: String = m_address!!.getHostAddress()
                m_endpointURI = createEndpointURI(hostAddress, m_port)
                m_endpoint = Endpoint.create(impl)
                // Publish failures are only logged. m_endpoint stays set, so later run calls skip
                // publishing until a setter or close clears it.
                try {
                    publishServer()
                } catch (e: RuntimeException) {
                    LOG.warn(e.message, e)
                }
            }
        }
    }

    private fun startUpdate() {
        stopEndpoint()
    }

    private fun endUpdate() {
        if( m_wasrunning ) {
            this.run()
        }
    }

    protected fun publishServer() {
        m_endpoint!!.publish("$m_endpointURI")
    }

    protected fun stopServer() {
        if (m_endpoint != null) {
            try {
                m_endpoint!!.stop()
            }catch( _: NullPointerException) {
                // ignored
            }
        }
    }

    private fun stopEndpoint() {
        if (m_endpoint != null) {
            try {
                stopServer()
            } catch (e: RuntimeException) {
                LOG.error("Failed to stop endpoint $m_endpoint", e)
            } finally {
                // Cleared even when stopping fails, so the next run can create a new endpoint.
                m_endpoint = null
            }
        }
    }
    companion object {
        private val LOG: Log = LogFactory.getLog(WsServer::class.java)

        private var ANY4: Inet4Address? = null
        /**
         * Builds the all-zero IPv4 wildcard address on the first call and reuses it afterwards.
         */
        fun getAnyLocalInet4Address(): Inet4Address? {
            if (ANY4 == null) {
                try {
                    var addr = byteArrayOf(0, 0, 0, 0)
                    ANY4 = InetAddress.getByAddress(addr) as Inet4Address
                } catch (e: UnknownHostException) {
                    throw RuntimeException(e)
                }
            }
            return ANY4
        }

        private var ANY6: Inet6Address? = null
        fun getAnyLocalInet6Address(): Inet6Address? {
            if (ANY6 == null) {
                try {
                    var addr = byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
                    ANY6 = InetAddress.getByAddress(addr) as Inet6Address
                } catch (e: UnknownHostException) {
                    throw RuntimeException(e)
                }
            }
            return ANY6
        }
    }
    constructor(serviceImplementation:T): this(Supplier { serviceImplementation })
    constructor(serviceImplementation:T, address: InetAddress?, port: Int, path: String?):
            this(Supplier { serviceImplementation }, address, port, path)
    /**
     * Fields are set directly rather than through the setters, so construction never stops or
     * publishes an endpoint.
     */
    constructor(serviceImplementationProvider: Supplier<T>?, address: InetAddress?, port: Int, path: String?): this(serviceImplementationProvider) {
        m_port = port
        m_path = path
        m_address = address
    }
}
