// Stand-in for the PAX POSLink library (com.pax.poslink): the outcome of the exchange with the
// terminal (not of the payment itself, which lies in the PaymentResponse).
package com.pax.poslink;

public class ProcessTransResult {
    public int Code;
    public String Msg;

    ProcessTransResult(int code, String msg) {
        this.Code = code;
        this.Msg = msg;
    }
}
