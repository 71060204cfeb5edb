/*
 * Builds one repeat-receipt message from a Request and sends it without blocking, returning a
 * NonBlockingSend whose result is a Response owned by that call. The caller first constructs the
 * workflow with a connection and the two handlers, then calls startNonBlocking once per request.
 * The password and the two request flags go into the message, with the print flag inverted in the
 * service byte. Every terminal reply except a state info message is left to the default terminal
 * message handler. A state info message also has its fields copied one to one into the Response.
 */
package net.selsania.korona.pos.zvt.workflow;

import java.math.BigInteger;
import java.util.Currency;
import java.util.GregorianCalendar;

import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.messages.definitions.AdditionalEcData;
import net.selsania.korona.pos.zvt.messages.definitions.Cardtype;
import net.selsania.korona.pos.zvt.messages.definitions.CurrencyCode;
import net.selsania.korona.pos.zvt.messages.definitions.ErrorCode;
import net.selsania.korona.pos.zvt.messages.definitions.GeldkartePaymentData;
import net.selsania.korona.pos.zvt.messages.definitions.RepeatReceiptMessage;
import net.selsania.korona.pos.zvt.messages.definitions.RepeatReceiptServicebyte;
import net.selsania.korona.pos.zvt.messages.definitions.StateInfoMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StateInfoStatusbyte;

/**
 * Asks the terminal to repeat a receipt. Intermediate status and print messages go to the handlers
 * given at construction. The data of a state info message is copied into the Response.
 */
