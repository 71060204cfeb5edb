// Stand-in for the Merchantware SOAP client classes, which no registry serves: the Genius reporting
// service; its port posts DetailsByTransportKey to the endpoint address.
package com.merchantwarehouse.schemas.genius._10.reporting;

import java.math.BigDecimal;

import javax.xml.namespace.QName;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebServiceClient;

import net.merchantware.transport.v4.SoapPort;

import org.w3c.dom.Element;

/**
 * Builds the Genius reporting client: its port sends the parameters through SoapPort.invoke and
 * copies Status, TotalAmountApproved and the PaymentDetail texts of the answer into a
 * TransactionResult.
 */
@WebServiceClient(name = "MustangReporting", targetNamespace = "http://schemas.merchantwarehouse.com/genius/10/Reporting/", wsdlLocation = "MustangReporting.wsdl")
public class MustangReporting extends Service {
    private static final String NAMESPACE = "http://schemas.merchantwarehouse.com/genius/10/Reporting/";

    public MustangReporting() {
        super(MustangReporting.class.getResource("MustangReporting.wsdl"), new QName(NAMESPACE, "MustangReporting"));
    }

    public MustangReportingSoap getMustangReportingSoap() {
        // In this stub the port is a plain Port object, unlike a wsimport-generated service, which
        // returns a JAX-WS proxy from Service.getPort.
        return new Port();
    }

    private static final class Port extends SoapPort implements MustangReportingSoap {
        Port() {
            super(NAMESPACE);
        }

        @Override
        public TransactionResult detailsByTransportKey(String merchantName, String merchantSiteId, String merchantKey, String transportKey) {
            Element result = invoke("DetailsByTransportKey", parameters("merchantName", merchantName, "merchantSiteId", merchantSiteId,
                    "merchantKey", merchantKey, "transportKey", transportKey));
            if (result == null) {
                return null;
            }
            TransactionResult transaction = new TransactionResult();
            String status = text(result, "Status");
            transaction.status = status == null ? StatusType.UNKNOWN : StatusType.valueOf(status.toUpperCase(java.util.Locale.ROOT));
            String total = text(result, "TotalAmountApproved");
            transaction.totalAmountApproved = total == null ? BigDecimal.ZERO : new BigDecimal(total);
            Element detail = child(result, "PaymentDetail");
            transaction.paymentDetails = new PaymentDetails();
            transaction.paymentDetails.paymentDetail = new PaymentDetail();
            transaction.paymentDetails.paymentDetail.paymentType = text(detail, "PaymentType");
            transaction.paymentDetails.paymentDetail.accountNumber = text(detail, "AccountNumber");
            transaction.paymentDetails.paymentDetail.authorizationCode = text(detail, "AuthorizationCode");
            transaction.paymentDetails.paymentDetail.token = text(detail, "Token");
            return transaction;
        }
    }
}
