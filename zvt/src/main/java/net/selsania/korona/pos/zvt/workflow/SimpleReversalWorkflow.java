/*
 * Sends a ZVT reversal request and collects the terminal's reply into a Response. startNonBlocking
 * copies the caller's Request into a ReversalMessage and sets a fixed status byte. It passes the
 * message to sendMessageNonBlocking together with an anonymous DefaultTerminalMessageHandler. That
 * handler copies every state info message into one Response created for the call, and the same
 * object is handed over as the result holder. Because the copy runs on each state info, the
 * Response's fields reflect the last one handled.
 */
package net.selsania.korona.pos.zvt.workflow;

import java.math.BigInteger;
import java.util.Currency;
import java.util.GregorianCalendar;

import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.messages.definitions.AdditionalEcData;
import net.selsania.korona.pos.zvt.messages.definitions.AuthorizationStatusbyte;
import net.selsania.korona.pos.zvt.messages.definitions.Cardtype;
import net.selsania.korona.pos.zvt.messages.definitions.CurrencyCode;
import net.selsania.korona.pos.zvt.messages.definitions.ErrorCode;
import net.selsania.korona.pos.zvt.messages.definitions.GeldkartePaymentData;
import net.selsania.korona.pos.zvt.messages.definitions.ReversalMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StateInfoMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StateInfoStatusbyte;

/**
 * The two handlers are fixed at construction and shared by every call, while each call gets its
 * own Response.
 */
public class SimpleReversalWorkflow extends Workflow<SimpleReversalWorkflow.Request, SimpleReversalWorkflow.Response> {
    /**
     * Passed to each DefaultTerminalMessageHandler built in startNonBlocking so default state and
     * print handling still runs.
     */
    private final IntermediateStatusHandler intermediateStatusHandler;
    private final PrintHandler printHandler;

    /**
     * Plain mutable holder read once by startNonBlocking. Every field starts as null, and only a
     * null currency or payment type is skipped; the others are passed to the message setters as
     * they stand.
     */
    public static final class Request {
        /**
         * Passed unchanged to the reversal message's amount.
         */
        private BigInteger amountCent;
        private String cardNumber;
        private Currency currency;
        private String expirationDate;
        private String password;
        private PaymentType paymentType;
        /**
         * Sent as the reversal message's receipt number.
         */
        private String receiptNumber;

        public BigInteger getAmountCent() {
            return amountCent;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public Currency getCurrency() {
            return currency;
        }

        public String getExpirationDate() {
            return expirationDate;
        }

        public String getPassword() {
            return password;
        }

        public PaymentType getPaymentType() {
            return paymentType;
        }

        public String getReceiptNumber() {
            return receiptNumber;
        }

        public void setAmountCent(BigInteger value) {
            this.amountCent = value;
        }

        public void setCardNumber(String value) {
            this.cardNumber = value;
        }

        public void setCurrency(Currency value) {
            this.currency = value;
        }

        public void setExpirationDate(String value) {
            this.expirationDate = value;
        }

        public void setPassword(String value) {
            this.password = value;
        }

        public void setPaymentType(PaymentType value) {
            this.paymentType = value;
        }

        public void setReceiptNumber(String value) {
            this.receiptNumber = value;
        }
    }

    /**
     * Mirrors the authorization Response field for field. Every field stays null until a state
     * info message is handled, and each state info overwrites all fields, including with null
     * where the message lacks a value.
     */
    public static final class Response {

        private AdditionalEcData additionalEcData;
        private BigInteger amountCent;
        private Integer asResultCode;
        private String blockedCommodityGoups;
        private String cardName;
        private Cardtype cardType;
        /**
         * Converted from the terminal's currency code with CurrencyCode.toJavaCurrency, not copied
         * as is.
         */
        private Currency currency;
        private GregorianCalendar dateTime;
        private String expirationDate;
        private GeldkartePaymentData geldkartePaymentData;
        private Integer nativeCardId;
        private String originalTraceNumber;
        private String pan;
        private String receiptNumber;
        /**
         * Taken from the state info message's result code.
         */
        private ErrorCode resultCode;
        private String salesNumber;
        private String sequenceNumber;
        private StateInfoStatusbyte statusByte;
        private String terminalId;
        private String traceNumber;
        private String vuNumber;

