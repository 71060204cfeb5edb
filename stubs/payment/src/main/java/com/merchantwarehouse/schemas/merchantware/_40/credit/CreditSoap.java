// Stand-in for the Merchantware SOAP client classes, which no registry serves: the Merchantware credit port.
package com.merchantwarehouse.schemas.merchantware._40.credit;

public interface CreditSoap {
    CreditResponse4 postAuthorization(String merchantName, String merchantSiteId, String merchantKey, String invoiceNumber,
            String token, String amount, String registerNumber, String merchantTransactionId);

    CreditResponse4 _void(String merchantName, String merchantSiteId, String merchantKey, String token,
            String registerNumber, String merchantTransactionId);
}
