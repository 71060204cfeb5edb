/*
 * Simulates a ZVT payment terminal that an ECR can connect to over TCP for tests. run() registers
 * one handler per ECR command on a MessageWorker and then reads messages on the connection; each
 * handler answers with canned status, receipt and completion messages. The handlers share mutable
 * state: registration stores the currency code and config byte that later payments echo or
 * consult, and the abort handler sets a flag that a running payment polls. main and
 * createVirtualTerminalThread bind a server socket, accept one ECR at a time and give each
 * connection its own VirtualTerminal, so that state lasts for one session only.
 */
package net.selsania.korona.pos.zvt.workflow;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.time.Duration;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Logger;

import net.selsania.korona.pos.zvt.LoggingUtils;
import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.io.physical.SocketChannelPhysicalConnection;
import net.selsania.korona.pos.zvt.io.transport.TcpIpTransportConnection;
import net.selsania.korona.pos.zvt.messages.definitions.AbortMessage;
import net.selsania.korona.pos.zvt.messages.definitions.AuthorizationMessage;
import net.selsania.korona.pos.zvt.messages.definitions.CommandAbortMessage;
import net.selsania.korona.pos.zvt.messages.definitions.CompletionMessage;
import net.selsania.korona.pos.zvt.messages.definitions.Configbyte;
import net.selsania.korona.pos.zvt.messages.definitions.CurrencyCode;
import net.selsania.korona.pos.zvt.messages.definitions.DiagnosisMessage;
import net.selsania.korona.pos.zvt.messages.definitions.DisplayImageMessage;
import net.selsania.korona.pos.zvt.messages.definitions.EndOfDayMessage;
import net.selsania.korona.pos.zvt.messages.definitions.IntermediateStatus;
import net.selsania.korona.pos.zvt.messages.definitions.InitialisationMessage;
import net.selsania.korona.pos.zvt.messages.definitions.IntermediateStatusMessage;
import net.selsania.korona.pos.zvt.messages.definitions.KnownCardtype;
import net.selsania.korona.pos.zvt.messages.definitions.KnownErrorCode;
import net.selsania.korona.pos.zvt.messages.definitions.LogOffMessage;
import net.selsania.korona.pos.zvt.messages.definitions.PrintLineAttribute;
import net.selsania.korona.pos.zvt.messages.definitions.PrintLineElement;
import net.selsania.korona.pos.zvt.messages.definitions.PrintLineText;
import net.selsania.korona.pos.zvt.messages.definitions.PrintTextBlockMessage;
import net.selsania.korona.pos.zvt.messages.definitions.RefundMessage;
import net.selsania.korona.pos.zvt.messages.definitions.RegistrationErrorMessage;
import net.selsania.korona.pos.zvt.messages.definitions.RegistrationMessage;
import net.selsania.korona.pos.zvt.messages.definitions.RepeatReceiptMessage;
import net.selsania.korona.pos.zvt.messages.definitions.ReversalMessage;
import net.selsania.korona.pos.zvt.messages.definitions.SoftwareUpdateMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StateInfoMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StatusEnquiryCompletionMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StatusEnquiryMessage;
import net.selsania.korona.pos.zvt.messages.definitions.TerminalStatusCode;

public class VirtualTerminal {

	private static final Logger LOG = LoggingUtils.getLogger(VirtualTerminal.class);

	/**
	 * Compared with the password of each accepted registration to set registered; a mismatch does
	 * not reject the registration.
	 */
	private static final String PASSWORD = "00000";

	/**
	 * The only currency a registration may request; any other non-null code is refused with result
	 * code 6F.
	 */
	private static final CurrencyCode SUPPORTED_CURRENCY_CODE = CurrencyCode.EUR;

	/**
	 * Fixed terminal ID put into every completion and state-info message this terminal sends.
	 */
	private static final String TERMINAL_ID = "12345";

	/**
	 * Reported in a status-enquiry completion only when the enquiry's service byte asks for the
	 * version.
	 */
	private static final String SOFTWARE_VERSION = "VirtualTerminal 1.0";

	private final ApplicationConnection applicationConnection;

	/**
	 * Approves card payments at once, without the pauses that stand for the customer at the card
	 * reader.
	 */
	private final boolean autoApproveCardPayments;

