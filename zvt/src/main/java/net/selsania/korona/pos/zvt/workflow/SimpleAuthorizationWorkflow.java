package net.selsania.korona.pos.zvt.workflow;

import java.math.BigInteger;
import java.util.Currency;
import java.util.GregorianCalendar;
import java.util.Optional;

import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.messages.definitions.AdditionalEcData;
import net.selsania.korona.pos.zvt.messages.definitions.AuthorizationMessage;
import net.selsania.korona.pos.zvt.messages.definitions.AuthorizationStatusbyte;
import net.selsania.korona.pos.zvt.messages.definitions.Cardtype;
import net.selsania.korona.pos.zvt.messages.definitions.CurrencyCode;
import net.selsania.korona.pos.zvt.messages.definitions.ErrorCode;
import net.selsania.korona.pos.zvt.messages.definitions.GeldkartePaymentData;
import net.selsania.korona.pos.zvt.messages.definitions.KnownMessage;
import net.selsania.korona.pos.zvt.messages.definitions.KnownTag;
import net.selsania.korona.pos.zvt.messages.definitions.StateInfoMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StateInfoStatusbyte;

import org.jspecify.annotations.Nullable;

/**
 * An authorization request against the ZVT terminal.
 */
public class SimpleAuthorizationWorkflow extends Workflow<SimpleAuthorizationWorkflow.Request, SimpleAuthorizationWorkflow.Response> {
    /**
     * Handed to every DefaultTerminalMessageHandler this workflow creates, including those for
     * SimpleRefundWorkflow, which reuses send.
     */
    private final IntermediateStatusHandler intermediateStatusHandler;
    private final PrintHandler printHandler;

    /**
     * An authorization request of payment type {@link #paymentType} in the given {@link #currency} and the given
     * {@link #amountCent} in the smallest currency unit.
     *
     */
    public final static class Request {
        /**
         * Copied into the message as it is; a null amount is not rejected here.
         */
        private @Nullable BigInteger amountCent;
        /**
         * Treated as absent when null or zero, so neither adds a cashback tag. Negative values are
         * sent as they are.
         */
        private @Nullable BigInteger cashbackAmountCent;
        private @Nullable Currency currency;
        /**
         * Not read by this workflow. Only SimpleRefundWorkflow passes it on to its message.
         */
        private @Nullable String password;
        private @Nullable PaymentType paymentType;
        /**
         * Defaults to false. Only the authorization reads it; the refund and reversal workflows
         * always report the printer as not ready.
         */
        private boolean printerReady;

        /**
         * Get the requested amount in smallest currency unit (e.g. cent)
         *
         * @return requested amount in smallest currency unit (e.g. cent)
         */
        public @Nullable BigInteger getAmountCent() {
            return amountCent;
        }

        /**
         * Get the cashback amount in smallest currency unit (e.g. cent). It is only sent, if it is not 0.
         *
         * @return cashback amount in smallest currency unit (e.g. cent)
         */
        public @Nullable BigInteger getCashbackAmountCent() {
            return cashbackAmountCent;
        }

        /**
         * Get the requested currency
         *
         * @return requested currency
         */
        public @Nullable Currency getCurrency() {
            return currency;
        }

        /**
         * Get the password.
         *
         * @return password
         */
        public @Nullable String getPassword() {
            return password;
        }

        /**
         * Get the payment type
         *
         * @return payment type
         */
        public @Nullable PaymentType getPaymentType() {
            return paymentType;
        }

        /**
         * Is the printer ready to receive tickets?
         *
         * @return true, if the printer is ready to receive tickets
         */
        public boolean isPrinterReady() {
            return printerReady;
        }

        /**
         * Set the amount in smallest currency unit (e.g. cent). 5.24 EUR would be 524 cents.
         *
         * @param value the amount in cent
         */
        public void setAmountCent(final @Nullable BigInteger value) {
            this.amountCent = value;
        }

        /**
         * Set the cashback amount in smallest currency unit (e.g. cent). It is only sent, if it is not 0.
         *
         * @param value cashback amount in smallest currency unit (e.g. cent)
         */
        public void setCashbackAmountCent(final @Nullable BigInteger value) {
            this.cashbackAmountCent = value;
        }

        /**
         * Set the requested currency
         *
         * @param value requested currency
         */
        public void setCurrency(final @Nullable Currency value) {
            this.currency = value;
        }

        /**
         * Set the password.
         *
         * @param value the password
         */
        public void setPassword(final @Nullable String value) {
            this.password = value;
        }

        /**
         * Set the payment type
         *
         * @param value payment type
         */
        public void setPaymentType(final @Nullable PaymentType value) {
            this.paymentType = value;
        }

