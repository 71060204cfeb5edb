/*
 * Creates an ExportManager when Koin resolves it, passing the scope's PosNext and, if defined, an
 * ActivePosProfileListener.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ExportManagerDefinition(private val qualifier: Qualifier?) :
  Function2<Scope, ParametersHolder, ExportManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ExportManager {
    val next = scope.get<PosNext>(qualifier)
    // The listener argument is null whenever no matching definition exists, so the ExportManager
    // parameter has to be nullable.
    return ExportManager(next, scope.getOrNull<ActivePosProfileListener>(qualifier))
  }
}
