/*
 * Advertises this server over multicast DNS when the configuration enables it. It opens a UDP
 * socket toward a probe host to learn which local address carries outbound traffic. It then binds
 * JmDNS to that address and registers an HTTP service named after the POS, carrying the
 * application port and name. Any exception is logged as a warning and otherwise ignored.
 */
package net.selsania.korona.pos.next.app.backend.utils

import java.net.DatagramSocket
import java.net.InetAddress

import javax.jmdns.JmDNS
import javax.jmdns.ServiceInfo

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.logger

fun multicastDNS() {
    if (Bootstrap.config.connection.multicastDns.enabled) {
        try {
            DatagramSocket().use { socket ->
                // Connecting a UDP socket sends nothing; it only selects the outgoing local address.
                // The system property multicastDns.routeProbeHost replaces the public probe address.
                socket.connect(InetAddress.getByName(System.getProperty("multicastDns.routeProbeHost", "8.8.8.8")), 12345);
                val posIp = socket.localAddress.hostAddress

                // Only the socket is closed by use; the JmDNS instance stays open, so the service
                // remains registered after this function returns.
                val jmdns = JmDNS.create(InetAddress.getByName(posIp))
                val serviceInfo = ServiceInfo.create(
                    "_http._tcp.local.",
                    "KORONA_POS_NEXT_" + Bootstrap.posNext.name,
                    Bootstrap.config.application.port,
                    "pos.next.application.name=" + Bootstrap.config.application.name
                )
                jmdns.registerService(serviceInfo)
            }
        } catch (e: Exception) {
            logger.warn("JmDNS failed to create jmdns instance")
        }
    }
}
