/*
 * Sends a TStream to one fixed URI as an XML POST and reads the reply back as an RStream. Both
 * directions use the same Jackson XmlMapper, which handles Kotlin classes and leaves out null
 * properties. Each body is logged at debug level, and any mapping failure is rethrown as a
 * RuntimeException.
 */
package net.selsania.korona.pos.payment.device.datacap

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import jakarta.ws.rs.client.Client
import jakarta.ws.rs.client.Entity
import jakarta.ws.rs.core.MediaType
import java.net.URI
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class JaxRsDatacapClient(private val client: Client, private val baseURI: URI)
{

    /**
     * Built once per client; leaving out nulls keeps unset TStream sections, such as a null Admin,
     * out of the request XML.
     */
    private var xmlMapper: XmlMapper = createXmlMapper()
    private val LOG: Logger = LoggerFactory.getLogger(JaxRsDatacapClient::class.java)
    companion object
    {
        fun create(client: Client, targetUri: URI): JaxRsDatacapClient
        {
            return JaxRsDatacapClient(client, targetUri)
        }
    }

    private fun createXmlMapper(): XmlMapper
    {
        val xmlMapper = XmlMapper()
        xmlMapper.registerModule(KotlinModule.Builder().build())
        xmlMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)
        return xmlMapper
    }

    fun runTransaction(request: TStream): RStream
    {
        val response =
            client.target(baseURI)
                .request(MediaType.APPLICATION_XML)
                .post(Entity.entity(convertTStreamToRequest(request), MediaType.APPLICATION_XML))
        // The body is read as plain text and parsed with the shared mapper whatever the status
        // code is, so a reply that does not map to RStream surfaces as a RuntimeException from the
        // parse step.
        return convertXmlToRStream(response.readEntity(String::class.java))
    }

    private fun convertTStreamToRequest(request: TStream): String
    {
        return try
        {
            val mapperString = xmlMapper.writerWithDefaultPrettyPrinter().writeValueAsString(request)
            LOG.debug(mapperString)
            mapperString
        }
        catch (e: Exception)
        {
            throw RuntimeException(e)
        }
    }

    private fun convertXmlToRStream(xml: String): RStream
    {
        return try
        {
            LOG.debug(xml)
            xmlMapper.readValue(xml, RStream::class.java)
        }
        catch (e: Exception)
        {
            throw RuntimeException(e)
        }
    }
}
