// Stand-in for the Merchantware SOAP client classes, which no registry serves: the Merchantware credit
// service; its port posts PostAuthorization and Void to the endpoint address.
package com.merchantwarehouse.schemas.merchantware._40.credit;

import javax.xml.namespace.QName;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebServiceClient;

import net.merchantware.transport.v4.SoapPort;

import org.w3c.dom.Element;

/**
 * Builds the Merchantware credit client: both port calls go through SoapPort.invoke, and response
 * copies the answer's texts into a CreditResponse4, or returns null when there is no answer
 * element.
 */
@WebServiceClient(name = "Credit", targetNamespace = "http://schemas.merchantwarehouse.com/merchantware/40/Credit/", wsdlLocation = "Credit.wsdl")
public class Credit extends Service {
    private static final String NAMESPACE = "http://schemas.merchantwarehouse.com/merchantware/40/Credit/";

    public Credit() {
        super(Credit.class.getResource("Credit.wsdl"), new QName(NAMESPACE, "Credit"));
    }

    public CreditSoap getCreditSoap() {
        // In this stub the port is a plain Port object, unlike a wsimport-generated service, which
        // returns a JAX-WS proxy from Service.getPort.
        return new Port();
    }

    private static final class Port extends SoapPort implements CreditSoap {
        Port() {
            super(NAMESPACE);
        }

        @Override
        public CreditResponse4 postAuthorization(String merchantName, String merchantSiteId, String merchantKey, String invoiceNumber,
                String token, String amount, String registerNumber, String merchantTransactionId) {
            return response(invoke("PostAuthorization", parameters("merchantName", merchantName, "merchantSiteId", merchantSiteId,
                    "merchantKey", merchantKey, "invoiceNumber", invoiceNumber, "token", token, "amount", amount,
                    "registerNumber", registerNumber, "merchantTransactionId", merchantTransactionId)));
        }

        @Override
        public CreditResponse4 _void(String merchantName, String merchantSiteId, String merchantKey, String token,
                String registerNumber, String merchantTransactionId) {
            return response(invoke("Void", parameters("merchantName", merchantName, "merchantSiteId", merchantSiteId,
                    "merchantKey", merchantKey, "token", token, "registerNumber", registerNumber,
                    "merchantTransactionId", merchantTransactionId)));
        }

        private static CreditResponse4 response(Element result) {
            if (result == null) {
                return null;
            }
            CreditResponse4 response = new CreditResponse4();
            response.approvalStatus = text(result, "ApprovalStatus");
            response.amount = text(result, "Amount");
            response.cardType = text(result, "CardType");
            response.token = text(result, "Token");
            response.authorizationCode = text(result, "AuthorizationCode");
            response.errorMessage = text(result, "ErrorMessage");
            return response;
        }
    }
}
