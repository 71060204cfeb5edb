/*
 * Builds a ZVT registration message from a Request, sends it to the terminal without blocking, and
 * fills a Response from the terminal's completion message. startNonBlocking reads the Request's
 * fields once and creates a fresh Response for each call. That Response goes to
 * sendMessageNonBlocking together with an anonymous terminal-message handler. The handler fills it
 * during completion and rejects other terminal messages, such as abort, intermediate status, print
 * and state info. A registration error message is turned into an exception from its result code.
 * Password and currency must be set on the Request before starting.
 */
package net.selsania.korona.pos.zvt.workflow;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.messages.Message;
import net.selsania.korona.pos.zvt.messages.definitions.AbortMessage;
import net.selsania.korona.pos.zvt.messages.definitions.CharacterSet;
import net.selsania.korona.pos.zvt.messages.definitions.CompletionMessage;
import net.selsania.korona.pos.zvt.messages.definitions.CompletionStatusbyte;
import net.selsania.korona.pos.zvt.messages.definitions.Configbyte;
import net.selsania.korona.pos.zvt.messages.definitions.CurrencyCode;
import net.selsania.korona.pos.zvt.messages.definitions.IntermediateStatusMessage;
import net.selsania.korona.pos.zvt.messages.definitions.KnownTag;
import net.selsania.korona.pos.zvt.messages.definitions.PrintLineMessage;
import net.selsania.korona.pos.zvt.messages.definitions.PrintTextBlockMessage;
import net.selsania.korona.pos.zvt.messages.definitions.ReceiptParameter;
import net.selsania.korona.pos.zvt.messages.definitions.RegistrationErrorMessage;
import net.selsania.korona.pos.zvt.messages.definitions.RegistrationMessage;
import net.selsania.korona.pos.zvt.messages.definitions.RegistrationServicebyte;
import net.selsania.korona.pos.zvt.messages.definitions.StateInfoMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StatusEnquiryCompletionMessage;

import org.jspecify.annotations.Nullable;

/**
 * Workflow typed by its nested Request and Response holders. Both are plain mutable beans with
 * getters and setters and no validation of their own.
 */
