package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * This class is a [Function2<Scope, ParametersHolder, ProducerManager>] that creates a ProducerManager instance from a [Scope] object.
 * It is used to create a ProducerManager object based on the [Scope] object and [Qualifier] parameters,
 * in order to facilitate dependency injection. The ProducerManager instance will have access
 * to a [PosNext], [ActivePosProfileListener] and a [ExternalSystemCallListener] instance.
 */
class ProducerManagerFactory(
    private val qualifier: Qualifier,
) :  Function2<Scope, ParametersHolder, ProducerManager> {

    /**
     * The ParametersHolder is ignored, so parameters passed at injection time have no effect.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): ProducerManager {
        // All three lookups share one qualifier. The first throws if nothing is bound; the other
        // two fall back to null. Each type follows the constructor's parameter order.
        return ProducerManager(
            p1.get(qualifier = qualifier),
            p1.getOrNull(qualifier = qualifier),
            p1.getOrNull(qualifier = qualifier)
        )
    }
}
