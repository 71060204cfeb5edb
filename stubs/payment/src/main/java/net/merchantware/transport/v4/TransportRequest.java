// Stand-in for the Merchantware SOAP client classes, which no registry serves: the transaction that
// Transport.web stages for the Genius device; only the fields the Genius device (payment) sets.
package net.merchantware.transport.v4;

import java.math.BigDecimal;

public class TransportRequest {
    public String transactionType;
    public BigDecimal amount;
    public String clerkId;
    public String orderNumber;
    public String dba;
    public String softwareName;
    public String softwareVersion;
    public String transactionId;
    public String terminalId;
    public boolean forceDuplicate;
    public TipDetails tipDetails;
}
