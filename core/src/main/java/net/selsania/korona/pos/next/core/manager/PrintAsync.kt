/*
 * Runs printSync for one POS and passes its success flag to a callback.
 */
package net.selsania.korona.pos.next.core.manager

import java.util.UUID
import net.selsania.korona.pos.next.print.next.models.general.PrintObject

/**
 * afterPrint runs only after printSync returns; if printSync throws, the callback is never called.
 */
internal suspend fun DeviceManager.printAsync(
    afterPrint: (success: Boolean) -> Unit,
    posId: UUID,
    printObject: PrintObject,
    considerAutomaticPrinting: Boolean,
) {
    printSync(posId, printObject, considerAutomaticPrinting).apply {
        afterPrint(isSuccess)
    }
}
