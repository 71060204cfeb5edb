/*
 * Answers an info request with a list of ServiceProgramInfo entries.
 */
package net.selsania.korona.update.interfaces

import net.selsania.korona.update.ServiceProgramInfo

interface IServiceProgramInfoResponse {
    val serviceInfo: List<ServiceProgramInfo>
}
