/*
 * Base reaction to terminal messages during a workflow. Completion messages stop the controller,
 * abort and negative-response messages go to exception helpers, and intermediate statuses update
 * the timeout and forward text. Print elements are buffered, then handed to the print handler as
 * one text block once an element marks the last line, after which the buffer starts over.
 * Workflows subclass it anonymously, override single handlers and call super to keep this
 * behaviour.
 */
package net.selsania.korona.pos.zvt.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import net.selsania.korona.pos.zvt.messages.definitions.AbortMessage;
import net.selsania.korona.pos.zvt.messages.definitions.CompletionMessage;
import net.selsania.korona.pos.zvt.messages.definitions.IntermediateStatus;
import net.selsania.korona.pos.zvt.messages.definitions.IntermediateStatusMessage;
import net.selsania.korona.pos.zvt.messages.definitions.NegativeResponseMessage;
import net.selsania.korona.pos.zvt.messages.definitions.PrintLineAttribute;
import net.selsania.korona.pos.zvt.messages.definitions.PrintLineElement;
import net.selsania.korona.pos.zvt.messages.definitions.PrintLineMessage;
import net.selsania.korona.pos.zvt.messages.definitions.PrintTextBlockMessage;
import net.selsania.korona.pos.zvt.messages.definitions.ReceiptType;
import net.selsania.korona.pos.zvt.messages.definitions.SetEcrDateAndTimeMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StateInfoMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StatusEnquiryCompletionMessage;

import org.jspecify.annotations.Nullable;

public abstract class DefaultTerminalMessageHandler implements TerminalMessageHandler {
    private final @Nullable IntermediateStatusHandler intermediateStatusHandler;
    private final @Nullable PrintHandler printHandler;

    /**
     * Collects elements across print messages until a last-line attribute arrives. After each
     * flush a new list is assigned, so the list handed to TextBlock.create is never appended to
     * again by this handler.
     */
    private List<PrintLineElement> printLineElements = new ArrayList<>();

    /**
     * Passing null for both handlers means intermediate status text and print output are dropped.
     */
    DefaultTerminalMessageHandler() {
        this(null, null);
    }

    protected DefaultTerminalMessageHandler(IntermediateStatusHandler intermediateStatusHandler,
            PrintHandler printHandler) {
        this.intermediateStatusHandler = intermediateStatusHandler;
        this.printHandler = printHandler;
    }

    public final IntermediateStatusHandler getIntermediateStatusHandler() {
        return intermediateStatusHandler;
    }

    public final PrintHandler getPrintHandler() {
        return printHandler;
    }

    @Override
    public void handleAbortMessage(MessageWorker.Controler controler, AbortMessage message) throws WorkflowException {
        AbortedException.throwWithErrorCode(message.getResultCode());
    }

    @Override
    public void handleCompletionMessage(MessageWorker.Controler controler, CompletionMessage message) throws WorkflowException {
        controler.stop();
    }

    @Override
    public void handleStatusEnquiryCompletionMessage(MessageWorker.Controler controler, StatusEnquiryCompletionMessage message) throws WorkflowException {
        controler.stop();
    }

    @Override
    public void handleIntermediateStatusMessage(MessageWorker.Controler controler, IntermediateStatusMessage message) throws WorkflowException {
        IntermediateStatus status = message.getIntermediateStatus();
        // Only a message that carries timeout 4 changes it; otherwise the controller keeps its
        // previous value.
        if (message.getTimeout4() != null) {
            controler.setTimeout4(message.getTimeout4());
        }
        if (intermediateStatusHandler != null) {
            List<? extends String> description = message.getExtendedDescription();
            // For a non-EXTENDED status with no extended text, the status's own description is
            // sent as a one-element list. An EXTENDED status with no text is forwarded as null or
            // empty.
            if ((status != IntermediateStatus.EXTENDED)
                    && ((description == null) || description.isEmpty())) {
                description = Arrays.asList(status.getDescription());
            }
            intermediateStatusHandler.handleIntermediateStatus(description);
        }
    }

    @Override
    public void handleNegativeResponseMessage(MessageWorker.Controler controler, NegativeResponseMessage message) throws WorkflowException {
        WorkflowException.throwOnError(message.getErrorCode());
    }

    @Override
    public void handlePrintLineMessage(MessageWorker.Controler controler, PrintLineMessage message) throws WorkflowException {
        // The attribute comes before the text and nulls are dropped, so a message missing either
        // part adds only the other. Print lines carry no receipt type.
        handlePrintLineElements(Stream.of(message.getAttribute(), message.getText())
                .filter(Objects::nonNull).toList(), null);
    }

    @Override
    public void handlePrintTextBlockMessage(MessageWorker.Controler controler, PrintTextBlockMessage message) throws WorkflowException {
        handlePrintLineElements(message.getPrintLineElements(), message.getReceiptType());
    }

    @Override
    public void handleSetEcrDateAndTimeMessage(MessageWorker.Controler controler, SetEcrDateAndTimeMessage message) throws WorkflowException {
        controler.acceptTerminalMessage();
    }

    @Override
    public void handleStateInfoMessage(MessageWorker.Controler controler, StateInfoMessage message) throws WorkflowException {
    }

    /**
     * Adds every element, even those after a last-line marker, and reports whether any element was
     * one. For example, [last-line attribute, text] appends both and returns true, so the text
     * lands in the block flushed now.
     */
    private boolean appendPrintLineElements(Collection<? extends PrintLineElement> elements) {
        boolean hasLastLine = false;
        for (PrintLineElement element : elements) {
            printLineElements.add(element);
            hasLastLine = hasLastLine || isLastLine(element);
        }
        return hasLastLine;
    }

    private void handlePrintLineElements(Collection<? extends PrintLineElement> elements, @Nullable ReceiptType receiptType) {
        // The buffer is reset even without a print handler, so lines never pile up when printing
        // is disabled.
        if (appendPrintLineElements(elements)) {
            if (printHandler != null) {
                printHandler.handlePrintText(TextBlock.create(printLineElements), receiptType);
            }
            printLineElements = new ArrayList<>();
        }
    }

    /**
     * Only a PrintLineAttribute can end a block; text elements never do.
     */
    private boolean isLastLine(PrintLineElement element) {
        return element instanceof PrintLineAttribute
                ? ((PrintLineAttribute) element).isLastLine()
                : false;
    }
}
