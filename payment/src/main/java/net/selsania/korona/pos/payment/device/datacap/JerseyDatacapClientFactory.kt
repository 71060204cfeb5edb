/*
 * Builds a Jersey client for one Datacap endpoint and wraps it in a JaxRsDatacapClient. The
 * factory holds two timeouts and applies them to every client it makes, and each call to create
 * builds a new client. A response filter rewrites the content type of successful replies, and an
 * optional logger adds payload logging.
 */
package net.selsania.korona.pos.payment.device.datacap

import jakarta.ws.rs.client.Client
import jakarta.ws.rs.client.ClientBuilder
import jakarta.ws.rs.client.ClientRequestContext
import jakarta.ws.rs.client.ClientResponseContext
import jakarta.ws.rs.client.ClientResponseFilter
import jakarta.ws.rs.core.MediaType
import jakarta.ws.rs.ext.Provider
import java.net.URI
import java.time.Duration
import java.util.logging.Logger
import org.glassfish.jersey.client.ClientConfig
import org.glassfish.jersey.logging.LoggingFeature

class JerseyDatacapClientFactory(private val connectTimeout: Duration, private val readTimeout: Duration)
{
    fun create(url: URI, logger: Logger?): JaxRsDatacapClient
    {
        val config: ClientConfig = ClientConfig()
            .register(EnsureXmlContentTypeFilter::class.java)

        val javaApacheHttpClientTimeoutPropertyName = "jersey.config.client.connectTimeout"
        val javaApacheHttpClientReadTimeoutPropertyName = "jersey.config.client.readTimeout"
        // Jersey reads these properties as milliseconds, so a Duration of 5 seconds is passed as
        // 5000.
        config.property(javaApacheHttpClientTimeoutPropertyName, connectTimeout.toMillis())
        config.property(javaApacheHttpClientReadTimeoutPropertyName, readTimeout.toMillis())

        val client: Client = ClientBuilder.newClient(config)
        // With a null logger no LoggingFeature is registered; otherwise bodies are logged at the
        // logger's own level.
        if (logger != null)
        {
            client.register(
                LoggingFeature(
                    logger, logger.level,
                    LoggingFeature.Verbosity.PAYLOAD_ANY, null
                )
            )
        }
        return JaxRsDatacapClient.create(client, url)
    }

    @Provider
    class EnsureXmlContentTypeFilter: ClientResponseFilter
    {
        override fun filter(requestContext: ClientRequestContext?, responseContext: ClientResponseContext)
        {
            // Only status 200 is changed: its Content-Type is replaced with application/xml
            // whatever the server sent, while other statuses keep their header.
            if (responseContext.status == 200)
            {
                responseContext.headers.remove("Content-Type")
                responseContext.headers.add("Content-Type", MediaType.APPLICATION_XML)
            }
        }
    }
}
