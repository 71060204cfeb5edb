/*
 * Names a service by UUID together with a ServiceProgramAction to apply, plus an optional
 * ServiceProgramConfiguration that may be null.
 */
package net.selsania.korona.update.interfaces

import java.util.UUID
import net.selsania.korona.update.ServiceProgramConfiguration
import net.selsania.korona.update.enums.ServiceProgramAction

interface IModifyServiceProgramCommand {
    val serviceId: UUID
    val action: ServiceProgramAction
    val config: ServiceProgramConfiguration?
}
