/*
 * Sends an InitialisationMessage carrying the request's password to the terminal and returns a
 * non-blocking send typed to an empty Response. Status and print events that arrive during the
 * exchange go to the two handlers given at construction, through a DefaultTerminalMessageHandler
 * with no overrides. The send ends on the default completion message type.
 */
package net.selsania.korona.pos.zvt.workflow;

import java.util.Objects;

import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.messages.definitions.InitialisationMessage;

/**
 * This class implements a workflow for a device Initialisation.
 */
public class InitialisationWorkflow extends Workflow<InitialisationWorkflow.Request, InitialisationWorkflow.Response> {

    public record Request(String password) {
        
        public Request {
            // A null password fails here with NullPointerException, before any message is built or
            // sent.
            Objects.requireNonNull(password);
        }
    }

    public record Response() {
        // Nothing interesting here so far...
    }

    private final IntermediateStatusHandler intermediateStatusHandler;
    private final PrintHandler printHandler;

    public InitialisationWorkflow(ApplicationConnection applicationConnection,
                IntermediateStatusHandler intermediateStatusHandler,
                PrintHandler printHandler) {
        super(applicationConnection);
        this.intermediateStatusHandler = intermediateStatusHandler;
        this.printHandler = printHandler;
    }

    @Override
    public NonBlockingSend<Response> startNonBlocking(Request request) throws WorkflowException {
        final var initialisationMessage = InitialisationMessage.getFactory().create();
        initialisationMessage.setPassword(request.password());
        // The empty Response is passed into the send together with the handler; it carries no
        // data.
        final var ret = new Response();
        return sendMessageNonBlocking(initialisationMessage,
                        new DefaultTerminalMessageHandler(intermediateStatusHandler, printHandler) {
                            // Nothing to implement -- just uses defaults
                        }, CompletionMessageType.DEFAULT_COMPLETION_MESSAGE, ret);
    }
}