        /**
         * Do we have a printer, ready to receive tickets from the terminal?
         *
         * @param value true, if the printer is ready to receive tickets
         */
        public void setPrinterReady(boolean value) {
            this.printerReady = value;
        }
    }

    /**
     * The response to an authorization request.
     *
     */
    public final static class Response {
        /**
         * Filled only from state info messages. All fields stay null until the first one arrives.
         */
        private @Nullable AdditionalEcData additionalEcData;
        private @Nullable BigInteger amountCent;
        /**
         * Kept as a raw Integer, while resultCode is carried as an ErrorCode.
         */
        private @Nullable Integer asResultCode;
        private @Nullable String blockedCommodityGoups;
        private @Nullable String cardName;
        private @Nullable Cardtype cardType;
        private @Nullable Currency currency;
        private @Nullable GregorianCalendar dateTime;
        private @Nullable String expirationDate;
        private @Nullable GeldkartePaymentData geldkartePaymentData;
        private @Nullable Integer nativeCardId;
        private @Nullable String originalTraceNumber;
        private @Nullable String pan;
        private @Nullable String receiptNumber;
        private @Nullable ErrorCode resultCode;
        private @Nullable String salesNumber;
        private @Nullable String sequenceNumber;
        private @Nullable StateInfoStatusbyte statusByte;
        private @Nullable String terminalId;
        private @Nullable String traceNumber;
        private @Nullable String vuNumber;

        /**
         * KUNDENSTOP Einträge,
         * ZVT Acceptance Point Nr., ZVT Filial Nr.,
         * Umsatzart, Kartenfolge Nr., Bonus Info, Kassen Option Info,
         * Saldo Rückgeld, POS Info, Emulation Info
         *
         * @return Kundenstop etc entries.
         */
        public @Nullable AdditionalEcData getAdditionalEcData() {
            return additionalEcData;
        }

        /**
         * Amount in cents
         *
         * @return amount in cents
         */
        public @Nullable BigInteger getAmountCent() {
            return amountCent;
        }

        /**
         * Authorisation processing result
         *
         * <ul>
         * <li>0x0000 if error (or: message to terminal)</li>
         * <li>
         * 0x000B – the Servcore of Grund-TA (Chipmodul) delivers response from Konzernzentrale<br/>
         * (VU / FI, Pkt. Nr., Terminal Nr. see tag 49, 06, 04)</li>
         * <li>0x000C – authorisation error, Servcore of Grund TA (Chipmodul) delivers stored value for error code
         * e.g. HOST OFFLINE, NO NEW VALUE, SEE result code, Dllreturn-to-pass etc.</li>
         * <li>0x000D – authorisation error, Servcore of Grund TA (Chipmodul) delivers response from Konzernzentrale</li>
         * <li>0x000E – PIN entry is necessary, (VU / FI, Punkt Nr., terminal Nr. – see tag 49, 06, 04)</li>
         * <li>0xE00E – No permanent key for special authorisation</li>
         * </ul>
         *
         * @return error code
         */
        public @Nullable Integer getAsResultCode() {
            return asResultCode;
        }

        /**
         * Blocked product groups. (Bit set from high to low, first byte first, i.e., "0100010000000000b" means
         * products 1 and 5 were blocked)
         *
         * @return products groups that were blocked. Bit set from high to low
         */
        public @Nullable String getBlockedCommodityGoups() {
            return blockedCommodityGoups;
        }

        /**
         * Card name if available. (e.g. VISA, MC, Amex)
         *
         * @return card name
         */
        public @Nullable String getCardName() {
            return cardName;
        }

        /**
         * The card type
         *
         * @return card type
         */
        public @Nullable Cardtype getCardType() {
            return cardType;
        }

        /**
         * The currency of this transaction
         *
         * @return the currency
         */
        public @Nullable Currency getCurrency() {
            return currency;
        }

        /**
         * Date and time as reported by the terminal
         *
         * @return date and time
         */
        public @Nullable GregorianCalendar getDateTime() {
            return dateTime;
        }

        /**
         * Expiration date, as reported by the terminal.
         *
         * @return expiration date or null
         */
        public @Nullable String getExpirationDate() {
            return expirationDate;
        }

        /**
         * Data the payment card reported for the Geldkarte/GeldCard/V-PAY
         *
         * @return data reported by Geldkarte card
         */
        public @Nullable GeldkartePaymentData getGeldkartePaymentData() {
            return geldkartePaymentData;
        }

        /**
         * Id of the card at the PT in Zvt notation.
         *
         * @return Id of the card at the PT in Zvt notation
         */
        public @Nullable Integer getNativeCardId() {
            return nativeCardId;
        }

        /**
         * Original trace / system trace number. Optional.
         *
         * @return original trace / system trace number
         */
        public @Nullable String getOriginalTraceNumber() {
            return originalTraceNumber;
        }

