package net.selsania.korona.pos.zvt.workflow;

import java.io.IOException;
import java.time.Duration;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.selsania.korona.pos.zvt.I18N;
import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.io.DataUnit;
import net.selsania.korona.pos.zvt.messages.definitions.CommandAbortMessage;
import net.selsania.korona.pos.zvt.messages.definitions.ErrorCode;
import net.selsania.korona.pos.zvt.messages.definitions.Formatter;
import net.selsania.korona.pos.zvt.messages.definitions.KnownErrorCode;
import net.selsania.korona.pos.zvt.messages.definitions.KnownMessage;
import net.selsania.korona.pos.zvt.messages.definitions.LogOffMessage;
import net.selsania.korona.pos.zvt.messages.definitions.NegativeResponseMessage;
import net.selsania.korona.pos.zvt.messages.definitions.PositiveResponseMessage;

import org.jspecify.annotations.Nullable;

/**
 * Processes incoming messages (i.e. form the terminal device to the ECR) by decoding from DataUnit
 * to KnownMessage and calling the appropriate handler.
 */
public final class MessageWorker {

    /**
     * The abstract base class of Message handler: All handlers usually have a KnownMessage.Factory
     * reference in their builder -- so this wil be taken in the super class for constructing.
     *
     * @type <M> the concrete type of messages this handler will work on
     */
    public static abstract class MessageHandler<M extends KnownMessage> {

        /**
         * The factory has two uses: it keys this handler in the decoder when it is added, and it
         * casts the untyped message in handleMessage.
         */
        private final KnownMessage.Factory<M> factory;

        protected MessageHandler(final KnownMessage.Factory<M> factory) {
            this.factory = factory;
        }

        /**
         * Will handle the typed-message and control the process. Typically it should call one of
         * the methods of the Controler. Implementors have to overwrite this.
         *
         * @param controler
         * @param message
         *
         * @throws WorkflowException
         */
        protected abstract void handle(Controler controler, M message) throws WorkflowException;

        /**
         * Will handle the non-typed-message and control the process. Typically it should call one
         * of the methods of the Controler.
         *
         * @param controler
         * @param message
         *
         * @throws WorkflowException
         */
        public void handleMessage(Controler controler, KnownMessage message) throws
                        WorkflowException {
            // The cast depends on the decoder pairing each handler with messages from that
            // handler's own factory.
            handle(controler, factory.castMessage(message));
        }
    }

    /**
     * Which is the message-specific base class for NegativeResponseHandlers!
     *
     * @type <M> the concrete type of messages this handler will work on
     */
    public interface NegativeResponseMessageHandler<M extends NegativeResponseMessage> {

        public void handleMessage(Controler controler, M message) throws WorkflowException;

    }

    /**
     * Any sooner Messages almost need to accept the Message!
     *
     * @type <M> the concrete type of messages this handler will work on
     *
     */
    public static abstract class ResponseMessageHandler<M extends KnownMessage> extends
                    MessageHandler<M> {

        /**
         * Defaults to true when the one-argument constructor is used.
         */
        private final boolean autoAcceptMessage;

        protected ResponseMessageHandler(final KnownMessage.Factory<M> factory) {
            this(factory, true);
        }

        protected ResponseMessageHandler(final KnownMessage.Factory<M> factory,
                        final boolean autoAcceptMessage) {
            super(factory);
            this.autoAcceptMessage = autoAcceptMessage;
        }

        /**
         * This is final so subclasses cannot skip the automatic accept. The positive response goes
         * out before handle runs, so the terminal still gets it if handle throws.
         */
        @Override
        public final void handleMessage(final Controler controler, final KnownMessage message)
                        throws
                        WorkflowException {
            if (autoAcceptMessage) {
                controler.acceptTerminalMessage();
            }
            super.handleMessage(controler, message);
        }

    }

    /**
     * Handles messages that could not be decoded.
     */
    public interface UnknownMessageHandler {

        void handleUnknownMessage(Controler controler, DataUnit dataUnit) throws WorkflowException;
    }

    public final class Controler {

        /**
         * Starts as true. readMessages keeps looping until some handler calls stop on this
         * Controler.
         */
        private boolean running = true;

        protected Controler() {
        }

        public void acceptTerminalMessage() throws WorkflowException {
            sendResponse(PositiveResponseMessage.getFactory().create());
        }

