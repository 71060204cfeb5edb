/*
 * Runs a registration and then a payment of 1010 cents from an ECR against a VirtualTerminal on a
 * daemon thread, with an unbounded byte queue for each direction standing in for the serial line.
 * Each side wraps its own LineEnd in a SerialTransportConnection and an ApplicationConnection. The
 * ECR end reads toEcr and writes toTerminal, and the terminal end does the reverse, so every byte
 * one side writes is what the other side reads next.
 */
package net.selsania.korona.pos.zvt.io.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Currency;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.io.physical.PhysicalConnection;
import net.selsania.korona.pos.zvt.messages.definitions.KnownErrorCode;
import net.selsania.korona.pos.zvt.workflow.RegistrationWorkflow;
import net.selsania.korona.pos.zvt.workflow.SimpleAuthorizationWorkflow;
import net.selsania.korona.pos.zvt.workflow.VirtualTerminal;

import org.junit.jupiter.api.Test;

/**
 * The serial framing (DLE STX ... DLE ETX, CRC, ACK) between an ECR and VirtualTerminal, over two
 * byte queues in place of the serial line.
 */
class SerialTransportConnectionTest {

    /**
     * One end of the line. A read timeout of 0 waits for the next byte, as a blocking port does.
     */
    private record LineEnd(BlockingQueue<Byte> in, BlockingQueue<Byte> out) implements PhysicalConnection {
        /**
         * Does nothing, so a read blocked in take() ends only when a byte arrives or the thread is
         * interrupted.
         */
        @Override
        public void interruptRead() {
        }

        @Override
        public boolean isOpen() {
            return true;
        }

        @Override
        public int read(ByteBuffer dst, long timeoutMillis) {
            try {
                // Each call moves at most one byte: take() blocks with no limit when the timeout
                // is 0, and poll returns null once the timeout runs out.
                Byte b = timeoutMillis == 0 ? in.take() : in.poll(timeoutMillis, TimeUnit.MILLISECONDS);
                if (b == null) {
                    // A timeout is reported as 0 bytes read rather than as an exception.
                    return 0;
                }
                dst.put(b);
                return 1;
            } catch (InterruptedException e) {
                // Restores the interrupt flag that take or poll cleared, so the caller can still
                // see it, and then reports the read as empty.
                Thread.currentThread().interrupt();
                return 0;
            }
        }

        @Override
        public int write(ByteBuffer src) {
            // Taken before the loop because draining src brings remaining() down to 0.
            int count = src.remaining();
            while (src.hasRemaining()) {
                // add never blocks or fails on an unbounded LinkedBlockingQueue.
                out.add(src.get());
            }
            return count;
        }

        @Override
        public void close() {
        }
    }

    @Test
    void registrationAndPaymentOverSerialLine() throws Exception {
        BlockingQueue<Byte> toTerminal = new LinkedBlockingQueue<>();
        BlockingQueue<Byte> toEcr = new LinkedBlockingQueue<>();
        ApplicationConnection terminalSide = ApplicationConnection.build()
                .create(SerialTransportConnection.create(new LineEnd(toTerminal, toEcr), 200, 5000));
        Thread terminal = new Thread(() -> {
            try {
                new VirtualTerminal(terminalSide, true).run();
            } catch (Exception e) {
                // Wraps checked exceptions, since the Runnable cannot throw them.
                throw new IllegalStateException(e);
            }
        });
        // A daemon thread, so a terminal still blocked in take() after the test does not keep the
        // JVM running.
        terminal.setDaemon(true);
        terminal.start();

        ApplicationConnection ecr = ApplicationConnection.build()
                .create(SerialTransportConnection.create(new LineEnd(toEcr, toTerminal), 200, 5000));
        RegistrationWorkflow.Request registration = new RegistrationWorkflow.Request();
        registration.setPassword("000000");
        registration.setCurrency(Currency.getInstance("EUR"));
        new RegistrationWorkflow(ecr).start(registration);

        SimpleAuthorizationWorkflow.Request payment = new SimpleAuthorizationWorkflow.Request();
        payment.setAmountCent(BigInteger.valueOf(1010));
        SimpleAuthorizationWorkflow.Response response =
                new SimpleAuthorizationWorkflow(ecr, lines -> { }, (text, type) -> { }).start(payment);

        assertEquals(KnownErrorCode.NO_ERROR, response.getResultCode());
        // The response carries back the same 1010 cents that the request sent.
        assertEquals(BigInteger.valueOf(1010), response.getAmountCent());
    }
}
