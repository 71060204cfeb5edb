/*
 * Runs a ZVT refund by reusing the authorization workflow's Request, Response and send path.
 * startNonBlocking fills a RefundMessage from the Request's password, amount, currency and payment
 * type, and does not read the Request's cashback amount or printer-ready flag. The inherited send
 * then fills one Response from the terminal's state info messages.
 */
package net.selsania.korona.pos.zvt.workflow;

import java.util.Optional;

import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.messages.definitions.AuthorizationStatusbyte;
import net.selsania.korona.pos.zvt.messages.definitions.CurrencyCode;
import net.selsania.korona.pos.zvt.messages.definitions.RefundMessage;

public class SimpleRefundWorkflow extends SimpleAuthorizationWorkflow {

    public SimpleRefundWorkflow(ApplicationConnection applicationConnection, IntermediateStatusHandler intermediateStatusHandler, PrintHandler printHandler) {
        super(applicationConnection, intermediateStatusHandler, printHandler);
    }

    @Override
    public NonBlockingSend<Response> startNonBlocking(Request request) throws WorkflowException {

        var refundMessage = RefundMessage.getFactory().create();
        refundMessage.setPassword(request.getPassword());
        refundMessage.setAmount(request.getAmountCent());
        Optional.ofNullable(request.getCurrency())
                .map(CurrencyCode::fromJavaCurrency)
                .ifPresent(refundMessage::setCurrencyCode);
        var statusbyte = AuthorizationStatusbyte.create()
                .withPrinterReady(false)
                .withUseExistingCardData(false);
        // When no payment type is set, orElse keeps the status byte as built above rather than
        // replacing it.
        statusbyte = Optional.ofNullable(request.getPaymentType())
                .map(PaymentType::nativeCode)
                        .map(statusbyte::withPaymentType)
                        .orElse(statusbyte);

        refundMessage.setStatusbyte(statusbyte);
        // The inherited send supplies the handler that copies each state info into the returned
        // Response.
        return this.send(refundMessage);
    }

}
