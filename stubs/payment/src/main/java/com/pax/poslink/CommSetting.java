// Stand-in for the PAX POSLink library (com.pax.poslink), which no registry serves: the
// connection settings of the terminal, only the fields the PAX device (payment) sets.
package com.pax.poslink;

public class CommSetting {
    public String destIP;
    public String destPort;
    public String type;
    public String timeOut = "60000";
}
