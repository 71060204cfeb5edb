// Stand-in for the PAX POSLink library (com.pax.poslink): a payment request, only the fields and
// parsers the PAX device (payment) uses.
package com.pax.poslink;

import java.util.List;

public class PaymentRequest {
    private static final List<String> TRANS_TYPES = List.of("UNKNOWN", "AUTH", "SALE", "RETURN", "VOID",
            "POSTAUTH", "FORCEAUTH", "CAPTURE", "REPEATSALE", "CAPTUREALL", "ADJUST", "INQUIRY", "ACTIVATE",
            "DEACTIVATE", "RELOAD", "VOID SALE", "VOID RETURN", "VOID AUTH", "VOID POSTAUTH", "VOID FORCEAUTH",
            "VOID WITHDRAWAL", "REVERSAL", "WITHDRAWAL", "ISSUE", "CASHOUT", "REPLACE", "MERGE",
            "REPORTLOST", "REDEEM", "VERIFY", "REACTIVATE", "FORCED ISSUE", "FORCED ADD", "UNLOAD",
            "RENEW", "GET CONVERT DETAIL", "CONVERT", "TOKENIZE", "INCREMENTALAUTH", "BALANCE WITH LOCK",
            "REDEMPTION WITH UNLOCK", "REWARDS", "REENTER", "TRANSACTION ADJUSTMENT", "TRANSFER",
            "PREAUTH");
    private static final List<String> TENDER_TYPES = List.of("UNKNOWN", "ALL", "CREDIT", "DEBIT", "CHECK",
            "EBT_FOODSTAMP", "EBT_CASHBENEFIT", "GIFT", "LOYALTY", "CASH", "EBT");

    public int TransType;
    public int TenderType;
    public String Amount;
    public String AuthCode;
    public String ClerkID;
    public String ECRRefNum;
    public String ExtData;
    public String InvNum;
    public String OrigRefNum;

    /**
     * The number of a transaction type name, 0 (UNKNOWN) for a name the library does not know.
     */
    public int ParseTransType(String name) {
        return Math.max(0, TRANS_TYPES.indexOf(name));
    }

    public int ParseTenderType(String name) {
        return Math.max(0, TENDER_TYPES.indexOf(name));
    }

    static String transTypeName(int value) {
        return value >= 0 && value < TRANS_TYPES.size() ? TRANS_TYPES.get(value) : "UNKNOWN";
    }

    static String tenderTypeName(int value) {
        return value >= 0 && value < TENDER_TYPES.size() ? TENDER_TYPES.get(value) : "UNKNOWN";
    }
}
