/*
 * Carries a status reply: the inherited BasicResult data plus four nullable fields that JAXB binds
 * to the named XML elements.
 */
package net.selsania.korona.pos.payment.device.merchantware.genius

import jakarta.xml.bind.annotation.XmlElement
import kotlinx.serialization.Serializable

@Serializable
class StatusResult : BasicResult() {
  @XmlElement(name = "ApplicationVersion")
  var applicationVersion: String? = null

  /**
   * Stays null when the reply has no CurrentScreen element, so check it before use.
   */
  @XmlElement(name = "CurrentScreen")
  var currentScreen: Screen? = null

  @XmlElement(name = "OSVersion")
  var osVersion: String? = null

  @XmlElement(name = "SerialNumber")
  var serialNumber: String? = null
}