@SuppressWarnings("PMD.DataClass")
public class RepeatReceiptWorkflow
       extends Workflow<RepeatReceiptWorkflow.Request, RepeatReceiptWorkflow.Response> {

    /**
     * Settings for one repeat-receipt request. Unlike registration, nothing here is checked before
     * sending, and the password goes into the message as set.
     */
    public static class Request {
        /**
         * Passed to the message exactly as set, even when null or empty, because startNonBlocking
         * does no checks.
         */
        private String password;
        /**
         * Defaults to true, so the no-print flag in the service byte is false unless the caller
         * turns printing off.
         */
        private boolean printReceipt = true;
        /**
         * Defaults to false and becomes the status-information flag of the service byte without
         * inversion, unlike printReceipt.
         */
        private boolean sendStatusInformation;

        public String getPassword()
        {
            return password;
        }

        public boolean isPrintReceipt()
        {
            return printReceipt;
        }

        public boolean isSendStatusInformation()
        {
            return sendStatusInformation;
        }

        public void setPassword(String value)
        {
            password = value;
        }

        public void setPrintReceipt(boolean value)
        {
            printReceipt = value;
        }

        public void setSendStatusInformation(boolean value)
        {
            sendStatusInformation = value;
        }
    }

    /**
     * Filled only from a state info message. If none arrives, every field stays null. If several
     * arrive, each one overwrites all fields, including with null values.
     */
    public static class Response {
        private AdditionalEcData additionalEcData;
        /**
         * Taken unchanged from the message amount; no unit conversion happens here.
         */
        private BigInteger amountCent;
        /**
         * A boxed Integer, so it stays null when no state info message arrives or when the message
         * reports null.
         */
        private Integer asResultCode;
        private String blockedCommodityGoups;
        private String cardName;
        /**
         * Stored as the message's Cardtype value, with no conversion in this class.
         */
        private Cardtype cardType;
        private Currency currency;
        /**
         * The setter keeps the reference it is given, so a caller that changes the returned
         * calendar changes the Response's value.
         */
        private GregorianCalendar dateTime;
        private String expirationDate;
        private GeldkartePaymentData geldkartePaymentData;
        private Integer nativeCardId;
        private String originalTraceNumber;
        private String pan;
        private String receiptNumber;
        /**
         * Copied as the message's ErrorCode value. This workflow does not act on it, so a failure
         * code shows up here only as data.
         */
        private ErrorCode resultCode;
        private String salesNumber;
        private String sequenceNumber;
        /**
         * Kept as the whole status byte object and not split into boolean fields, as the
         * registration response does with its completion status byte.
         */
        private StateInfoStatusbyte statusByte;
        private String terminalId;
        private String traceNumber;
        private String vuNumber;

        public AdditionalEcData getAdditionalEcData()
        {
            return additionalEcData;
        }

        public BigInteger getAmountCent()
        {
            return amountCent;
        }

        public Integer getAsResultCode()
        {
            return asResultCode;
        }

        public String getBlockedCommodityGoups()
        {
            return blockedCommodityGoups;
        }

        public String getCardName()
        {
            return cardName;
        }

        public Cardtype getCardType()
        {
            return cardType;
        }

        public Currency getCurrency()
        {
            return currency;
        }

        public GregorianCalendar getDateTime()
        {
            return dateTime;
        }

        public String getExpirationDate()
        {
            return expirationDate;
        }

        public GeldkartePaymentData getGeldkartePaymentData()
        {
            return geldkartePaymentData;
        }

        public Integer getNativeCardId()
        {
            return nativeCardId;
        }

        public String getOriginalTraceNumber()
        {
            return originalTraceNumber;
        }

        public String getPan()
        {
            return pan;
        }

        public String getReceiptNumber()
        {
            return receiptNumber;
        }

        public ErrorCode getResultCode()
        {
            return resultCode;
        }

        public String getSalesNumber()
        {
            return salesNumber;
        }

        public String getSequenceNumber()
        {
            return sequenceNumber;
        }

        public StateInfoStatusbyte getStatusByte()
        {
            return statusByte;
        }

        public String getTerminalId()
        {
            return terminalId;
        }

        public String getTraceNumber()
        {
            return traceNumber;
        }

        public String getVuNumber()
        {
            return vuNumber;
        }

        public void setAdditionalEcData(AdditionalEcData value)
        {
            additionalEcData = value;
        }

        public void setAmountCent(BigInteger value)
        {
            amountCent = value;
        }

        public void setAsResultCode(Integer value)
        {
            asResultCode = value;
        }

        public void setBlockedCommodityGoups(String value)
        {
            blockedCommodityGoups = value;
        }

        public void setCardName(String value)
        {
            cardName = value;
        }

        public void setCardType(Cardtype value)
        {
            cardType = value;
        }

        public void setCurrency(Currency value)
        {
            currency = value;
        }

        public void setDateTime(GregorianCalendar value)
        {
            dateTime = value;
        }

        public void setExpirationDate(String value)
        {
            expirationDate = value;
        }

        public void setGeldkartePaymentData(GeldkartePaymentData value)
        {
            geldkartePaymentData = value;
        }

        public void setNativeCardId(Integer value)
        {
            nativeCardId = value;
        }

        public void setOriginalTraceNumber(String value)
        {
            originalTraceNumber = value;
        }

        public void setPan(String value)
        {
            pan = value;
        }

        public void setReceiptNumber(String value)
        {
            receiptNumber = value;
        }

        public void setResultCode(ErrorCode value)
        {
            resultCode = value;
        }

        public void setSalesNumber(String value)
        {
            salesNumber = value;
        }

        public void setSequenceNumber(String value)
        {
            sequenceNumber = value;
        }

        public void setStatusByte(StateInfoStatusbyte value)
        {
            statusByte = value;
        }

        public void setTerminalId(String value)
        {
            terminalId = value;
        }

        public void setTraceNumber(String value)
        {
            traceNumber = value;
        }

        public void setVuNumber(String value)
        {
            vuNumber = value;
        }
    }

    /**
     * Both handlers are passed to the default message handler, so intermediate status and print
     * messages reach the caller. Registration passes neither.
     */
    private final IntermediateStatusHandler intermediateStatusHandler;
    private final PrintHandler printHandler;

    /**
     * The handlers are stored once and reused by every later startNonBlocking call, each of which
     * wraps them in a new default message handler.
     */
    public RepeatReceiptWorkflow(ApplicationConnection applicationConnection,
                                 IntermediateStatusHandler intermediateStatusHandler,
                                 PrintHandler printHandler)
    {
        super(applicationConnection);
        this.intermediateStatusHandler = intermediateStatusHandler;
        this.printHandler = printHandler;
    }

    /**
     * Nothing is validated before sending. Each call creates its own message and its own Response,
     * so two calls on one workflow never share a result object.
     */
    @Override
    public NonBlockingSend<Response> startNonBlocking(final Request request)
           throws WorkflowException
    {
        // The factory gives an empty message. Only the password and the service byte are set on it
        // below.
        RepeatReceiptMessage repeatReceiptMessage = RepeatReceiptMessage.getFactory().create();
        repeatReceiptMessage.setPassword(request.getPassword());
        // The request's print flag is inverted here. For example, printReceipt true gives
        // withNoPrintReceipt(false), and false gives true.
        final RepeatReceiptServicebyte servicebyte =
                RepeatReceiptServicebyte.create()
                .withEcrRequiresStatusInformation(request.isSendStatusInformation())
                .withNoPrintReceipt(!request.isPrintReceipt());
        // Must be set before sending, because the send call below receives the message as it is at
        // that point.
        repeatReceiptMessage.setServicebyte(servicebyte);

        // Created before sending so the state info handler can fill it. The same instance is
        // handed to the send call as the workflow result.
        final Response ret = new Response();

        // Unlike registration, no extra handler for a registration error message is given, and
        // only the default completion message type ends the exchange.
        return sendMessageNonBlocking(repeatReceiptMessage,
                                     new DefaultTerminalMessageHandler(intermediateStatusHandler, printHandler) {

                                         // The only override, so intermediate status and print
                                         // messages still reach the handlers given at
                                         // construction, through the default handler.
                                         @Override
                                         public void handleStateInfoMessage
                                         (MessageWorker.Controler controler, StateInfoMessage message)
                                                 throws WorkflowException
                                         {
                                             // Default handling runs first. If it throws, none of
                                             // the fields below are copied for this message.
                                             super.handleStateInfoMessage(controler, message);
                                             // The copying below runs in a fixed order but has no
                                             // dependencies between steps. Each setter replaces
                                             // the stored value, so a field the message lacks
                                             // becomes null.
                                             ret.setAdditionalEcData(message.getAdditionalEcData());
                                             // For example, if the message reports an amount of
                                             // 1250, amountCent becomes 1250.
                                             ret.setAmountCent(message.getAmount());
                                             ret.setAsResultCode(message.getAsResultCode());
                                             ret.setBlockedCommodityGoups(message.getBlockedCommodityGoups());
                                             ret.setCardName(message.getCardName());
                                             ret.setCardType(message.getCardType());
                                             // The terminal reports a currency code, which is
                                             // converted here to a Java Currency.
                                             ret.setCurrency(CurrencyCode.toJavaCurrency(message.getCurrencyCode()));
                                             // If a later state info message carries no date, this
                                             // line resets an earlier value to null.
                                             ret.setDateTime(message.getDateTime());
                                             ret.setExpirationDate(message.getExpirationDate());
                                             ret.setGeldkartePaymentData(message.getGeldkartePaymentData());
                                             ret.setNativeCardId(message.getNativeCardId());
                                             ret.setOriginalTraceNumber(message.getOriginalTraceNumber());
                                             ret.setPan(message.getPan());
                                             ret.setReceiptNumber(message.getReceiptNumber());
                                             // Only stored. Unlike registration's error handler,
                                             // nothing here calls throwOnError, so this line never
                                             // ends the workflow.
                                             ret.setResultCode(message.getResultCode());
                                             ret.setSalesNumber(message.getSalesNumber());
                                             ret.setSequenceNumber(message.getSequenceNumber());
                                             // Keeps the same status byte object the message
                                             // returns, with no copy made in this class.
                                             ret.setStatusByte(message.getStatusByte());
                                             ret.setTerminalId(message.getTerminalId());
                                             ret.setTraceNumber(message.getTraceNumber());
                                             // The last field copied. A change to the message
                                             // handling must come before this point, or it runs
                                             // after the Response is already updated.
                                             ret.setVuNumber(message.getVuNumber());
                                         }
                                     }, CompletionMessageType.DEFAULT_COMPLETION_MESSAGE, ret);
    }
}
