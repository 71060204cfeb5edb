/*
 * Runs the end-of-day reconciliation by sending an end-of-day message with the request's password
 * and processing replies with the default handling, ended by the default completion message. Its
 * one override copies data from a state info message into the response. That data is the result
 * code and, when present, the per-card-type counts and turnover totals. All response fields stay
 * null when no state info message arrives, and the card entries also stay null when it lacks
 * single amounts.
 */
package net.selsania.korona.pos.zvt.workflow;

import java.math.BigInteger;

import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.messages.definitions.EndOfDayMessage;
import net.selsania.korona.pos.zvt.messages.definitions.ErrorCode;
import net.selsania.korona.pos.zvt.messages.definitions.SingleAmounts;
import net.selsania.korona.pos.zvt.messages.definitions.StateInfoMessage;

public class EndOfDayWorkflow extends Workflow<EndOfDayWorkflow.Request, EndOfDayWorkflow.Response> {

    public static class Request {
        /**
         * Stays null until setPassword is called.
         */
        private String password;

        /**
         * Gets the password for reconciliation via ZVT.
         *
         * @return the password
         */
        public String getPassword() {
            return password;
        }

        public void setPassword(String value) {
            password = value;
        }
    }

    public static class Response {
        /**
         * Pairs a payment count with a turnover total in cents for one card type.
         */
        public static class Entry {
            private int numberOfPayments;
            private BigInteger totalAmountCent;

            /**
             * Leaves the count at 0 and the total null until the setters are called.
             */
            public Entry() {
            }

            public Entry(int numberOfPayments, BigInteger totalAmountCent) {
                this.numberOfPayments = numberOfPayments;
                this.totalAmountCent = totalAmountCent;
            }

            /**
             * Gets number of payments
             *
             * @return the number of payments
             */
            public int getNumberOfPayments() {
                return numberOfPayments;
            }

            /**
             * Gets total amount
             *
             * @return total amount in cent
             */
            public BigInteger getTotalAmountCent() {
                return totalAmountCent;
            }

            public void setNumberOfPayments(int value) {
                numberOfPayments = value;
            }

            public void setTotalAmountCent(BigInteger value) {
                totalAmountCent = value;
            }
        }

        /**
         * The workflow sets all seven card entries together from one SingleAmounts object, so
         * after it runs they are either all null or all filled.
         */
        private Entry amex;
        private Entry diners;
        private Entry ecCard;
        private Entry euroCard;
        private Entry jcb;
        private Entry remaining;
        /**
         * Set from every state info message, even one without amounts, so it can be filled while
         * the card entries stay null.
         */
        private ErrorCode resultCode;
        private Entry visa;

        /**
         * Gets result of AMEX.
         *
         * @return result
         */
        public Entry getAmex() {
            return amex;
        }

        /**
         * Gets result of Diners
         *
         * @return result
         */
        public Entry getDiners() {
            return diners;
        }

        /**
         * Gets result of EC card
         *
         * @return result
         */
        public Entry getEcCard() {
            return ecCard;
        }

        /**
         * Gets result of Eurocard.
         *
         * @return result
         */
        public Entry getEuroCard() {
            return euroCard;
        }

        /**
         * Gets result of JCB
         *
         * @return result
         */
        public Entry getJcb() {
            return jcb;
        }

        /**
         * Gets sum of payments of the remaining card types.
         *
         * @return sum of payments
         */
        public Entry getRemaining() {
            return remaining;
        }

        /**
         * Gets error code
         *
         * @return error code object
         */
        public ErrorCode getResultCode() {
            return resultCode;
        }

        /**
         * Gets result of VISA
         *
         * @return result
         */
        public Entry getVisa() {
            return visa;
        }

        public void setAmex(Entry value) {
            amex = value;
        }

        public void setDiners(Entry value) {
            diners = value;
        }

        public void setEcCard(Entry value) {
            ecCard = value;
        }

        public void setEuroCard(Entry value) {
            euroCard = value;
        }

        public void setJcb(Entry value) {
            jcb = value;
        }

        public void setRemaining(Entry value) {
            remaining = value;
        }

        public void setResultCode(ErrorCode value) {
            resultCode = value;
        }

        public void setVisa(Entry value) {
            visa = value;
        }
    }

    private final IntermediateStatusHandler intermediateStatusHandler;
    private final PrintHandler printHandler;

    public EndOfDayWorkflow(ApplicationConnection applicationConnection, IntermediateStatusHandler intermediateStatusHandler, PrintHandler printHandler) {
        super(applicationConnection);
        this.intermediateStatusHandler = intermediateStatusHandler;
        this.printHandler = printHandler;
    }

    @Override
    public NonBlockingSend<Response> startNonBlocking(Request request) throws WorkflowException {
        final EndOfDayMessage endOfDayMessage = EndOfDayMessage.getFactory().create();
        // The password is passed on as given, null if the request never set it.
        endOfDayMessage.setPassword(request.getPassword());
        // The same response object is filled by the handler below during processing and is also
        // passed to sendMessageNonBlocking.
        final Response ret = new Response();
        return sendMessageNonBlocking(endOfDayMessage, new DefaultTerminalMessageHandler(intermediateStatusHandler, printHandler) {
            @Override
            public void handleStateInfoMessage(MessageWorker.Controler controler, StateInfoMessage message) throws WorkflowException {
                    // The inherited handler is empty for state info, so all the work happens in
                    // the lines below.
                    super.handleStateInfoMessage(controler, message);
                    ret.setResultCode(message.getResultCode());
                    final SingleAmounts amounts = message.getSingleAmounts();
                    // Without single amounts the card entries keep their previous values. If
                    // several state info messages arrive, each later one overwrites the result
                    // code and, when it has amounts, the entries.
                    if (amounts != null) {
                        // Each entry takes the card type's payment count and stores its total
                        // turnover unchanged as totalAmountCent.
                        ret.setAmex(new Response.Entry(amounts.getNumberOfAmex(), amounts.getTotalTurnoverAmex()));
                        ret.setDiners(new Response.Entry(amounts.getNumberOfDiners(), amounts.getTotalTurnoverDiners()));
                        ret.setEcCard(new Response.Entry(amounts.getNumberOfEcCard(), amounts.getTotalTurnoverEcCard()));
                        ret.setEuroCard(new Response.Entry(amounts.getNumberOfEurocard(), amounts.getTotalTurnoverEurocard()));
                        ret.setJcb(new Response.Entry(amounts.getNumberOfJcb(), amounts.getTotalTurnoverJcb()));
                        ret.setVisa(new Response.Entry(amounts.getNumberOfVisa(), amounts.getTotalTurnoverVisa()));
                        ret.setRemaining(new Response.Entry(amounts.getNumberOfRemainingCards(), amounts.getTotalTurnoverRemainingCards()));
                    }
            }
        }, CompletionMessageType.DEFAULT_COMPLETION_MESSAGE, ret);
    }
}
