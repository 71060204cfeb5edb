/*
 * Collects optional listener instances through a builder and turns them, together with a Koin
 * module derived from a manager type, into a ManagerConfig. Callers assign whichever listener
 * properties they need and then call build with the manager type and a qualifier. Properties left
 * null are simply omitted from the resulting listener set.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.data.models.listener.CashDrawerStateListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.data.models.listener.Listener
import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.qualifier.Qualifier

@PosNextDsl
class ManagerBuilder {

    /**
     * Each of these four properties stays null unless assigned, and only the non-null ones reach
     * the ManagerConfig.
     */
    var activePosProfileListener: ActivePosProfileListener? = null
    var automaticPrintListener: AutomaticPrintListener? = null
    var externalSystemCallListener: ExternalSystemCallListener? = null
    var cashDrawerStateListener: CashDrawerStateListener? = null

    /**
     * Inline and reified so that T's class is available at runtime for toModule.
     */
    inline fun <reified T : PosNextManager> build(qualifier: Qualifier): ManagerConfig {
        val module = T::class.toModule(qualifier)
        // setOfNotNull drops nulls and collapses duplicates. For example, if one object is
        // assigned to both activePosProfileListener and cashDrawerStateListener and the rest stay
        // null, the set holds one element.
        val listeners = setOfNotNull<Listener>(
            activePosProfileListener,
            automaticPrintListener,
            cashDrawerStateListener,
            externalSystemCallListener,
        )
        return ManagerConfig(module, listeners)
    }
}
