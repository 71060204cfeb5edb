/*
 * Runs request/response exchanges with a payment terminal over one shared application connection;
 * subclasses turn a REQUEST into messages and a RESPONSE. A send goes in two phases: a first
 * MessageWorker, carrying the caller's handlers, sends the message, then a second worker, bound to
 * a TerminalMessageHandler, reads the terminal's follow-up messages until processing ends. The
 * second phase is wrapped in a NonBlockingSend, so callers can start a send, keep the handle, and
 * later either call process or abort it.
 */
package net.selsania.korona.pos.zvt.workflow;

import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.messages.definitions.AbortMessage;
import net.selsania.korona.pos.zvt.messages.definitions.CardOutputDirection;
import net.selsania.korona.pos.zvt.messages.definitions.CardReaderActivation;
import net.selsania.korona.pos.zvt.messages.definitions.CompletionMessage;
import net.selsania.korona.pos.zvt.messages.definitions.IntermediateStatusMessage;
import net.selsania.korona.pos.zvt.messages.definitions.KnownMessage;
import net.selsania.korona.pos.zvt.messages.definitions.PrintLineMessage;
import net.selsania.korona.pos.zvt.messages.definitions.PrintTextBlockMessage;
import net.selsania.korona.pos.zvt.messages.definitions.SetEcrDateAndTimeMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StateInfoMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StatusEnquiryCompletionMessage;

import org.jspecify.annotations.NonNull;

/**
 * Each MessageWorker built here wraps the same ApplicationConnection, so the send worker and the
 * terminal worker of one exchange talk over one channel.
 */
public abstract class Workflow<REQUEST, RESPONSE> {
    private final ApplicationConnection applicationConnection;

    /**
     * Carries what abort passes to the terminal worker: where the card goes and how the reader is
     * set.
     */
    public record AbortRequest(CardOutputDirection cardOutputDirection, CardReaderActivation cardReaderActivation) {
    }

    /**
     * Picks which single completion handler the terminal worker registers, so an exchange ends on
     * either a plain completion or a status enquiry completion.
     */
    public enum CompletionMessageType {
        DEFAULT_COMPLETION_MESSAGE,
        STATUS_ENQUIRY_COMPLETION_MESSAGE
    }

    /**
     * Handle for a send that is already out: process blocks while messages are read, and abort
     * goes to the same worker.
     */
    public interface NonBlockingSend<RESPONSE> {
        void abort(AbortRequest abortRequest) throws WorkflowException;

        RESPONSE process() throws WorkflowException;
    }

    /**
     * The response object is fixed when the send is made and process returns that same instance,
     * so any filling of it has to happen through handlers while readMessages runs.
     */
    private record NormalNonBlockingSend<RESPONSE>(MessageWorker messageWorker, RESPONSE response) implements NonBlockingSend<RESPONSE> {
        @Override
        public void abort(AbortRequest abortRequest) throws WorkflowException {
            messageWorker.abort(abortRequest);
        }

        @Override
        public RESPONSE process() throws WorkflowException {
            messageWorker.readMessages();

            return response;
        }
    }

    protected Workflow(ApplicationConnection applicationConnection) {
        this.applicationConnection = applicationConnection;
    }

    /**
     * Blocking form: startNonBlocking sends the request and process then reads to the end before
     * returning.
     */
    public final RESPONSE start(REQUEST request) throws WorkflowException {
        NonBlockingSend<RESPONSE> nonBlockingSend = startNonBlocking(request);

        RESPONSE response = nonBlockingSend.process();

        return response;
    }

    /**
     * The request is marked non-null; implementations normally build a response object and return
     * the result of sendMessageNonBlocking.
     */
    public abstract NonBlockingSend<RESPONSE> startNonBlocking(@NonNull REQUEST request) throws WorkflowException;

    protected final MessageWorker createMessageWorker() {
        return new MessageWorker(applicationConnection);
    }

    /**
     * Same as sendMessageNonBlocking followed at once by process, so control only returns once the
     * terminal messages have been read.
     */
    protected final void sendMessage(KnownMessage message, final TerminalMessageHandler terminalMessageHandler,
            final CompletionMessageType completionMessageType, RESPONSE response,
            MessageWorker.MessageHandler<?>... messageHandlers) throws WorkflowException {
        sendMessageNonBlocking(message, terminalMessageHandler, completionMessageType, response, messageHandlers).process();
    }

    protected final NonBlockingSend<RESPONSE> sendMessageNonBlocking(KnownMessage message, final TerminalMessageHandler terminalMessageHandler,
            final CompletionMessageType completionMessageType, RESPONSE response,
            MessageWorker.MessageHandler<?>... messageHandlers) throws WorkflowException {
        final var sendMessageWorker = createSendMessageWorker(messageHandlers);

        // The message goes out before the terminal worker is created; only the caller's extra
        // handlers take part in this step.
        sendMessageWorker.sendMessage(message);

        // Nothing is read from the terminal yet; reading starts only when process is called on the
        // returned handle.
        return new NormalNonBlockingSend<>(createTerminalMessageWorker(terminalMessageHandler, completionMessageType), response);
    }

