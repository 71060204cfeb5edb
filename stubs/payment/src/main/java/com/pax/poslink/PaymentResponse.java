// Stand-in for the PAX POSLink library (com.pax.poslink): the terminal's answer to a payment
// request, only the fields the PAX device (payment) reads.
package com.pax.poslink;

public class PaymentResponse {
    public String ApprovedAmount;
    public String AuthCode;
    public String BogusAccountNum;
    public String CardType;
    public String ExtData;
    public String Message;
    public String RefNum;
    public String ResultCode;
    public String ResultTxt;
    public String SignData;
}