	/**
	 * Set when the ECR sends an abort command while a payment runs; the payment then ends with an
	 * abort message.
	 */
	private boolean aborted;

	/**
	 * Null until a registration is accepted; while null, payments and refunds send no intermediate
	 * status messages.
	 */
	private Configbyte configbyte;

	/**
	 * Copied from each registration before its currency is checked and echoed in later state-info
	 * and completion messages; null before any registration or when the ECR sent none.
	 */
	private CurrencyCode currencyCode;

	/**
	 * Set by each accepted registration and never reset by log-off.
	 */
	private boolean registered;

	/**
	 * Uses the normal pauses, so a payment takes about fifteen seconds of simulated customer
	 * interaction.
	 */
	public VirtualTerminal(ApplicationConnection applicationConnection) {
		this(applicationConnection, false);
	}

	public VirtualTerminal(ApplicationConnection applicationConnection, boolean autoApproveCardPayments) {
		this.applicationConnection = applicationConnection;
		this.autoApproveCardPayments = autoApproveCardPayments;
	}

	/**
	 * Blocks until the worker's readMessages returns, dispatching each incoming ECR command to the
	 * matching handler added here; commands without a handler are left to the worker's own
	 * behaviour.
	 */
	public void run() throws WorkflowException {
		MessageWorker worker = new MessageWorker(applicationConnection);
		worker.add(createRegistrationMessageHandler(worker));
		worker.add(createLogOffMessageHandler());
		worker.add(createAuthorizationMessageHandler(worker));
		worker.add(createRefundMessageHandler(worker));
		worker.add(createReversalMessageHandler(worker));
		worker.add(createEndOfDayMessageHandler(worker));
		worker.add(createRepeatReceiptMessageHandler(worker));
		worker.add(createDiagnosisMessageHandler(worker));
		worker.add(createStatusEnquiryMessageHandler(worker));
		worker.add(createInitialisationMessageHandler(worker));
		worker.add(createSoftwareUpdateMessageHandler(worker));
		worker.add(createCommandAbortMessageHandler());
		worker.add(createDisplayImageMessageHandler());
		worker.setTimeout4(Duration.ZERO);
		// On disconnect the controller is stopped.
		worker.setConnectionDisconnectedHandler(createDisconnectedHandler(worker));
		worker.readMessages();
	}

