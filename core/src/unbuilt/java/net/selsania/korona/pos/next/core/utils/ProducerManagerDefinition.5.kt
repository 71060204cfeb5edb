/*
 * Builds a ProducerManager for Koin. As a Function2 over Scope and ParametersHolder it fits a Koin
 * definition lambda, and invoke resolves one required dependency and two optional listeners under
 * the single stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/*
 * Koin definition that builds a ProducerManager from the scope; the listeners are optional.
 */
class ProducerManagerDefinition(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, ProducerManager> {

    /**
     * Only PosNext must be bound, since get throws without it. Either listener may be absent and
     * is then passed as null, in the order the constructor declares.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ProducerManager {
        return ProducerManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
            scope.getOrNull<ExternalSystemCallListener>(qualifier)
        )
    }
}
