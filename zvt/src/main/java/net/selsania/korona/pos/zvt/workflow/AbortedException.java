package net.selsania.korona.pos.zvt.workflow;

import net.selsania.korona.pos.zvt.messages.definitions.ErrorCode;

/**
 * The terminal aborted the workflow (abort message 06 1E).
 */
public class AbortedException extends WorkflowException {

    private static final long serialVersionUID = 1L;

    public AbortedException(String message) {
        super(message);
    }

    /**
     * Always throws; the message is the description of the terminal's result code.
     */
    public static void throwWithErrorCode(ErrorCode errorCode) throws AbortedException {
        throw new AbortedException(errorCode == null ? "aborted" : errorCode.getDescription());
    }
}