        /**
         * @return the current timeout
         */
        public Duration getTimeout4() {
            return timeout4;
        }

        /**
         * Method to interrupt the reading from the terminal that is done in "readMessages".
         */
        public void interruptRead() {
            applicationConnection.interruptRead();
        }

        /**
         * This always throws after sending FUNCTION_NOT_POSSIBLE, so the caller's processing ends
         * with a WorkflowException.
         */
        public void rejectTerminalMessage() throws WorkflowException {
            sendResponse(NegativeResponseMessage.createGenericFactory(KnownErrorCode.FUNCTION_NOT_POSSIBLE)
                            .create());
            throw new WorkflowException(I18N.get().getUnexpectedTerminalMessageExceptionMessage());
        }

        /**
         * Unlike MessageWorker.setTimeout4, null is accepted here. It makes readTerminalMessage
         * use the receive call without a time limit.
         */
        public void resetTimeout4() {
            // Set Timeout to Null will wait endless
            setTimeout4(null);
        }

        public void sendResponse(KnownMessage message) throws WorkflowException {
            try {
                applicationConnection.sendResponse(message.toMessage().toDataUnit());
            } catch (IOException e) {
                throw new WorkflowException(e.getMessage(), e);
            }
        }

        /**
         * Will set the current read timeout to a new value.
         *
         * @param value a time or <code>null</code> for no explicit timeout.
         */
        public void setTimeout4(final Duration value) {
            timeout4 = value;
        }

        public void stop() {
            running = false;
        }

        protected boolean isRunning() {
            return running;
        }
    }

    public static interface ConnectionDisconnectedHandler {

        public void handleConnectionDisconnected(Controler controler) throws WorkflowException;
    }

    private static final Logger LOG = Logger.getLogger(MessageWorker.class.getName());

    /**
     * Holds at most one pending abort; null means none is pending. abort fills it, and
     * readMessages empties it.
     */
    private final AtomicReference<Workflow.@Nullable AbortRequest> abortRequest = new AtomicReference<>();

    private final ApplicationConnection applicationConnection;

    private ConnectionDisconnectedHandler connectionDisconnectedHandler;

    private final KnownMessage.Decoder.Builder<MessageHandler<?>> decoderBuilder =
                    KnownMessage.Decoder.build();

    private NegativeResponseMessageHandler<? super NegativeResponseMessage>
                    negativeResponseMessageHandler;

    @SuppressWarnings("NullAway.Init")
    private @Nullable Duration timeout4;

    private UnknownMessageHandler unknownMessageHandler;

    MessageWorker(final ApplicationConnection applicationConnection) {
        this.applicationConnection = applicationConnection;
        negativeResponseMessageHandler = createDefaultNegativeResponseMessageHandler();
        unknownMessageHandler = createDefaultUnknownMessageHandler();
        connectionDisconnectedHandler = createDefaultConnectionDisconnectedHandler();
        // Positive responses are always decodable, even when no workflow handler is added for
        // them.
        decoderBuilder.add(PositiveResponseMessage.getFactory());
    }

    /**
     * Allows to ask abort the current read from fixture, because otherwise
     * {@link #readMessages()} would block indefinitely. With this method, a call to
     * {@link #readMessages()} currently blocking in
     * {@link ApplicationConnection#receiveMessage()} will be interrupted. At that
     * point in time, <code>readMessages()</code> will send a
     * {@link CommandAbortMessage}.
     *
     * @param request the abort-settings that should be included in the
     *                {@link CommandAbortMessage}. Note that internally the data from this
     *                parameter will be put into an {@link AtomicReference}.
     *
     * @return <code>true</code> if the abort request was queued successfully, <code>false</code> if
     *         there was an request already pending.
     */
    public boolean abort(Workflow.AbortRequest request) {
        // compareAndSet keeps the first request. Further calls return false until readMessages has
        // taken the pending one. The read is only interrupted when a request was actually queued.
        boolean result = abortRequest.compareAndSet(null, request);
        if (result) {
            applicationConnection.interruptRead();
        }
        return result;
    }

    public <M extends NegativeResponseMessage> MessageWorker add(KnownMessage.Factory<M> factory) {
        // The handler reads negativeResponseMessageHandler only when a message arrives, so a later
        // setNegativeResponseMessageHandler call still takes effect.
        final MessageHandler<? extends NegativeResponseMessage> handler = createHandler(factory);
        decoderBuilder.add(handler.factory, handler);
        return this;
    }