	/**
	 * Simulates a card payment as a fixed sequence of pauses, optional intermediate statuses, a
	 * state-info result, a printed receipt and a completion. Without auto-approve the pauses add
	 * up to 15 seconds before the result: 2 s, 5 s, 5 s, 2 s, then 1 s before the receipt.
	 */
	private MessageWorker.ResponseMessageHandler<AuthorizationMessage> createAuthorizationMessageHandler(MessageWorker worker) {
		return new MessageWorker.ResponseMessageHandler<AuthorizationMessage>(AuthorizationMessage.getFactory()) {
			@Override
			protected void handle(MessageWorker.Controler controler, AuthorizationMessage authorizationMessage) throws WorkflowException {

				// An amount whose intValue() is 1199 makes the payment decline: intermediate
				// status 0D instead of 0B and a state info carrying only result code 6C. Any other
				// amount, for example 1200, is approved with the fixed trace, receipt, PAN and
				// card data below.
				boolean isDemoFailAmount = authorizationMessage.getAmount().intValue() == 1199;
				// Clears an abort left over from earlier so it cannot end this new payment at its
				// first check.
				aborted = false;

				// Führe Zahlung aus
				sleep(2000);

				// Intermediate statuses are sent only when the config byte from registration asks
				// for them; before registration the ECR gets only the final messages.
				if ((configbyte != null && configbyte.isEcrRequiresIntermediateStatusInformation())) {
					IntermediateStatusMessage intermediateStatusMessage = IntermediateStatusMessage.getFactory().create();
					intermediateStatusMessage.setIntermediateStatus(IntermediateStatus.STATE_17);
					worker.sendMessage(intermediateStatusMessage);
				}

				sleep(5000);

				// First of the two points where an ECR abort is noticed; an abort that arrives
				// later than the second check does not stop the payment.
				if (sendAbortIfRequested(worker)) {
					return;
				}

				if ((configbyte != null && configbyte.isEcrRequiresIntermediateStatusInformation())) {
					IntermediateStatusMessage intermediateStatusMessage = IntermediateStatusMessage.getFactory().create();
					intermediateStatusMessage.setIntermediateStatus(IntermediateStatus.STATE_01);
					// The 3-minute timeout sent with this status is separate from the worker's own
					// timeout set in run().
					intermediateStatusMessage.setTimeout4(Duration.ofMinutes(3));
					intermediateStatusMessage.setExtendedDescription(Arrays.asList("Kundeneingabe,", "bitte warten"));
					worker.sendMessage(intermediateStatusMessage);
				}

				sleep(5000);

				if ((configbyte != null && configbyte.isEcrRequiresIntermediateStatusInformation())) {
					IntermediateStatusMessage intermediateStatusMessage = IntermediateStatusMessage.getFactory().create();
					if (isDemoFailAmount) {
						intermediateStatusMessage.setIntermediateStatus(IntermediateStatus.STATE_0D);
					} else {
						intermediateStatusMessage.setIntermediateStatus(IntermediateStatus.STATE_0B);	
					}
					worker.sendMessage(intermediateStatusMessage);
				}

				sleep(2000);

				if (sendAbortIfRequested(worker)) {
					return;
				}

				// Sent in both outcomes, so the ECR receives the receipt and completion even after
				// a decline.
				StateInfoMessage stateInfoMessage = StateInfoMessage.getFactory().create();
				if (!isDemoFailAmount) {
					stateInfoMessage.setResultCode(KnownErrorCode.NO_ERROR);
					stateInfoMessage.setCurrencyCode(currencyCode);
					stateInfoMessage.setTerminalId(TERMINAL_ID);
					stateInfoMessage.setAmount(authorizationMessage.getAmount());
					stateInfoMessage.setDateTime(new GregorianCalendar());
					stateInfoMessage.setTraceNumber("11111");
					stateInfoMessage.setReceiptNumber("222");
					stateInfoMessage.setPan("33333");
					stateInfoMessage.setCardType(KnownCardtype.AMERICAN_EXPRESS);
					if (stateInfoMessage.getCardType() != null) {
						stateInfoMessage.setCardName(stateInfoMessage.getCardType().getDescription());
					}
				} else {
					// The declined result carries no amount, currency, terminal ID or card data.
					stateInfoMessage.setResultCode(KnownErrorCode.CODE_6C);
				}
				worker.sendMessage(stateInfoMessage);

				sleep(1000);

				// The receipt mixes attribute and text elements: a double-size title, normal-size
				// lines, three line shifts, and a last-line marker before "END".
				PrintTextBlockMessage printMessage = PrintTextBlockMessage.getFactory().create();
				printMessage.setPrintLineElements(Arrays.<PrintLineElement>asList(
						PrintLineAttribute.createDouble(true, true),
						PrintLineText.create("Test receipt"),
						PrintLineAttribute.createDouble(false, false),
						PrintLineText.create("12345678901234567890"),
						PrintLineText.create("------------"),
						PrintLineAttribute.createLineShifts(),
						PrintLineText.createNumberOfLineShifts(3),
						PrintLineAttribute.createLastLine(),
						PrintLineText.create("END")
						));
				worker.sendMessage(printMessage);

				// Completion ends the payment and carries the currency stored at registration.
				CompletionMessage completionMessage = CompletionMessage.getFactory().create();
				completionMessage.setTerminalId(TERMINAL_ID);
				completionMessage.setCurrencyCode(currencyCode);
				worker.sendMessage(completionMessage);
			}
		};
	}

	/**
	 * An abort is acknowledged; a payment that is still running notices it and ends with an abort
	 * message.
	 */
	private MessageWorker.ResponseMessageHandler<CommandAbortMessage> createCommandAbortMessageHandler() {
		// This handler does not call acceptTerminalMessage, unlike the MessageHandler-based
		// handlers below.
		return new MessageWorker.ResponseMessageHandler<CommandAbortMessage>(CommandAbortMessage.getFactory()) {
			@Override
			protected void handle(MessageWorker.Controler controler, CommandAbortMessage commandAbortMessage) throws WorkflowException {
				// Only marks the flag; the payment handler turns it into an abort message at its
				// next check.
				aborted = true;
			}
		};
	}

