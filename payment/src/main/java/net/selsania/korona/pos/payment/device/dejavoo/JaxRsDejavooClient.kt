/*
 * Fetches a Dejavoo transaction result as XML over a JAX-RS client, and provides a response filter
 * that marks successful responses as XML so they can be read as TransactionResponse even when the
 * server labels them differently.
 */
package net.selsania.korona.pos.payment.device.dejavoo

import jakarta.ws.rs.client.Client
import jakarta.ws.rs.client.ClientRequestContext
import jakarta.ws.rs.client.ClientResponseContext
import jakarta.ws.rs.client.ClientResponseFilter
import jakarta.ws.rs.core.HttpHeaders
import jakarta.ws.rs.core.MediaType
import java.net.URI

class JaxRsDejavooClient(val client: Client, val targetUri: URI) {

    /**
     * Sends a GET to the given uri, asking for XML; JAX-RS throws on a non-2xx status rather than
     * returning null.
     */
    fun runTransaction(authKey: String, uri: URI): TransactionResponse? {
        val target = client.target(uri)
        return target.request(MediaType.APPLICATION_XML_TYPE).get(TransactionResponse::class.java)
    }

    /**
     * Takes effect only on a client it is registered with; a 200 body labelled text/plain then
     * reaches the XML reader, while other statuses keep their header.
     */
    class EnsureXmlContentTypeFilter : ClientResponseFilter {

        override fun filter(
            requestContext: ClientRequestContext?,
            responseContext: ClientResponseContext?,
        ) {
            // Successful responses are always treated as XML, whatever content type was sent
            if (responseContext?.status == 200) {
                // Remove the existing Content-Type header
                responseContext.headers?.remove(HttpHeaders.CONTENT_TYPE)
                // Add Content-Type header with application/xml
                responseContext.headers?.add(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_XML)
            }
        }
    }
}
