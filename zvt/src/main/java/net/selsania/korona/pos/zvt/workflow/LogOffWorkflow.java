package net.selsania.korona.pos.zvt.workflow;

import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.messages.definitions.LogOffMessage;

import org.jspecify.annotations.Nullable;

/**
 * This class implements a workflow for a device Log Off.
 */
@SuppressWarnings("null")
public class LogOffWorkflow extends Workflow<Void, Void> {

    public static class Request {

        // Nothing interesting here so far...
    }

    public static class Response {

        // Nothing interesting here so far...
    }

    public LogOffWorkflow(final ApplicationConnection applicationConnection) {
        super(applicationConnection);
    }

    @Override
    public NonBlockingSend<Void> startNonBlocking(@Nullable Void request) throws WorkflowException {
        // No IntermediateStatus will be used because there is no intermediate message!
        LogOffMessage logOffMessage = LogOffMessage.getFactory().create();

        // Each call creates a new worker. MessageWorker.sendMessage returns right after sending a
        // LogOffMessage and does not read or handle a reply.
        MessageWorker sendMessageWorker = createMessageWorker();
        sendMessageWorker.sendMessage(logOffMessage);

        // The message has already been sent by the time this object exists. So abort has nothing
        // to cancel, and process only ever returns null.
        return new NonBlockingSend<Void>() {

            @Override
            public void abort(final AbortRequest request) {
               // Nothing to do!
            }

            @Override
            public Void process() throws WorkflowException {
                return null;

            }

        };
    }
}