	/**
	 * The image is only acknowledged; the virtual terminal has no display.
	 */
	private MessageWorker.ResponseMessageHandler<DisplayImageMessage> createDisplayImageMessageHandler() {
		return new MessageWorker.ResponseMessageHandler<DisplayImageMessage>(DisplayImageMessage.getFactory()) {
			@Override
			protected void handle(MessageWorker.Controler controler, DisplayImageMessage displayImageMessage) throws WorkflowException {
			}
		};
	}

	/**
	 * Initialisation, software update, diagnosis, end of day and repeat receipt are all handled
	 * the same way: acknowledge, then send an empty completion without any pause.
	 */
	private MessageWorker.MessageHandler<InitialisationMessage> createInitialisationMessageHandler(MessageWorker worker) {
		return new MessageWorker.MessageHandler<InitialisationMessage>(InitialisationMessage.getFactory()) {
			@Override
			protected void handle(MessageWorker.Controler controler, InitialisationMessage initialisationMessage) throws WorkflowException {
				// The acknowledgement must come before the completion, because the completion is a
				// new terminal message to the ECR.
				controler.acceptTerminalMessage();
				worker.sendMessage(CompletionMessage.getFactory().create());
			}
		};
	}

	private MessageWorker.MessageHandler<SoftwareUpdateMessage> createSoftwareUpdateMessageHandler(MessageWorker worker) {
		return new MessageWorker.MessageHandler<SoftwareUpdateMessage>(SoftwareUpdateMessage.getFactory()) {
			@Override
			protected void handle(MessageWorker.Controler controler, SoftwareUpdateMessage softwareUpdateMessage) throws WorkflowException {
				controler.acceptTerminalMessage();
				worker.sendMessage(CompletionMessage.getFactory().create());
			}
		};
	}

	/**
	 * Answers with the ready state, and with the software version when the service byte asks for
	 * it.
	 */
	private MessageWorker.MessageHandler<StatusEnquiryMessage> createStatusEnquiryMessageHandler(MessageWorker worker) {
		return new MessageWorker.MessageHandler<StatusEnquiryMessage>(StatusEnquiryMessage.getFactory()) {
			@Override
			protected void handle(MessageWorker.Controler controler, StatusEnquiryMessage statusEnquiryMessage) throws WorkflowException {
				controler.acceptTerminalMessage();
				StatusEnquiryCompletionMessage completionMessage = StatusEnquiryCompletionMessage.getFactory().create();
				// A missing service byte counts as not asking for the version.
				if (statusEnquiryMessage.getServicebyte() != null && statusEnquiryMessage.getServicebyte().isSendSoftwareVersion()) {
					completionMessage.setSoftwareVersion(SOFTWARE_VERSION);
				}
				completionMessage.setTerminalStatusCode(TerminalStatusCode.READY);
				worker.sendMessage(completionMessage);
			}
		};
	}

	/**
	 * Ends the running payment with an abort message (result code 6C) when the ECR asked for it.
	 */
	private boolean sendAbortIfRequested(MessageWorker worker) throws WorkflowException {
		if (!aborted) {
			return false;
		}
		// Reset before sending so one abort request ends at most one payment.
		aborted = false;
		AbortMessage abortMessage = AbortMessage.getFactory().create();
		abortMessage.setResultCode(KnownErrorCode.CODE_6C);
		worker.sendMessage(abortMessage);
		return true;
	}

	/**
	 * Answers a diagnosis at once with acknowledgement and an empty completion.
	 */
	private MessageWorker.MessageHandler<DiagnosisMessage> createDiagnosisMessageHandler(MessageWorker worker) {
		return new MessageWorker.MessageHandler<DiagnosisMessage>(DiagnosisMessage.getFactory()) {
			@Override
			protected void handle(MessageWorker.Controler controler, DiagnosisMessage diagnosisMessage) throws WorkflowException {
				controler.acceptTerminalMessage();
				worker.sendMessage(CompletionMessage.getFactory().create());
			}
		};
	}

	/**
	 * Ends the message loop of run() when the ECR closes the connection, so the caller can accept
	 * the next one.
	 */
	private MessageWorker.ConnectionDisconnectedHandler createDisconnectedHandler(MessageWorker worker) {
		return controler -> {
			controler.stop(); 
			worker.hashCode();
		};
	}

