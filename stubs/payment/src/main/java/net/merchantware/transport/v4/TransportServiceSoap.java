// Stand-in for the Merchantware SOAP client classes, which no registry serves: the Transport.web port.
package net.merchantware.transport.v4;

public interface TransportServiceSoap {
    TransportResponse createTransaction(String merchantName, String merchantSiteId, String merchantKey, TransportRequest request);
}
