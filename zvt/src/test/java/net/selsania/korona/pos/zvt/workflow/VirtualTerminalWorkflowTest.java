/*
 * Each test starts a VirtualTerminal thread on a free local port, waits for its ready callback,
 * and connects an ECR to it over TCP on 127.0.0.1. It then drives one or more workflows and checks
 * their result codes and what the handlers collected. statusHandler and printHandler append
 * intermediate status lines and receipts to lists that a test can inspect afterwards. After each
 * test the connection is closed, and the terminal thread is interrupted and joined.
 */
package net.selsania.korona.pos.zvt.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.io.transport.TcpIpTransportConnection;
import net.selsania.korona.pos.zvt.messages.definitions.CardOutputDirection;
import net.selsania.korona.pos.zvt.messages.definitions.CardReaderActivation;
import net.selsania.korona.pos.zvt.messages.definitions.DiagnosisType;
import net.selsania.korona.pos.zvt.messages.definitions.KnownCardtype;
import net.selsania.korona.pos.zvt.messages.definitions.KnownErrorCode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The workflows over TCP on 127.0.0.1 against VirtualTerminal.
 */
class VirtualTerminalWorkflowTest {

    /**
     * JUnit Jupiter builds a new instance for each test method by default, so these lists start
     * out empty in every test.
     */
    private final List<String> statusLines = new ArrayList<>();
    private final List<TextBlock> receipts = new ArrayList<>();
    private final IntermediateStatusHandler statusHandler = lines -> statusLines.addAll(lines);
    private final PrintHandler printHandler = (textBlock, receiptType) -> receipts.add(textBlock);

    private Thread terminal;
    private ApplicationConnection connection;

    /**
     * connection stays null if start failed before it connected, so the close is guarded.
     */
    @AfterEach
    void stop() throws Exception {
        if (connection != null) {
            connection.close();
        }
        terminal.interrupt();
        // Waits for the terminal thread for no more than 5 seconds.
        terminal.join(5000);
    }

    private ApplicationConnection start(boolean autoApprove) throws Exception {
        int port;
        // Port 0 lets the OS pick a free port, and the socket is closed so that the terminal can
        // bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        CountDownLatch ready = new CountDownLatch(1);
        // The latch's countDown is handed to the terminal as its ready callback, and failures are
        // only printed.
        terminal = VirtualTerminal.createVirtualTerminalThread(port, autoApprove, ready::countDown, Throwable::printStackTrace);
        terminal.start();
        // The test fails if the terminal has not signalled ready within 5 seconds.
        assertTrue(ready.await(5, TimeUnit.SECONDS));
        connection = ApplicationConnection.build(TcpIpTransportConnection.build().at("127.0.0.1", port)).connect();
        return connection;
    }

    private RegistrationWorkflow.Response register(ApplicationConnection connection, String currency) throws WorkflowException {
        RegistrationWorkflow.Request request = new RegistrationWorkflow.Request();
        request.setPassword("000000");
        request.setCurrency(Currency.getInstance(currency));
        // Turns on intermediate status and receipts, which registrationAndPayment expects to see
        // and paymentWithoutRegistration expects to be absent.
        request.setEcrRequiresIntermediateStatusInformation(true);
        request.setEcrAssumesReceiptPrintoutForPaymentFunctions(true);
        return new RegistrationWorkflow(connection).start(request);
    }

    private SimpleAuthorizationWorkflow.Request payment(long cents) {
        SimpleAuthorizationWorkflow.Request request = new SimpleAuthorizationWorkflow.Request();
        // Every payment in these tests uses password 000000 and EUR, and only the amount changes.
        request.setAmountCent(BigInteger.valueOf(cents));
        request.setPassword("000000");
        request.setCurrency(Currency.getInstance("EUR"));
        return request;
    }

    @Test
    void registrationAndPayment() throws Exception {
        ApplicationConnection connection = start(true);
        RegistrationWorkflow.Response registration = register(connection, "EUR");
        assertEquals(Currency.getInstance("EUR"), registration.getCurrency());

        SimpleAuthorizationWorkflow.Response response =
                new SimpleAuthorizationWorkflow(connection, statusHandler, printHandler).start(payment(1250));

        assertEquals(KnownErrorCode.NO_ERROR, response.getResultCode());
        assertEquals(BigInteger.valueOf(1250), response.getAmountCent());
        assertEquals(KnownCardtype.AMERICAN_EXPRESS.getId(), response.getCardType().getId());
        assertEquals(Currency.getInstance("EUR"), response.getCurrency());
        assertFalse(statusLines.isEmpty());
        // Exactly one receipt arrives for the payment.
        assertEquals(1, receipts.size());
        // the receipt ends with the text sent after the last-line attribute
        assertEquals("END", receipts.get(0).get(receipts.get(0).size() - 1).getText());
    }

    @Test
    void registrationWithWrongCurrency() throws Exception {
        ApplicationConnection connection = start(true);
        // With USD the registration fails, and the failure reaches the caller as a
        // WorkflowException rather than as a result code.
        assertThrows(WorkflowException.class, () -> register(connection, "USD"));
    }