	/**
	 * An end of day is answered with acknowledgement and an empty completion, without totals.
	 */
	private MessageWorker.MessageHandler<EndOfDayMessage> createEndOfDayMessageHandler(MessageWorker worker) {
		return new MessageWorker.MessageHandler<EndOfDayMessage>(EndOfDayMessage.getFactory()) {
			@Override
			protected void handle(MessageWorker.Controler controler, EndOfDayMessage endOfDayMessage) throws WorkflowException {
				controler.acceptTerminalMessage();
				worker.sendMessage(CompletionMessage.getFactory().create());
			}
		};
	}

	/**
	 * Log-off needs no reply beyond what the response handler itself sends; registration state
	 * stays as it was.
	 */
	private MessageWorker.ResponseMessageHandler<LogOffMessage> createLogOffMessageHandler() {
		return new MessageWorker.ResponseMessageHandler<LogOffMessage>(LogOffMessage.getFactory()) {

			@Override
			protected void handle(MessageWorker.Controler controler, LogOffMessage logOffMessage) throws WorkflowException {
			}
		};
	}

	/**
	 * Follows the same timing and status sequence as a payment but never declines and never checks
	 * for an abort, so a refund always ends with a NO_ERROR state info and a completion.
	 */
	private MessageWorker.ResponseMessageHandler<RefundMessage> createRefundMessageHandler(MessageWorker worker) {
		return new MessageWorker.ResponseMessageHandler<RefundMessage>(RefundMessage.getFactory()) {
			@Override
			protected void handle(MessageWorker.Controler controler, RefundMessage refundMessage) throws WorkflowException {

				// Führe Erstattung aus
				sleep(2000);

				if ((configbyte != null && configbyte.isEcrRequiresIntermediateStatusInformation())) {
					IntermediateStatusMessage intermediateStatusMessage = IntermediateStatusMessage.getFactory().create();
					intermediateStatusMessage.setIntermediateStatus(IntermediateStatus.STATE_17);
					worker.sendMessage(intermediateStatusMessage);
				}

				sleep(5000);

				if ((configbyte != null && configbyte.isEcrRequiresIntermediateStatusInformation())) {
					IntermediateStatusMessage intermediateStatusMessage = IntermediateStatusMessage.getFactory().create();
					intermediateStatusMessage.setIntermediateStatus(IntermediateStatus.STATE_01);
					intermediateStatusMessage.setTimeout4(Duration.ofMinutes(3));
					intermediateStatusMessage.setExtendedDescription(Arrays.asList("Kundeneingabe,", "bitte warten"));
					worker.sendMessage(intermediateStatusMessage);
				}

				sleep(5000);

				if ((configbyte != null && configbyte.isEcrRequiresIntermediateStatusInformation())) {
					IntermediateStatusMessage intermediateStatusMessage = IntermediateStatusMessage.getFactory().create();
					intermediateStatusMessage.setIntermediateStatus(IntermediateStatus.STATE_0B);
					worker.sendMessage(intermediateStatusMessage);
				}

				sleep(2000);

				StateInfoMessage stateInfoMessage = StateInfoMessage.getFactory().create();
				stateInfoMessage.setResultCode(KnownErrorCode.NO_ERROR);
				stateInfoMessage.setCurrencyCode(currencyCode);
				stateInfoMessage.setTerminalId(TERMINAL_ID);
				stateInfoMessage.setAmount(refundMessage.getAmount());
				stateInfoMessage.setDateTime(new GregorianCalendar());
				stateInfoMessage.setTraceNumber("11111");
				stateInfoMessage.setReceiptNumber("222");
				stateInfoMessage.setPan("33333");
				stateInfoMessage.setCardType(KnownCardtype.AMERICAN_EXPRESS);
				if (stateInfoMessage.getCardType() != null) {
					stateInfoMessage.setCardName(stateInfoMessage.getCardType().getDescription());
				}
				worker.sendMessage(stateInfoMessage);

				sleep(1000);

				CompletionMessage completionMessage = CompletionMessage.getFactory().create();
				completionMessage.setTerminalId(TERMINAL_ID);
				completionMessage.setCurrencyCode(currencyCode);
				worker.sendMessage(completionMessage);
			}
		};
	}