        public AdditionalEcData getAdditionalEcData() {
            return additionalEcData;
        }

        public BigInteger getAmountCent() {
            return amountCent;
        }

        public Integer getAsResultCode() {
            return asResultCode;
        }


        public String getBlockedCommodityGoups() {
            return blockedCommodityGoups;
        }

        public String getCardName() {
            return cardName;
        }

        public Cardtype getCardType() {
            return cardType;
        }

        public Currency getCurrency() {
            return currency;
        }

        public GregorianCalendar getDateTime() {
            return dateTime;
        }

        public String getExpirationDate() {
            return expirationDate;
        }


        public GeldkartePaymentData getGeldkartePaymentData() {
            return geldkartePaymentData;
        }


        public Integer getNativeCardId() {
            return nativeCardId;
        }

        public String getOriginalTraceNumber() {
            return originalTraceNumber;
        }

        public String getPan() {
            return pan;
        }

        public String getReceiptNumber() {
            return receiptNumber;
        }

        public ErrorCode getResultCode() {
            return resultCode;
        }

        public String getSalesNumber() {
            return salesNumber;
        }

        public String getSequenceNumber() {
            return sequenceNumber;
        }

        public StateInfoStatusbyte getStatusByte() {
            return statusByte;
        }

        public String getTerminalId() {
            return terminalId;
        }

        public String getTraceNumber() {
            return traceNumber;
        }

        public String getVuNumber() {
            return vuNumber;
        }

        public void setAdditionalEcData(AdditionalEcData value) {
            this.additionalEcData = value;
        }

        public void setAmountCent(BigInteger value) {
            this.amountCent = value;
        }

        public void setAsResultCode(Integer value) {
            this.asResultCode = value;
        }

        public void setBlockedCommodityGoups(String value) {
            this.blockedCommodityGoups = value;
        }

        public void setCardName(String value) {
            this.cardName = value;
        }

        public void setCardType(Cardtype value) {
            this.cardType = value;
        }

        public void setCurrency(Currency value) {
            this.currency = value;
        }

        public void setDateTime(GregorianCalendar value) {
            this.dateTime = value;
        }

        public void setExpirationDate(String value) {
            this.expirationDate = value;
        }

        public void setGeldkartePaymentData(GeldkartePaymentData value) {
            this.geldkartePaymentData = value;
        }

        public void setNativeCardId(Integer value) {
            this.nativeCardId = value;
        }

        public void setOriginalTraceNumber(String value) {
            this.originalTraceNumber = value;
        }

        public void setPan(String value) {
            this.pan = value;
        }

        public void setReceiptNumber(String value) {
            this.receiptNumber = value;
        }

        public void setResultCode(ErrorCode value) {
            this.resultCode = value;
        }

        public void setSalesNumber(String value) {
            this.salesNumber = value;
        }

        public void setSequenceNumber(String value) {
            this.sequenceNumber = value;
        }

        public void setStatusByte(StateInfoStatusbyte value) {
            this.statusByte = value;
        }

        public void setTerminalId(String value) {
            this.terminalId = value;
        }

        public void setTraceNumber(String value) {
            this.traceNumber = value;
        }

        public void setVuNumber(String value) {
            this.vuNumber = value;
        }
    }

    /**
     * The handlers are kept for later calls, and only the connection goes to the base Workflow.
     */
    public SimpleReversalWorkflow(ApplicationConnection applicationConnection, IntermediateStatusHandler intermediateStatusHandler, PrintHandler printHandler) {
        super(applicationConnection);
        this.intermediateStatusHandler = intermediateStatusHandler;
        this.printHandler = printHandler;
    }

