// Stand-in for the Merchantware SOAP client classes, which no registry serves: the tip part of a
// transport request.
package net.merchantware.transport.v4;

import java.math.BigDecimal;

public class TipDetails {
    public BigDecimal eligibleAmount;
}
