package net.selsania.korona.pos.next.core.manager

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener

/**
 * Base of every manager of a [PosNext] instance. Managers are registered in the instance's Koin
 * module under its qualifier; [init] runs once after the master data is synchronized.
 */
abstract class PosNextManager(
    val posNext: PosNext,
    open val activePosProfileListener: ActivePosProfileListener? = null,
) {
    open fun init() {}
}
