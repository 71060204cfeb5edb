// Stand-in for the Merchantware SOAP client classes, which no registry serves: the Genius reporting port.
package com.merchantwarehouse.schemas.genius._10.reporting;

public interface MustangReportingSoap {
    TransactionResult detailsByTransportKey(String merchantName, String merchantSiteId, String merchantKey, String transportKey);
}