    public MessageWorker add(MessageHandler<?> messageHandler) {
        decoderBuilder.add(messageHandler.factory, messageHandler);
        return this;
    }

    public ConnectionDisconnectedHandler getConnectionDisconnectedHandler() {
        return connectionDisconnectedHandler;
    }

    public NegativeResponseMessageHandler<? super NegativeResponseMessage>
                    getNegativeResponseMessageHandler() {
        return negativeResponseMessageHandler;
    }

    public UnknownMessageHandler getUnknownMessageHandler() {
        return unknownMessageHandler;
    }

    /**
     * Will read incoming messages until told so - which my a message-handler.
     *
     * @throws WorkflowException
     */
    public void readMessages() throws WorkflowException {
        // One Controler serves the whole loop, so a stop call from any handler ends it.
        Controler controler = new Controler();

        while (controler.isRunning()) {
            DataUnit dataUnit = readTerminalMessage(timeout4);

            // The slot is taken after the read so that an abort queued during a blocked read is
            // seen in the same pass. getAndSet clears it, so each abort is sent only once.
            Workflow.AbortRequest maybeAbortRequest = abortRequest.getAndSet(null);
            if (dataUnit != null) {
                handleMessage(decoderBuilder, dataUnit, controler);
            } else if (maybeAbortRequest == null) {
                handleDisconnected(controler);
            }

            // An abort was requested: send the abort command to the terminal
            if (maybeAbortRequest != null) {
                // The abort goes out after any message received in this pass has been handled. Its
                // reply is processed inside sendMessage with a separate Controler, so stop called
                // there does not end this loop.
                CommandAbortMessage abortMessage = CommandAbortMessage.getFactory().create();
                abortMessage.setCardOutputDirection(maybeAbortRequest.cardOutputDirection());
                abortMessage.setCardReaderActivation(maybeAbortRequest.cardReaderActivation());

                sendMessage(abortMessage);
            }
        }
    }

    /**
     * Removes the read timeout, so reading waits without limit.
     */
    public void resetTimeout4() {
        timeout4 = null;
    }

    /**
     * Models a message that we sent to the terminal device (the fixture) and handles each incoming
     * message with one of the {@link MessageHandler}s given to this class.
     *
     * @param message the message to send to the terminal device.
     *
     * @throws WorkflowException thrown if error occurs.
     */
    public void sendMessage(KnownMessage message) throws WorkflowException {
        // Formatting only happens when FINEST is enabled. If formatting fails, the send is
        // abandoned with a WorkflowException before anything is sent.
        if (LOG.isLoggable(Level.FINEST)) {
            try {
                LOG.finest("Sending message: " + Formatter.getDefaultInstance()
                                .formatMessage(new StringBuilder(), message).toString());
            } catch (IOException | IllegalArgumentException e) {
                throw new WorkflowException(e.getMessage(), e);
            }
        }

        // The connection's return value is handled as the reply, and null is treated as a
        // disconnect.
        DataUnit dataUnit = sendEcrMessage(message);

        // Any reply data returned for a log-off is ignored.
        if (message instanceof LogOffMessage) {
            // No answer expected.
            return;
        }

        Controler controler = new Controler();

        if (dataUnit != null) {
            handleMessage(decoderBuilder, dataUnit, controler);
        } else {
            handleDisconnected(controler);
        }
    }

    public MessageWorker setConnectionDisconnectedHandler(ConnectionDisconnectedHandler value) {
        this.connectionDisconnectedHandler = value;
        return this;
    }

    public MessageWorker setNegativeResponseMessageHandler(NegativeResponseMessageHandler<? super NegativeResponseMessage> value) {
        this.negativeResponseMessageHandler = value;
        return this;
    }

    /**
     * Sets the timeout for reading requests from terminal / fixture.
     *
     * @param timeout the max. time to wait for the next message; must not be <code>null</code>
     */
    public void setTimeout4(Duration timeout) {
        // null is rejected here; use resetTimeout4 to remove the limit.
        timeout4 = Objects.requireNonNull(timeout);
    }

    public MessageWorker setUnknownMessageHandler(UnknownMessageHandler value) {
        this.unknownMessageHandler = value;
        return this;
    }

