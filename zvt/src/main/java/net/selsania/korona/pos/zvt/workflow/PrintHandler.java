package net.selsania.korona.pos.zvt.workflow;

import net.selsania.korona.pos.zvt.messages.definitions.ReceiptType;

import org.jspecify.annotations.Nullable;

/**
 * The PrintEvent events.
 */
public interface PrintHandler {

    /**
     * The handler's event that the workflow has to raise.
     *
     * @param text        contains the formatted text.
     * @param receiptType details which receipt type is this.
     */
    void handlePrintText(TextBlock text, @Nullable ReceiptType receiptType);

}
