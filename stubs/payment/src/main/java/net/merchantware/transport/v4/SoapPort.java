// Stand-in for the Merchantware SOAP client classes, which no registry serves: the shared part of
// the service ports. A call posts a SOAP 1.1 envelope with the operation and its parameters to the
// endpoint address of the request context and reads the answer's elements by name. The system
// property "merchantware.host" (for example http://127.0.0.1:8080) replaces the scheme, host and
// port of the fixed Merchantware addresses, so a run or test points them at a stand-in host.
package net.merchantware.transport.v4;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import jakarta.xml.ws.Binding;
import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.EndpointReference;
import jakarta.xml.ws.WebServiceException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class SoapPort implements BindingProvider {
    private final Map<String, Object> requestContext = new HashMap<>();
    private final Map<String, Object> responseContext = new HashMap<>();
    private final String namespace;

    protected SoapPort(String namespace) {
        this.namespace = namespace;
    }

    @Override
    public Map<String, Object> getRequestContext() {
        return requestContext;
    }

    @Override
    public Map<String, Object> getResponseContext() {
        return responseContext;
    }

    @Override
    public Binding getBinding() {
        // In this stub, getBinding gives null. A JAX-WS port proxy returns its SOAP binding,
        // through which callers reach the handler chain.
        return null;
    }

    @Override
    public EndpointReference getEndpointReference() {
        // This stub always throws here. A JAX-WS port on a SOAP/HTTP binding returns a
        // W3CEndpointReference instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public <T extends EndpointReference> T getEndpointReference(Class<T> clazz) {
        throw new UnsupportedOperationException();
    }

    /**
     * Parameters with a null value are left out. Returns the operation's result element of the
     * answer (null when the answer has none); text, child and children read it.
     */
    protected Element invoke(String operation, Map<String, ?> parameters) {
        URI endpoint = URI.create(String.valueOf(requestContext.get(ENDPOINT_ADDRESS_PROPERTY)));
        String host = System.getProperty("merchantware.host");
        if (host != null) {
            endpoint = URI.create(host + endpoint.getRawPath());
        }
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        body.append('<').append(operation).append(" xmlns=\"").append(namespace).append("\">");
        for (Map.Entry<String, ?> parameter : parameters.entrySet()) {
            if (parameter.getValue() != null) {
                body.append('<').append(parameter.getKey()).append('>')
                        .append(escape(String.valueOf(parameter.getValue())))
                        .append("</").append(parameter.getKey()).append('>');
            }
        }
        body.append("</").append(operation).append("></soap:Body></soap:Envelope>");
        Object timeout = requestContext.get("com.sun.xml.ws.request.timeout");
        HttpRequest request = HttpRequest.newBuilder(endpoint)
                .header("Content-Type", "text/xml; charset=utf-8")
                .header("SOAPAction", "\"" + namespace + operation + "\"")
                .timeout(Duration.ofMillis(timeout instanceof Integer millis && millis > 0 ? millis : 60000))
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        try {
            HttpResponse<byte[]> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
            // In this stub, any status other than 200 becomes a plain WebServiceException that
            // names only the status and leaves the fault body unread. A JAX-WS runtime turns a
            // SOAP fault into a SOAPFaultException that carries the fault.
            if (response.statusCode() != 200) {
                throw new WebServiceException(operation + " failed with HTTP " + response.statusCode());
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(response.body())).getDocumentElement();
            NodeList results = envelope.getElementsByTagNameNS("*", operation + "Result");
            if (results.getLength() == 0) {
                return null;
            }
            return (Element) results.item(0);
        } catch (IOException | org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
            throw new WebServiceException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new WebServiceException(e);
        }
    }

    protected static Map<String, Object> parameters(Object... namesAndValues) {
        Map<String, Object> ret = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            ret.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return ret;
    }

    /**
     * The text of the first descendant element with this local name, or null.
     */
    public static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : element.getTextContent();
    }

    public static Element child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        NodeList nodes = parent.getElementsByTagNameNS("*", name);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    public static List<Element> children(Element parent, String name) {
        List<Element> ret = new java.util.ArrayList<>();
        if (parent != null) {
            NodeList nodes = parent.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node instanceof Element element && name.equals(element.getLocalName())) {
                    ret.add(element);
                }
            }
        }
        return ret;
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