@SuppressWarnings("PMD.DataClass")
public class RegistrationWorkflow
       extends Workflow<RegistrationWorkflow.Request, RegistrationWorkflow.Response> {

    /**
     * Registration settings read by startNonBlocking. Password and currency are required there.
     * Charset, receipt parameter and the command list are optional. The boolean flags default to
     * false and are packed into the service byte and the config byte.
     */
    public static class Request {
        private boolean blockTerminalServiceMenu;
        private Charset charset;
        private Currency currency;
        private boolean displayLargeFontsForCommonFunctions;
        private boolean ecrAssumesReceiptPrintoutForAdministrationFunctions;
        private boolean ecrAssumesReceiptPrintoutForPaymentFunctions;
        private boolean ecrControlsManagmentFunction;
        private boolean ecrControlsPaymentFunction;
        private boolean ecrRequiresIntermediateStatusInformation;
        private String password;
        /**
         * Final list whose getter returns the live instance, so callers fill it by adding to
         * getPermittedZvtCommands(). That same list is handed to the outgoing message.
         */
        private final List<Message.Indicator> permittedZvtCommands = new ArrayList<>();
        private int printerCharactersPerLine;
        /**
         * Optional receipt parameter, exposed through an Optional. When present it is placed in
         * the message's TLV container under TAG_1F04.
         */
        private @Nullable ReceiptParameter receiptParameter;
        private boolean receiptPrintoutViaEcr;

        public Charset getCharset()
        {
            return charset;
        }

        public Currency getCurrency()
        {
            return currency;
        }

        public String getPassword()
        {
            return password;
        }

        public List<Message.Indicator> getPermittedZvtCommands()
        {
            return permittedZvtCommands;
        }

        public int getPrinterCharactersPerLine()
        {
            return printerCharactersPerLine;
        }

        public Optional<ReceiptParameter> getReceiptParameter()
        {
            return Optional.ofNullable(receiptParameter);
        }

        public boolean isBlockTerminalServiceMenu()
        {
            return blockTerminalServiceMenu;
        }

        public boolean isDisplayLargeFontsForCommonFunctions()
        {
            return displayLargeFontsForCommonFunctions;
        }

        public boolean isEcrAssumesReceiptPrintoutForAdministrationFunctions()
        {
            return ecrAssumesReceiptPrintoutForAdministrationFunctions;
        }

        public boolean isEcrAssumesReceiptPrintoutForPaymentFunctions()
        {
            return ecrAssumesReceiptPrintoutForPaymentFunctions;
        }

        public boolean isEcrControlsManagmentFunction()
        {
            return ecrControlsManagmentFunction;
        }

        public boolean isEcrControlsPaymentFunction()
        {
            return ecrControlsPaymentFunction;
        }

        public boolean isEcrRequiresIntermediateStatusInformation()
        {
            return ecrRequiresIntermediateStatusInformation;
        }

        public boolean isReceiptPrintoutViaEcr()
        {
            return receiptPrintoutViaEcr;
        }

        public void setBlockTerminalServiceMenu(boolean value)
        {
            blockTerminalServiceMenu = value;
        }

        public void setCharset(Charset value)
        {
            charset = value;
        }

        public void setCurrency(Currency value)
        {
            currency = value;
        }

        public void setDisplayLargeFontsForCommonFunctions(boolean value)
        {
            displayLargeFontsForCommonFunctions = value;
        }

        public void setEcrAssumesReceiptPrintoutForAdministrationFunctions(boolean value)
        {
            ecrAssumesReceiptPrintoutForAdministrationFunctions = value;
        }

        public void setEcrAssumesReceiptPrintoutForPaymentFunctions(boolean value)
        {
            ecrAssumesReceiptPrintoutForPaymentFunctions = value;
        }

        public void setEcrControlsManagmentFunction(boolean value)
        {
            ecrControlsManagmentFunction = value;
        }

        public void setEcrControlsPaymentFunction(boolean value)
        {
            ecrControlsPaymentFunction = value;
        }

        public void setEcrRequiresIntermediateStatusInformation(boolean value)
        {
            ecrRequiresIntermediateStatusInformation = value;
        }

        public void setPassword(String value)
        {
            password = value;
        }

        public void setPrinterCharactersPerLine(int value)
        {
            printerCharactersPerLine = value;
        }

        public void setReceiptParameter(@Nullable ReceiptParameter value)
        {
            receiptParameter = value;
        }

        public void setReceiptPrintoutViaEcr(boolean value)
        {
            receiptPrintoutViaEcr = value;
        }
    }

    /**
     * Result of one registration, written by the completion handler. It is also the result object
     * passed along to sendMessageNonBlocking.
     */
    public static class Response {
        private Currency currency;
        /**
         * These status flags stay false when the completion message carries no status byte.
         */
        private boolean diagnosisNecessary;
        private boolean optActionNecessary;
        /**
         * Starts empty for each new Response and is only appended to, with the commands reported
         * by the terminal.
         */
        private final List<Message.Indicator> permittedZvtCommands = new ArrayList<>();
        /**
         * Defaults to an empty set. It is replaced only when the request named a charset and the
         * terminal reported a non-empty list of character sets.
         */
        private Set<Charset> supportedCharsets = new HashSet<>();
        private String terminalId;
        private boolean terminalInFillingStationSystemMode;
        private boolean terminalInitialisationNecessary;
        private boolean terminalInVendingMachineMode;

        public Currency getCurrency()
        {
            return currency;
        }

        public List<Message.Indicator> getPermittedZvtCommands()
        {
            return permittedZvtCommands;
        }

        public Set<Charset> getSupportedCharsets()
        {
            return supportedCharsets;
        }

        public String getTerminalId()
        {
            return terminalId;
        }

        public boolean isDiagnosisNecessary()
        {
            return diagnosisNecessary;
        }

        public boolean isOptActionNecessary()
        {
            return optActionNecessary;
        }

        public boolean isTerminalInFillingStationSystemMode()
        {
            return terminalInFillingStationSystemMode;
        }

        public boolean isTerminalInitialisationNecessary()
        {
            return terminalInitialisationNecessary;
        }

        public boolean isTerminalInVendingMachineMode()
        {
            return terminalInVendingMachineMode;
        }

        public void setCurrency(Currency value)
        {
            currency = value;
        }

        public void setDiagnosisNecessary(boolean value)
        {
            diagnosisNecessary = value;
        }

        public void setOptActionNecessary(boolean value)
        {
            optActionNecessary = value;
        }

        /**
         * Replaces the set reference instead of copying into the existing set.
         */
        public void setSupportedCharsets(Set<Charset> value)
        {
            supportedCharsets = value;
        }

        public void setTerminalId(String value)
        {
            terminalId = value;
        }

        public void setTerminalInFillingStationSystemMode(boolean value)
        {
            terminalInFillingStationSystemMode = value;
        }

        public void setTerminalInitialisationNecessary(boolean value)
        {
            terminalInitialisationNecessary = value;
        }

        public void setTerminalInVendingMachineMode(boolean value)
        {
            terminalInVendingMachineMode = value;
        }
    }

    /**
     * The connection is only passed to the base Workflow, which performs the actual sending.
     */
    public RegistrationWorkflow(ApplicationConnection applicationConnection)
    {
        super(applicationConnection);
    }

    /**
     * Validates the request, translates its fields into a RegistrationMessage, then sends it with
     * handlers that fill a new Response. The Response is returned through the NonBlockingSend.
     */
    @Override
    public NonBlockingSend<Response> startNonBlocking(final Request request)
           throws WorkflowException
    {
        // Checked before any message is built. A missing password or currency fails with
        // IllegalArgumentException rather than WorkflowException.
        if (request.getPassword() == null)
            throw new IllegalArgumentException("missing password");

        if (request.getCurrency() == null)
            throw new IllegalArgumentException("missing currency");

        // The factory yields a message that the following steps populate one field at a time.
        RegistrationMessage registrationMessage = RegistrationMessage.getFactory().create();

        if (request.getCurrency() != null)
            registrationMessage.setCurrencyCode(CurrencyCode.fromJavaCurrency(request.getCurrency()));

        registrationMessage.setPassword(request.getPassword());

        // The service byte combines two request flags: blocking the terminal service menu and
        // large fonts for common functions.
        final RegistrationServicebyte servicebyte =
                RegistrationServicebyte.create()
                .withBlockTerminalServiceMenu(request.isBlockTerminalServiceMenu())
                .withDisplayLargeFontsForCommonFunctions(request.isDisplayLargeFontsForCommonFunctions());
        registrationMessage.setRegistrationServicebyte(servicebyte);

        // The config byte combines six request flags about receipt printout, ECR control of
        // payment and management functions, and intermediate status information.
        final Configbyte configbyte =
                Configbyte.create()
                .withEcrAssumesReceiptPrintoutForAdministrationFunctions(request.isEcrAssumesReceiptPrintoutForAdministrationFunctions())
                .withEcrAssumesReceiptPrintoutForPaymentFunctions(request.isEcrAssumesReceiptPrintoutForPaymentFunctions())
                .withEcrControlsManagmentFunction(request.isEcrControlsManagmentFunction())
                .withEcrControlsPaymentFunction(request.isEcrControlsPaymentFunction())
                .withEcrRequiresIntermediateStatusInformation(request.isEcrRequiresIntermediateStatusInformation())
                .withReceiptPrintoutViaEcr(request.isReceiptPrintoutViaEcr());
        registrationMessage.setConfigbyte(configbyte);

        registrationMessage.setCharacterSet(CharacterSet.fromJavaCharset(request.getCharset()));

        // Holds at most one entry, the requested charset. It stays empty when the request has no
        // charset.
        List<CharacterSet> supportedCharacterSets = new ArrayList<>();
        if (request.getCharset() != null)
            supportedCharacterSets.add(CharacterSet.fromJavaCharset(request.getCharset()));

        registrationMessage.setSupportedCharacterSets(supportedCharacterSets);
        // Passes the request's own list, so anything added to it before this call is sent as a
        // permitted command.
        registrationMessage.setPermittedZvtCommands(request.getPermittedZvtCommands());
        registrationMessage.setPrinterCharactersPerLine(request.getPrinterCharactersPerLine());

        // Runs the lambda only if a receipt parameter was set. Otherwise the TLV container is left
        // without TAG_1F04.
        request.getReceiptParameter().ifPresent(param ->
                                                registrationMessage.getTlv().set(KnownTag.TAG_1F04, param));

        // Shared between the completion handler, which writes into it, and sendMessageNonBlocking,
        // which receives the same instance as the result.
        final Response ret = new Response();

        // Sends the registration with four parts: the terminal-message handler, the default
        // completion message type, the response object, and a separate handler for registration
        // error messages.
        return sendMessageNonBlocking(registrationMessage,
                new DefaultTerminalMessageHandler() {
                    // An abort from the terminal is not accepted in this workflow and is rejected
                    // like the other unexpected message types below.
                    @Override
                    public void handleAbortMessage(MessageWorker.Controler controler, AbortMessage message) throws WorkflowException
                    {
                        // reject unexpected message from terminal
                        controler.rejectTerminalMessage();
                    }

                    // Copies what the terminal reports at completion into the shared Response
                    // before the default handling runs.
                    @Override
                    public void handleCompletionMessage(MessageWorker.Controler controler, CompletionMessage message) throws WorkflowException
                    {
                        // The status byte is optional. When it is null the five status flags keep
                        // their false defaults.
                        CompletionStatusbyte status = message.getStatusByte();

                        if (status != null) {
                            ret.setDiagnosisNecessary(status.isDiagnosisNecessary());
                            ret.setOptActionNecessary(status.isOptActionNecessary());
                            ret.setTerminalInFillingStationSystemMode(status.isTerminalInFillingStationSystemMode());
                            ret.setTerminalInitialisationNecessary(status.isTerminalInitialisationNecessary());
                            ret.setTerminalInVendingMachineMode(status.isTerminalInVendingMachineMode());
                        }
                        // Terminal ID and currency are copied unconditionally. The currency is
                        // converted back from the terminal's currency code to a Java Currency.
                        ret.setTerminalId(message.getTerminalId());
                        ret.setCurrency(CurrencyCode.toJavaCurrency(message.getCurrencyCode()));
                        // Supported charsets are taken over only if the request asked for a
                        // charset and the terminal sent a non-empty list. For example, a terminal
                        // reporting two character sets gives a set of their charsets, with
                        // duplicates merged by the Set collector. Otherwise the empty default set
                        // remains.
                        if (request.getCharset() != null
                            && message.getSupportedCharacterSets() != null
                            && !message.getSupportedCharacterSets().isEmpty())
                            ret.setSupportedCharsets(message.getSupportedCharacterSets().stream()
                                                     .map(CharacterSet::charset)
                                                     .collect(Collectors.toSet()));
                        // Appends to the Response's list, which is empty before the first
                        // completion.
                        ret.getPermittedZvtCommands().addAll(message.getPermittedZvtCommands());

                        // Called last, so the Response is fully populated before the inherited
                        // completion handling runs.
                        super.handleCompletionMessage(controler, message);
                    }

                    // Intermediate status messages are rejected during registration.
                    @Override
                    public void handleIntermediateStatusMessage
                    (MessageWorker.Controler controler, IntermediateStatusMessage message)
                            throws WorkflowException
                    {
                        controler.rejectTerminalMessage();
                    }

                    // Single print lines from the terminal are rejected during registration.
                    @Override
                    public void handlePrintLineMessage
                    (MessageWorker.Controler controler, PrintLineMessage message)
                            throws WorkflowException
                    {
                        controler.rejectTerminalMessage();
                    }

                    // Print text blocks are rejected during registration.
                    @Override
                    public void handlePrintTextBlockMessage
                    (MessageWorker.Controler controler, PrintTextBlockMessage message)
                            throws WorkflowException
                    {
                        controler.rejectTerminalMessage();
                    }

                    // State info messages are rejected during registration.
                    @Override
                    public void handleStateInfoMessage
                    (MessageWorker.Controler controler, StateInfoMessage message)
                            throws WorkflowException
                    {
                        controler.rejectTerminalMessage();
                    }

                    // A status enquiry completion is rejected because this workflow expects the
                    // default completion message instead.
                    @Override
                    public void handleStatusEnquiryCompletionMessage
                    (MessageWorker.Controler controler, StatusEnquiryCompletionMessage message)
                            throws WorkflowException
                    {
                        controler.rejectTerminalMessage();
                    }
                }, CompletionMessageType.DEFAULT_COMPLETION_MESSAGE, ret,
                new MessageWorker.MessageHandler<RegistrationErrorMessage>(RegistrationErrorMessage.getFactory()) {
                    // Handles the terminal's registration error message, which its factory parses.
                    // The message's result code decides whether the workflow ends with a
                    // WorkflowException.
                    @Override
                    protected void handle(MessageWorker.Controler controler, RegistrationErrorMessage message)
                            throws WorkflowException
                    {
                        // The result code is handed to throwOnError, which throws a
                        // WorkflowException for an error code, so the send fails instead of
                        // returning the Response.
                        WorkflowException.throwOnError(message.getResultCode());
                    }
                }
        );
    }
}
