// Stand-in for the PAX POSLink library (com.pax.poslink), which no registry serves. Holds only
// the members the PAX device (payment) calls. ProcessTrans sends the PaymentRequest to the
// terminal at CommSetting destIP:destPort as key=value lines over HTTP and reads the
// PaymentResponse back in the same form, so a run or test points the setting at a stand-in
// terminal on 127.0.0.1.
package com.pax.poslink;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Properties;

public class PosLink {
    public PaymentRequest PaymentRequest;
    public PaymentResponse PaymentResponse;

    private CommSetting commSetting;

    public void SetCommSetting(CommSetting commSetting) {
        this.commSetting = commSetting;
    }

    /**
     * Msg starts with "SUCCESS" when the terminal answered; otherwise it names the failure and
     * PaymentResponse stays unset.
     */
    public ProcessTransResult ProcessTrans() {
        PaymentRequest request = PaymentRequest;
        if (commSetting == null || request == null) {
            return new ProcessTransResult(-1, "ERROR: no communication setting or request");
        }
        Properties fields = new Properties();
        put(fields, "TransType", PaymentRequest.transTypeName(request.TransType));
        put(fields, "TenderType", PaymentRequest.tenderTypeName(request.TenderType));
        put(fields, "Amount", request.Amount);
        put(fields, "AuthCode", request.AuthCode);
        put(fields, "ClerkID", request.ClerkID);
        put(fields, "ECRRefNum", request.ECRRefNum);
        put(fields, "ExtData", request.ExtData);
        put(fields, "InvNum", request.InvNum);
        put(fields, "OrigRefNum", request.OrigRefNum);
        try {
            StringWriter body = new StringWriter();
            fields.store(body, null);
            HttpRequest httpRequest = HttpRequest.newBuilder(
                            URI.create("http://" + commSetting.destIP + ":" + commSetting.destPort + "/poslink"))
                    .timeout(Duration.ofMillis(Long.parseLong(commSetting.timeOut)))
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
            HttpResponse<String> httpResponse = HttpClient.newHttpClient()
                    .send(httpRequest, HttpResponse.BodyHandlers.ofString());
            if (httpResponse.statusCode() != 200) {
                return new ProcessTransResult(-1, "ERROR: HTTP " + httpResponse.statusCode());
            }
            Properties answer = new Properties();
            answer.load(new StringReader(httpResponse.body()));
            PaymentResponse response = new PaymentResponse();
            response.ApprovedAmount = answer.getProperty("ApprovedAmount");
            response.AuthCode = answer.getProperty("AuthCode");
            response.BogusAccountNum = answer.getProperty("BogusAccountNum");
            response.CardType = answer.getProperty("CardType");
            response.ExtData = answer.getProperty("ExtData");
            response.Message = answer.getProperty("Message");
            response.RefNum = answer.getProperty("RefNum");
            response.ResultCode = answer.getProperty("ResultCode");
            response.ResultTxt = answer.getProperty("ResultTxt");
            response.SignData = answer.getProperty("SignData");
            PaymentResponse = response;
            return new ProcessTransResult(0, "SUCCESS");
        } catch (IOException | RuntimeException e) {
            return new ProcessTransResult(-1, "ERROR: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new ProcessTransResult(-1, "ERROR: interrupted");
        }
    }

    private static void put(Properties fields, String key, String value) {
        if (value != null) {
            fields.setProperty(key, value);
        }
    }
}