    private <M extends NegativeResponseMessage> MessageHandler<M>
                    createHandler(KnownMessage.Factory<M> factory) {
        return new MessageHandler<M>(factory) {

            @Override
            protected void handle(final Controler controler, final M message) throws
                            WorkflowException {
                // The setter accepts null, in which case negative responses are silently ignored.
                if (negativeResponseMessageHandler != null) {
                    negativeResponseMessageHandler.handleMessage(controler, message);
                }
            }
        };
    }

    private void handleDisconnected(final Controler controler) throws WorkflowException {
        if (connectionDisconnectedHandler != null) {
            connectionDisconnectedHandler.handleConnectionDisconnected(controler);
        }
    }

    @SuppressWarnings("NullAway")
    private void handleMessage(KnownMessage.Decoder.Builder<MessageHandler<?>> decoderBuilder,
                    DataUnit dataUnit,
                    Controler controler) throws WorkflowException {
        final var result = decoderBuilder.createDecoder().decode(dataUnit);

        final @Nullable KnownMessage message;
        final @Nullable MessageHandler<?> messageHandler;

        // Negative responses are not registered one by one. control1 marks them as negative, and
        // control2 carries the error code. The message built below carries only that error code;
        // the rest of the data unit is not decoded.
        if (result == null) {
            // Decoder was not able to decode message - check if it is a negative response message,
            // because they may have multiple Compound-IDs
            if (dataUnit.control1() != KnownMessage.CommandClassReturnCode.NEGATIVE.value()) {
                // Still nothing known - pass it to unknown handler
                if (unknownMessageHandler != null) {
                    unknownMessageHandler.handleUnknownMessage(controler, dataUnit);
                }
                // Nothing else happens for an unknown message. The default handler stops the
                // controler and then rejects, which throws.
                return;
            } else {
                // We now construct a specific NegativeResponseMessage Factory from Error Code.
                KnownMessage.Factory<NegativeResponseMessage> factory =
                                NegativeResponseMessage.createGenericFactory(ErrorCode.Default
                                                .valueOf(dataUnit.control2()));
                message = factory.create();
                messageHandler = createHandler(factory);
            }
        } else {
            message = result.getMessage();
            messageHandler = result.getValue();
        }

        // A decoded message that has no handler, such as a positive response, is dropped without
        // notice.
        if (messageHandler != null && message != null) {
            if (LOG.isLoggable(Level.FINEST)) {
                try {
                    LOG.finest("Handle message: " + Formatter.getDefaultInstance()
                                    .formatMessage(new StringBuilder(), message).toString());
                } catch (IOException | IllegalArgumentException e) {
                    throw new WorkflowException(e.getMessage(), e);
                }
            }

            messageHandler.handleMessage(controler, message);
        }
    }

    private @Nullable DataUnit readTerminalMessage(final @Nullable Duration timeout4) throws
                    WorkflowException {
        try {
            // A null timeout selects the blocking receive. Otherwise the duration is passed in
            // milliseconds, so 1.5 s becomes 1500.
            return timeout4 == null ? applicationConnection.receiveMessage()
                            : applicationConnection.receiveMessage(timeout4.toMillis());
        } catch (IOException e) {
            throw new WorkflowException(e.getMessage(), e);
        }
    }

    private @Nullable DataUnit sendEcrMessage(final KnownMessage message) throws WorkflowException {
        try {
            return applicationConnection.sendMessage(message.toMessage().toDataUnit());
        } catch (IOException e) {
            throw new WorkflowException(e.getMessage(), e);
        }
    }

    private static ConnectionDisconnectedHandler createDefaultConnectionDisconnectedHandler() {
        return controler -> {
            // stop is called before the throw, so the running flag is already false when the
            // exception leaves readMessages.
            controler.stop();
            throw new WorkflowException(I18N.get().getUnexpectedDisconnectMessage());
        };
    }

    private static NegativeResponseMessageHandler<? super NegativeResponseMessage>
                    createDefaultNegativeResponseMessageHandler() {
        return (controler, message) -> {
            // Any error code is handed to WorkflowException.throwOnError, which decides whether
            // the workflow fails.
            WorkflowException.throwOnError(message.getErrorCode());
        };
    }

    private static UnknownMessageHandler createDefaultUnknownMessageHandler() {
        return (controler, dataUnit) -> {
            // stop must come first, because rejectTerminalMessage always throws.
            controler.stop();
            controler.rejectTerminalMessage();
        };
    }

}
