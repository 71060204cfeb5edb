// Stand-in for the Merchantware SOAP client classes, which no registry serves: the Transport.web
// service; its port posts createTransaction to the endpoint address.
package net.merchantware.transport.v4;

import javax.xml.namespace.QName;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebServiceClient;

import org.w3c.dom.Element;

@WebServiceClient(name = "TransportService", targetNamespace = "http://transport.merchantware.net/v4/", wsdlLocation = "TransportService.wsdl")
public class TransportService extends Service {
    private static final String NAMESPACE = "http://transport.merchantware.net/v4/";

    public TransportService() {
        super(TransportService.class.getResource("TransportService.wsdl"), new QName(NAMESPACE, "TransportService"));
    }

    public TransportServiceSoap getTransportServiceSoap() {
        // Each port here starts with an empty request context, so the caller must set
        // ENDPOINT_ADDRESS_PROPERTY before calling it. A JAX-WS port starts out pointed at the
        // address in its WSDL.
        return new Port();
    }

    private static final class Port extends SoapPort implements TransportServiceSoap {
        Port() {
            super(NAMESPACE);
        }

        @Override
        public TransportResponse createTransaction(String merchantName, String merchantSiteId, String merchantKey, TransportRequest request) {
            Element result = invoke("CreateTransaction", parameters("merchantName", merchantName, "merchantSiteId", merchantSiteId,
                    "merchantKey", merchantKey, "TransactionType", request.transactionType, "Amount", request.amount,
                    "ClerkId", request.clerkId, "OrderNumber", request.orderNumber, "Dba", request.dba,
                    "SoftwareName", request.softwareName, "SoftwareVersion", request.softwareVersion,
                    "TransactionId", request.transactionId, "TerminalId", request.terminalId,
                    "ForceDuplicate", request.forceDuplicate,
                    "EligibleAmount", request.tipDetails == null ? null : request.tipDetails.eligibleAmount));
            if (result == null) {
                return null;
            }
            TransportResponse response = new TransportResponse();
            response.transportKey = text(result, "TransportKey");
            response.validationKey = text(result, "ValidationKey");
            response.messages = new ArrayOfMessage();
            for (Element element : children(child(result, "Messages"), "Message")) {
                Message message = new Message();
                message.field = text(element, "Field");
                message.information = text(element, "Information");
                response.messages.message.add(message);
            }
            return response;
        }
    }
}
