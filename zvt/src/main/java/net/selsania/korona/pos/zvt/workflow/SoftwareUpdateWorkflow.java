package net.selsania.korona.pos.zvt.workflow;

import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.messages.definitions.SoftwareUpdateMessage;

import org.jspecify.annotations.Nullable;

/**
 * A software update request against the ZVT terminal.
 */
public class SoftwareUpdateWorkflow extends Workflow<SoftwareUpdateWorkflow.Request, SoftwareUpdateWorkflow.Response> {

    /**
     * An update request
     */
    public record Request(@Nullable String assignmentNumber) {
        // empty on purpose
    }

    /**
     * Empty response; the software update returns no data.
     */
    public record Response() {
        // empty on purpose
    }

    /**
     * Unlike the payment workflows, this takes no status or print handler, and the message handler
     * uses its no-argument constructor.
     */
    public SoftwareUpdateWorkflow(ApplicationConnection applicationConnection) {
        super(applicationConnection);
    }

    @Override
    public NonBlockingSend<Response> startNonBlocking(Request request) throws WorkflowException {

        var softwareUpdateMessage = SoftwareUpdateMessage.getFactory().create();
        // May be null and is passed on as it is.
        softwareUpdateMessage.setAssignmentNumber(request.assignmentNumber());

        // Nothing fills this response. It only serves as the result object.
        final Response ret = new Response();
        return this.sendMessageNonBlocking(
                softwareUpdateMessage, new DefaultTerminalMessageHandler() {/* No change in default handling */}, CompletionMessageType.DEFAULT_COMPLETION_MESSAGE, ret
        );
    }



}