	/**
	 * Registration is the only handler that may refuse a command: it answers with a response
	 * instead of an acknowledgement when the currency is not supported.
	 */
	private MessageWorker.MessageHandler<RegistrationMessage> createRegistrationMessageHandler(MessageWorker worker) {
		return new MessageWorker.MessageHandler<RegistrationMessage>(RegistrationMessage.getFactory()) {
			@Override
			protected void handle(MessageWorker.Controler controler, RegistrationMessage registrationMessage) throws WorkflowException {
				// Stored before the check, so after a refused registration later messages still
				// carry the refused code.
				currencyCode = registrationMessage.getCurrencyCode();
				if (currencyCode != null && !SUPPORTED_CURRENCY_CODE.equals(currencyCode)) {
					// The error response names the supported numeric currency code; configbyte and
					// registered keep their old values, and no completion follows.
					RegistrationErrorMessage responseMessage = RegistrationErrorMessage.getFactory().create();
					responseMessage.setCurrencyNumCode(SUPPORTED_CURRENCY_CODE.getNumericCode());
					responseMessage.setResultCode(KnownErrorCode.CODE_6F);
					controler.sendResponse(responseMessage);
					return;
				} else {
					controler.acceptTerminalMessage();
				}
				// Only an accepted registration replaces the config byte, which may be null if the
				// ECR sent none.
				configbyte = registrationMessage.getConfigbyte();
				registered = PASSWORD.equals(registrationMessage.getPassword());
				// The completion follows the acknowledgement after a 2-second pause unless
				// auto-approve is on.
				sleep(2000);
				CompletionMessage completionMessage = CompletionMessage.getFactory().create();
				completionMessage.setTerminalId(TERMINAL_ID);
				completionMessage.setCurrencyCode(currencyCode);
				worker.sendMessage(completionMessage);
			}
		};
	}

	/**
	 * Repeat receipt is acknowledged and completed without sending any print message.
	 */
	private MessageWorker.MessageHandler<RepeatReceiptMessage> createRepeatReceiptMessageHandler(MessageWorker worker) {
		return new MessageWorker.MessageHandler<RepeatReceiptMessage>(RepeatReceiptMessage.getFactory()) {
			@Override
			protected void handle(MessageWorker.Controler controler, RepeatReceiptMessage repeatReceiptMessage) throws WorkflowException {
				controler.acceptTerminalMessage();
				worker.sendMessage(CompletionMessage.getFactory().create());
			}
		};
	}

	/**
	 * Answers a reversal at once with a state info and, after a pause, a completion; unlike the
	 * payment it sends no intermediate statuses and no receipt.
	 */
	private MessageWorker.ResponseMessageHandler<ReversalMessage> createReversalMessageHandler(MessageWorker worker) {
		return new MessageWorker.ResponseMessageHandler<ReversalMessage>(ReversalMessage.getFactory()) {
			@Override
			protected void handle(MessageWorker.Controler controler, ReversalMessage reversalMessage) throws WorkflowException {

				StateInfoMessage stateInfoMessage = StateInfoMessage.getFactory().create();
				// Every reversal reports result code B4, together with the reversal's amount and
				// the same fixed card data as a payment.
				stateInfoMessage.setResultCode(KnownErrorCode.CODE_B4);
				stateInfoMessage.setCurrencyCode(currencyCode);
				stateInfoMessage.setTerminalId(TERMINAL_ID);
				stateInfoMessage.setAmount(reversalMessage.getAmount());
				stateInfoMessage.setDateTime(new GregorianCalendar());
				stateInfoMessage.setTraceNumber("11111");
				stateInfoMessage.setReceiptNumber("222");
				stateInfoMessage.setPan("33333");
				stateInfoMessage.setCardType(KnownCardtype.AMERICAN_EXPRESS);
				if (stateInfoMessage.getCardType() != null) {
					stateInfoMessage.setCardName(stateInfoMessage.getCardType().getDescription());
				}
				worker.sendMessage(stateInfoMessage);

				sleep(2000);

				CompletionMessage completionMessage = CompletionMessage.getFactory().create();
				completionMessage.setTerminalId(TERMINAL_ID);
				completionMessage.setCurrencyCode(currencyCode);
				worker.sendMessage(completionMessage);
			}
		};
	}

