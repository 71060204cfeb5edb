// Stand-in for the Merchantware SOAP client classes, which no registry serves: the Transport.web answer
// with the transport key the Genius device needs.
package net.merchantware.transport.v4;

public class TransportResponse {
    public String transportKey;
    public String validationKey;
    public ArrayOfMessage messages;
}
