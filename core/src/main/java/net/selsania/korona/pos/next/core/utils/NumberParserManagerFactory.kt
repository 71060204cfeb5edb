/*
 * Creates a NumberParserManager inside a Koin scope, looking up both of its dependencies under the
 * one qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class NumberParserManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, NumberParserManager> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): NumberParserManager =
        NumberParserManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
}