    @NonNull
    private MessageWorker createSendMessageWorker(MessageWorker.MessageHandler<?>... messageHandlers) {
        final var sendMessageWorker = createMessageWorker();

        // A varargs parameter can still be null when a caller passes an explicit null array, so
        // that case is skipped and gives a worker with no handlers.
        if (messageHandlers != null) {
            for (MessageWorker.MessageHandler<?> messageHandler : messageHandlers) {
                sendMessageWorker.add(messageHandler);
            }
        }

        return sendMessageWorker;
    }

    @NonNull
    private MessageWorker createTerminalMessageWorker(final TerminalMessageHandler terminalMessageHandler,
            final CompletionMessageType completionMessageType) {
        final var messageWorker = createMessageWorker();

        // Each anonymous handler is bound to a message factory, which ties it to that message
        // type; the handler body only delegates.
        messageWorker.add(new MessageWorker.ResponseMessageHandler<SetEcrDateAndTimeMessage>(SetEcrDateAndTimeMessage.getFactory()) {
            @Override
            protected void handle(MessageWorker.Controler controler, SetEcrDateAndTimeMessage responseMessage) throws WorkflowException {
                terminalMessageHandler.handleSetEcrDateAndTimeMessage(controler, responseMessage);
            }
        });

        messageWorker.add(new MessageWorker.ResponseMessageHandler<IntermediateStatusMessage>(IntermediateStatusMessage.getFactory()) {
            @Override
            protected void handle(MessageWorker.Controler controler, IntermediateStatusMessage responseMessage) throws WorkflowException {
                terminalMessageHandler.handleIntermediateStatusMessage(controler, responseMessage);
            }
        });

        messageWorker.add(new MessageWorker.ResponseMessageHandler<StateInfoMessage>(StateInfoMessage.getFactory()) {
            @Override
            protected void handle(MessageWorker.Controler controler, StateInfoMessage responseMessage) throws WorkflowException {
                terminalMessageHandler.handleStateInfoMessage(controler, responseMessage);
            }
        });

        messageWorker.add(new MessageWorker.ResponseMessageHandler<PrintTextBlockMessage>(PrintTextBlockMessage.getFactory()) {
            @Override
            protected void handle(MessageWorker.Controler controler, PrintTextBlockMessage responseMessage) throws WorkflowException {
                terminalMessageHandler.handlePrintTextBlockMessage(controler, responseMessage);
            }
        });

        messageWorker.add(new MessageWorker.ResponseMessageHandler<PrintLineMessage>(PrintLineMessage.getFactory()) {
            @Override
            protected void handle(MessageWorker.Controler controler, PrintLineMessage responseMessage) throws WorkflowException {
                terminalMessageHandler.handlePrintLineMessage(controler, responseMessage);
            }
        });

        messageWorker.add(new MessageWorker.ResponseMessageHandler<AbortMessage>(AbortMessage.getFactory()) {
            @Override
            protected void handle(MessageWorker.Controler controler, AbortMessage responseMessage) throws WorkflowException {
                terminalMessageHandler.handleAbortMessage(controler, responseMessage);
            }
        });

        // Exactly one completion handler is added: for DEFAULT_COMPLETION_MESSAGE a
        // CompletionMessage handler, for STATUS_ENQUIRY_COMPLETION_MESSAGE a
        // StatusEnquiryCompletionMessage handler. A null completionMessageType makes this enum
        // switch throw NullPointerException.
        switch (completionMessageType) {
            case DEFAULT_COMPLETION_MESSAGE ->
                messageWorker.add(new MessageWorker.ResponseMessageHandler<CompletionMessage>(CompletionMessage.getFactory()) {
                    @Override
                    protected void handle(MessageWorker.Controler controler, CompletionMessage responseMessage) throws WorkflowException {
                        terminalMessageHandler.handleCompletionMessage(controler, responseMessage);
                    }
                });
            case STATUS_ENQUIRY_COMPLETION_MESSAGE ->
                messageWorker.add(new MessageWorker.ResponseMessageHandler<StatusEnquiryCompletionMessage>(StatusEnquiryCompletionMessage.getFactory()) {
                    @Override
                    protected void handle(MessageWorker.Controler controler, StatusEnquiryCompletionMessage responseMessage)
                            throws WorkflowException {
                        terminalMessageHandler.handleStatusEnquiryCompletionMessage(controler, responseMessage);
                    }
                });

        }

        // Negative responses are set through a separate setter instead of add, and are also passed
        // on to the terminal message handler.
        messageWorker.setNegativeResponseMessageHandler((controler, message) -> terminalMessageHandler.handleNegativeResponseMessage(controler, message));

        return messageWorker;
    }

}