        /**
         * Payment card Primary Account Number.
         *
         * @return primary account number
         */
        public @Nullable String getPan() {
            return pan;
        }

        /**
         * Receipt number ("Belegnummer").
         *
         * @return receipt number in the text form.
         */
        public @Nullable String getReceiptNumber() {
            return receiptNumber;
        }

        /**
         * Authorisation processing result (the same for “complete” or “abort” message)
         *
         * <ul>
         * <li>0x000 if ok, in case of error: see error code</li>
         * <li>0xE409 - Cancellation</li>
         * </ul>
         *
         * @return processing result/error code
         */
        public @Nullable ErrorCode getResultCode() {
            return resultCode;
        }

        /**
         * OP and PT number in ASCI coding.
         *
         * @return sales number
         */
        public @Nullable String getSalesNumber() {
            return salesNumber;
        }

        /**
         * Card sequence number.
         *
         * @return card sequence number as ASCII coded string, if available
         */
        public @Nullable String getSequenceNumber() {
            return sequenceNumber;
        }

        /**
         * Status byte for a state info
         *
         * @return state info
         */
        public @Nullable StateInfoStatusbyte getStatusByte() {
            return statusByte;
        }

        /**
         * Terminal ID in ASCI coding.
         *
         * @return terminal id
         */
        public @Nullable String getTerminalId() {
            return terminalId;
        }

        /**
         * Trace/system number
         *
         * @return trace/system number
         */
        public @Nullable String getTraceNumber() {
            return traceNumber;
        }

        /**
         * VU number
         *
         * @return VU number
         */
        public @Nullable String getVuNumber() {
            return vuNumber;
        }

        /**
         * Set data for the values 'Kundenstop', etc.
         *
         * @param value data for "Kassen Optionen Info" and so on
         */
        public void setAdditionalEcData(final @Nullable AdditionalEcData value) {
            this.additionalEcData = value;
        }

        /**
         * Set the amount in Zvt notation
         *
         * @param value amount in ZVT notation
         */
        public void setAmountCent(final @Nullable BigInteger value) {
            this.amountCent = value;
        }

        /**
         * Set Authorisation processing result
         *
         * @param value Authorisation processing result
         */
        public void setAsResultCode(final @Nullable Integer value) {
            this.asResultCode = value;
        }

        /**
         * Set product groups that were blocked. Bit set from high to low, first byte first, i.e., "0100010000000000b" means
         * products 1 and 5 were blocked)
         *
         * @param value products groups that were blocked. Bit set from high to low
         */
        public void setBlockedCommodityGoups(final @Nullable String value) {
            this.blockedCommodityGoups = value;
        }

        /**
         * Set the card name
         *
         * @param value card name
         */
        public void setCardName(final @Nullable String value) {
            this.cardName = value;
        }

        /**
         * Set the card type
         *
         * @param value card type
         */
        public void setCardType(final @Nullable Cardtype value) {
            this.cardType = value;
        }

        /**
         * Set the currency
         *
         * @param value currency
         */
        public void setCurrency(final @Nullable Currency value) {
            this.currency = value;
        }

        /**
         * Set date and time as reported by terminal
         *
         * @param value date and time as reported by terminal
         */
        public void setDateTime(final @Nullable GregorianCalendar value) {
            this.dateTime = value;
        }

        /**
         * Set the expiration date
         *
         * @param value expiration date
         */
        public void setExpirationDate(final @Nullable String value) {
            this.expirationDate = value;
        }

        /**
         * Set the data reported by the Geldkarte
         *
         * @param value data reported by the Geldkarte
         */
        public void setGeldkartePaymentData(final @Nullable GeldkartePaymentData value) {
            this.geldkartePaymentData = value;
        }

        /**
         * Set Id of the card at the PT in ZVT notation.
         *
         * @param value id of the card at the PT in ZVT notation.
         */
        public void setNativeCardId(final @Nullable Integer value) {
            this.nativeCardId = value;
        }

        /**
         * Set original trace / system trace number
         *
         * @param value original trace / system trace number
         */
        public void setOriginalTraceNumber(final @Nullable String value) {
            this.originalTraceNumber = value;
        }

        /**
         * Set payment card Primary Account Number
         *
         * @param value primary account number
         */
        public void setPan(final @Nullable String value) {
            this.pan = value;
        }

        /**
         * Set the receipt number ("Belegnummer") in text form.
         */
        public void setReceiptNumber(final @Nullable String value) {
            this.receiptNumber = value;
        }

        /**
         * Set status byte for state info
         *
         * @param value status byte for state info
         */
        public void setStatusByte(final @Nullable StateInfoStatusbyte value) {
            this.statusByte = value;
        }

        /**
         * Set authorisation processing result/error code
         *
         * @param value authorisation processing result/error code
         */
        public void setResultCode(final @Nullable ErrorCode value) {
            this.resultCode = value;
        }