    @Test
    void paymentAfterRejectedRegistration() throws Exception {
        ApplicationConnection connection = start(true);
        assertThrows(WorkflowException.class, () -> register(connection, "USD"));
        // The same connection still accepts a second registration with EUR after the rejected one.
        register(connection, "EUR");
        SimpleAuthorizationWorkflow.Response response =
                new SimpleAuthorizationWorkflow(connection, statusHandler, printHandler).start(payment(1250));
        assertEquals(KnownErrorCode.NO_ERROR, response.getResultCode());
    }

    @Test
    void declinedPayment() throws Exception {
        ApplicationConnection connection = start(true);
        register(connection, "EUR");
        SimpleAuthorizationWorkflow.Response response =
                new SimpleAuthorizationWorkflow(connection, statusHandler, printHandler).start(payment(1199));
        // 1199 cents gives CODE_6C, while 1250, 500 and 100 cents are approved, so the amount
        // alone decides the outcome here.
        assertEquals(KnownErrorCode.CODE_6C, response.getResultCode());
    }

    @Test
    void paymentWithoutRegistration() throws Exception {
        ApplicationConnection connection = start(true);
        SimpleAuthorizationWorkflow.Response response =
                new SimpleAuthorizationWorkflow(connection, statusHandler, printHandler).start(payment(500));
        assertEquals(KnownErrorCode.NO_ERROR, response.getResultCode());
        // Without registration no intermediate status was requested, so none arrives.
        assertTrue(statusLines.isEmpty());
    }

    @Test
    void refundAndReversal() throws Exception {
        ApplicationConnection connection = start(true);
        register(connection, "EUR");

        SimpleAuthorizationWorkflow.Response refund =
                new SimpleRefundWorkflow(connection, statusHandler, printHandler).start(payment(700));
        assertEquals(KnownErrorCode.NO_ERROR, refund.getResultCode());
        assertEquals(BigInteger.valueOf(700), refund.getAmountCent());

        SimpleReversalWorkflow.Request reversal = new SimpleReversalWorkflow.Request();
        reversal.setReceiptNumber("222");
        reversal.setPassword("000000");
        reversal.setAmountCent(BigInteger.valueOf(700));
        SimpleReversalWorkflow.Response response =
                new SimpleReversalWorkflow(connection, statusHandler, printHandler).start(reversal);
        // the virtual terminal reports every receipt as already reversed
        assertEquals(KnownErrorCode.CODE_B4, response.getResultCode());
    }

    @Test
    void administration() throws Exception {
        ApplicationConnection connection = start(true);
        register(connection, "EUR");

        EndOfDayWorkflow.Request endOfDay = new EndOfDayWorkflow.Request();
        endOfDay.setPassword("000000");
        new EndOfDayWorkflow(connection, statusHandler, printHandler).start(endOfDay);
        DiagnosisWorkflow.Request diagnosis = new DiagnosisWorkflow.Request();
        diagnosis.setDiagnosisType(DiagnosisType.EXTENDED_DIAGNOSIS);
        new DiagnosisWorkflow(connection, statusHandler, printHandler).start(diagnosis);
        // InitialisationWorkflow takes its password through the Request constructor.
        new InitialisationWorkflow(connection, statusHandler, printHandler).start(new InitialisationWorkflow.Request("000000"));
        RepeatReceiptWorkflow.Request repeat = new RepeatReceiptWorkflow.Request();
        repeat.setPassword("000000");
        new RepeatReceiptWorkflow(connection, statusHandler, printHandler).start(repeat);
        StatusEnquiryWorkflow.Request status = new StatusEnquiryWorkflow.Request();
        status.setSendSoftwareVersion(true);
        new StatusEnquiryWorkflow(connection).start(status);
        // A null argument to the software update Request is accepted.
        new SoftwareUpdateWorkflow(connection).start(new SoftwareUpdateWorkflow.Request(null));
        new LogOffWorkflow(connection).start(null);

        // the session still serves a payment after the log-off
        SimpleAuthorizationWorkflow.Response response =
                new SimpleAuthorizationWorkflow(connection, statusHandler, printHandler).start(payment(100));
        assertEquals(KnownErrorCode.NO_ERROR, response.getResultCode());
    }

    @Test
    void abortRunningPayment() throws Exception {
        // false is passed as autoApprove, so the payment stays pending and there is something left
        // for the abort to cancel.
        ApplicationConnection connection = start(false);
        register(connection, "EUR");

        // startNonBlocking returns a handle, and process blocks the test thread until the workflow
        // ends.
        Workflow.NonBlockingSend<SimpleAuthorizationWorkflow.Response> send =
                new SimpleAuthorizationWorkflow(connection, statusHandler, printHandler).startNonBlocking(payment(900));
        Thread aborter = new Thread(() -> {
            try {
                Thread.sleep(500);
                // Sends the abort from a second thread after 500 ms, while process is still
                // waiting, using the first constant of each enum.
                send.abort(new Workflow.AbortRequest(CardOutputDirection.values()[0], CardReaderActivation.values()[0]));
            } catch (InterruptedException | WorkflowException e) {
                throw new IllegalStateException(e);
            }
        });
        aborter.start();
        // The aborted payment ends in an AbortedException instead of a response.
        assertThrows(AbortedException.class, send::process);
        // Waits for the aborter thread to finish before the test ends.
        aborter.join();
    }
}
