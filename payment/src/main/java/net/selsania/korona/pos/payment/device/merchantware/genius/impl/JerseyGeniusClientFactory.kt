/*
 * Builds a Genius client on a new Jersey JAX-RS client pointed at the given URL. Logging is
 * optional: it is attached only when a logger is passed in, and it is set on the config before the
 * client is created from that config.
 */
package net.selsania.korona.pos.payment.device.merchantware.genius.impl

import jakarta.ws.rs.client.ClientBuilder
import java.net.URI
import java.util.logging.Logger
import net.selsania.korona.pos.payment.device.merchantware.genius.Genius
import org.glassfish.jersey.client.ClientConfig
import org.glassfish.jersey.logging.LoggingFeature

class JerseyGeniusClientFactory(
) {
    fun create(url: URI, logger: Logger?): Genius {
        val config = ClientConfig()
        // PAYLOAD_ANY makes Jersey log message bodies of any media type, not only text.
        logger?.also { logger -> config.register(LoggingFeature(logger, LoggingFeature.Verbosity.PAYLOAD_ANY)) }

        return JaxRsGeniusSkuClient.create(
            ClientBuilder.newClient(config),
            url
        )
    }

    companion object {
        val LOG: Logger = Logger.getLogger(JerseyGeniusClientFactory::class.java.name)
    }
}