        /**
         * Set the OP and PT number
         *
         * @param value the OP and PT number
         */
        public void setSalesNumber(final @Nullable String value) {
            this.salesNumber = value;
        }

        /**
         * Set the card sequence number, if available
         *
         * @param value card sequence number, if available
         */
        public void setSequenceNumber(final @Nullable String value) {
            this.sequenceNumber = value;
        }

        /**
         * Set the terminal id
         *
         * @param value terminal id
         */
        public void setTerminalId(final @Nullable String value) {
            this.terminalId = value;
        }

        /**
         * Set trace/system number
         *
         * @param value trace/system number
         */
        public void setTraceNumber(final @Nullable String value) {
            this.traceNumber = value;
        }

        /**
         * Set the VU number
         *
         * @param value VU number
         */
        public void setVuNumber(final @Nullable String value) {
            this.vuNumber = value;
        }
    }

    /**
     * Both handlers are kept and given to a new message handler on every send.
     */
    public SimpleAuthorizationWorkflow(ApplicationConnection applicationConnection, IntermediateStatusHandler intermediateStatusHandler, PrintHandler printHandler) {
        super(applicationConnection);
        this.intermediateStatusHandler = intermediateStatusHandler;
        this.printHandler = printHandler;
    }

    /**
     * Builds an authorization message from the request and hands it to send. The request is only
     * read.
     */
    @Override
    public NonBlockingSend<Response> startNonBlocking(Request request) throws WorkflowException {

        var authorizationMessage = AuthorizationMessage.getFactory().create();
        // Passed without checks, null included.
        authorizationMessage.setAmount(request.getAmountCent());
        // Without a currency, no currency code is set on the message.
        if (request.getCurrency() != null) {
            authorizationMessage.setCurrencyCode(CurrencyCode.fromJavaCurrency(request.getCurrency()));
        }
        // Existing card data is never reused. The printer flag comes from the request, unlike in
        // the refund and reversal workflows, which always clear it.
        var statusbyte = AuthorizationStatusbyte.create()
                .withPrinterReady(request.isPrinterReady())
                        .withUseExistingCardData(false);
        // Without a payment type, the status byte keeps whatever default
        // AuthorizationStatusbyte.create() gives.
        if (request.getPaymentType() != null) {
            statusbyte = statusbyte.withPaymentType(request.getPaymentType().nativeCode());
        }
        authorizationMessage.setStatusbyte(statusbyte);
        // Only a non-null, non-zero cashback goes into the TLV container under tag 1F25. For
        // example, 500 cents adds the tag with 500, while 0 or null adds nothing.
        Optional.ofNullable(request.getCashbackAmountCent())
                .filter(cent -> cent.signum() != 0)
                        .ifPresent(cent -> authorizationMessage.getTlv().set(KnownTag.TAG_1F25, cent));

        // send is shared with SimpleRefundWorkflow, so a change to the response mapping affects
        // refunds too.
        return this.send(authorizationMessage);
    }

    /**
     * Protected so subclasses can send another message type with the same response mapping. A
     * fresh Response is created per call and given to sendMessageNonBlocking as the result object,
     * which the handler below fills in.
     */
    protected NonBlockingSend<Response> send(KnownMessage message) throws WorkflowException {
        final Response ret = new Response();
        return this.sendMessageNonBlocking(
                message,
                new DefaultTerminalMessageHandler(intermediateStatusHandler, printHandler) {
                    @Override
                    public void handleStateInfoMessage(MessageWorker.Controler controler, StateInfoMessage message) throws WorkflowException {
                        // The default handling runs first. If it throws, ret keeps whatever it
                        // held before this message.
                        super.handleStateInfoMessage(controler, message);

                        // Every field is reassigned on each state info, so when several arrive,
                        // the last one's values replace all earlier ones.
                        ret.setAdditionalEcData(message.getAdditionalEcData());
                        ret.setAmountCent(message.getAmount());
                        ret.setAsResultCode(message.getAsResultCode());
                        ret.setBlockedCommodityGoups(message.getBlockedCommodityGoups());
                        ret.setCardName(message.getCardName());
                        ret.setCardType(message.getCardType());
                        // The currency is converted back from the terminal's currency code. The
                        // request currency plays no part here.
                        ret.setCurrency(CurrencyCode.toJavaCurrency(message.getCurrencyCode()));
                        ret.setDateTime(message.getDateTime());
                        ret.setExpirationDate(message.getExpirationDate());
                        ret.setGeldkartePaymentData(message.getGeldkartePaymentData());
                        ret.setNativeCardId(message.getNativeCardId());
                        ret.setOriginalTraceNumber(message.getOriginalTraceNumber());
                        ret.setPan(message.getPan());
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