    /**
     * Builds the message in full before sending, because the send takes a finished message. The
     * Response and its handler are created per call, so two calls never share result objects.
     */
    @Override
    public NonBlockingSend<Response> startNonBlocking(Request request) throws WorkflowException {

        var reversalMessage = ReversalMessage.getFactory().create();
        reversalMessage.setPassword(request.getPassword());
        reversalMessage.setReceiptNumber(request.getReceiptNumber());
        reversalMessage.setAmount(request.getAmountCent());
        // A null currency leaves the message's currency code unset rather than converting null.
        if (request.getCurrency() != null)
            reversalMessage.setCurrencyCode(CurrencyCode.fromJavaCurrency(request.getCurrency()));
        // Card number and expiration date go to the message the same way the password and amount
        // do, with no null check.
        reversalMessage.setCardNumber(request.getCardNumber());
        reversalMessage.setExpirationDate(request.getExpirationDate());
        // The printer-ready flag is always false and existing card data is not used, since this
        // Request carries neither choice.
        var statusbyte = AuthorizationStatusbyte.create()
                .withPrinterReady(false)
                .withUseExistingCardData(false);
        // The native code of the payment type is added only when one is given, and otherwise the
        // status byte keeps its defaults.
        if (request.getPaymentType() != null) {
            statusbyte = statusbyte.withPaymentType(request.getPaymentType().nativeCode());
        }
        reversalMessage.setStatusbyte(statusbyte);

        // A single Response is written by the handler below and passed as the result holder, so
        // both refer to the same object.
        final Response ret = new Response();
        // The anonymous handler captures ret, so the copying below writes into the same Response
        // that sendMessageNonBlocking receives.
        return this.sendMessageNonBlocking(
                reversalMessage,
                new DefaultTerminalMessageHandler(intermediateStatusHandler, printHandler) {
                    // Only state info handling is changed; all other terminal messages follow the
                    // default handler.
                    @Override
                    public void handleStateInfoMessage(MessageWorker.Controler controler, StateInfoMessage message) throws WorkflowException {
                        // The default handling runs before the fields are copied. If it throws
                        // WorkflowException, nothing from this message reaches ret.
                        super.handleStateInfoMessage(controler, message);

                        ret.setAdditionalEcData(message.getAdditionalEcData());
                        ret.setAmountCent(message.getAmount());
                        ret.setAsResultCode(message.getAsResultCode());
                        ret.setBlockedCommodityGoups(message.getBlockedCommodityGoups());
                        ret.setCardName(message.getCardName());
                        ret.setCardType(message.getCardType());
                        // The one field that is converted, from the terminal's currency code to a
                        // java.util.Currency; the rest are copied as the message returns them.
                        ret.setCurrency(CurrencyCode.toJavaCurrency(message.getCurrencyCode()));
                        ret.setDateTime(message.getDateTime());
                        ret.setExpirationDate(message.getExpirationDate());
                        ret.setGeldkartePaymentData(message.getGeldkartePaymentData());
                        ret.setNativeCardId(message.getNativeCardId());
                        ret.setOriginalTraceNumber(message.getOriginalTraceNumber());
                        ret.setPan(message.getPan());
                        // The receipt number the terminal reports here overwrites nothing in the
                        // Request, because it lands only in the Response.
                        ret.setReceiptNumber(message.getReceiptNumber());
                        ret.setResultCode(message.getResultCode());
                        ret.setSalesNumber(message.getSalesNumber());
                        ret.setSequenceNumber(message.getSequenceNumber());
                        ret.setStatusByte(message.getStatusByte());
                        ret.setTerminalId(message.getTerminalId());
                        ret.setTraceNumber(message.getTraceNumber());
                        ret.setVuNumber(message.getVuNumber());

                    }
                }, CompletionMessageType.DEFAULT_COMPLETION_MESSAGE, ret
        );
    }

}