	/**
	 * Wraps an accepted socket first as a TCP/IP transport and then as an application connection;
	 * an empty physical result gives an empty Optional.
	 */
	public static Optional<ApplicationConnection> accept(ServerSocketChannel serverSocketChannel) throws IOException {
		return SocketChannelPhysicalConnection.accept(serverSocketChannel)
				.map(TcpIpTransportConnection::create)
				.map(transportConnection -> ApplicationConnection.build()
						.create(transportConnection));
	}

	/**
	 * Binds a new channel to the address; if opening succeeds but binding fails, the channel is
	 * closed before the original exception is rethrown, unless close itself throws.
	 */
	public static ServerSocketChannel createAndBindServerSocketChannel(InetSocketAddress socketAddress) throws IOException {
		ServerSocketChannel serverSocketChannel = null;
		try {
			serverSocketChannel = ServerSocketChannel.open();
			serverSocketChannel.socket().bind(socketAddress);
			return serverSocketChannel;
		} catch (IOException e) {
			if (serverSocketChannel != null) {
				serverSocketChannel.close();
			}
			throw e;
		}
	}

	/**
	 * Serves ECRs one after another on port 22000 on all interfaces, forever: each turn binds the
	 * port, accepts one connection, runs one session, then closes both.
	 */
	public static void main(String... args) {
		while (true) {
			LOG.info("stating virtual terminal");
			try {
				// Rebinding on every turn means a failure to bind, such as the port still being in
				// use, is printed and retried at once.
				ServerSocketChannel serverSocketChannel = createAndBindServerSocketChannel(new InetSocketAddress(22000));
				// Keeps the server channel open only for the accept and the session, so while a
				// session runs no second ECR can connect.
				try (ServerSocketChannel channel = serverSocketChannel) {
					Optional<ApplicationConnection> applicationConnection = accept(serverSocketChannel);
					if (applicationConnection.isPresent()) {
						try (ApplicationConnection connection = applicationConnection.get()) {
							runSession(connection);
						}
					}
				} catch (WorkflowException e) {
					e.printStackTrace(System.err);
				}
			} catch (IOException e) {
				e.printStackTrace(System.err);
			}
		}
	}

	/**
	 * Runs one session with the pauses enabled, since main uses the single-argument constructor.
	 */
	private static void runSession(ApplicationConnection applicationConnection) throws WorkflowException {
		new VirtualTerminal(applicationConnection).run();
	}

	/**
	 * A thread that serves one ECR after the other on 127.0.0.1 at the given port until it is
	 * interrupted. onEstablished runs once the port is bound; onFailed gets a failure of the
	 * listening socket or of a session.
	 */
	public static Thread createVirtualTerminalThread(int port, boolean autoApproveCardPayments, Runnable onEstablished,
			Consumer<Exception> onFailed) {
		// Unlike main, the channel stays bound across sessions, so the port is bound once and each
		// accepted connection gets a fresh VirtualTerminal.
		return new Thread(() -> {
			try (ServerSocketChannel channel = createAndBindServerSocketChannel(
					new InetSocketAddress(InetAddress.getLoopbackAddress(), port))) {
				onEstablished.run();
				// The interrupt flag is checked only between sessions; a session that is running
				// ends only when its loop returns or throws.
				while (!Thread.currentThread().isInterrupted()) {
					Optional<ApplicationConnection> applicationConnection = accept(channel);
					if (applicationConnection.isPresent()) {
						try (ApplicationConnection connection = applicationConnection.get()) {
							new VirtualTerminal(connection, autoApproveCardPayments).run();
						}
					}
				}
			} catch (IOException | WorkflowException e) {
				// Exceptions raised after an interrupt are treated as part of shutdown and not
				// reported; any other IOException or WorkflowException ends the thread after
				// onFailed.
				if (!Thread.currentThread().isInterrupted()) {
					onFailed.accept(e);
				}
			}
		}, "VirtualTerminal-" + port);
	}

	/**
	 * Skipping the pause entirely is what auto-approve does, so every handler runs without delay
	 * when it is set.
	 */
	private void sleep(long millis) {
		if (autoApproveCardPayments) {
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that Thread.sleep cleared, so the serving loop of
			// createVirtualTerminalThread still sees it and stops.
			Thread.currentThread().interrupt();
		}
	}
}
