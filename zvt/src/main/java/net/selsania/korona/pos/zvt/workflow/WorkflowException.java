package net.selsania.korona.pos.zvt.workflow;

import net.selsania.korona.pos.zvt.messages.definitions.ErrorCode;
import net.selsania.korona.pos.zvt.messages.definitions.KnownErrorCode;

/**
 * A workflow could not be completed: a connection failure, an unexpected message or an error code
 * from the terminal.
 */
public class WorkflowException extends Exception {

    private static final long serialVersionUID = 1L;

    public WorkflowException(String message) {
        super(message);
    }

    public WorkflowException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Throws for every code except NO_ERROR, with the code's description as message.
     */
    public static void throwOnError(ErrorCode errorCode) throws WorkflowException {
        if (errorCode != null && errorCode.getValue() != KnownErrorCode.NO_ERROR.getValue()) {
            throw new WorkflowException(errorCode.getDescription());
        }
    }
}
