/*
 * Maps the status strings carried in XML to named constants through JAXB enum values.
 */
package net.selsania.korona.pos.payment.device.merchantware.genius

import jakarta.xml.bind.annotation.XmlEnumValue

enum class Status {
    @XmlEnumValue("APPROVED") APPROVED,
    @XmlEnumValue("CANCELLED") CANCELLED,
    @XmlEnumValue("DECLINED") DECLINED,
    @XmlEnumValue("DENIED") DENIED,
    /**
     * Where the constant name adds underscores, as here, valueOf on the raw XML text throws, while
     * POSCANCELLED and USERCANCELLED keep the XML spelling.
     */
    @XmlEnumValue("DOWNLOADNEEDED") DOWNLOAD_NEEDED,
    @XmlEnumValue("ERROR") ERROR,
    @XmlEnumValue("INVALIDSTATUS") INVALID_STATUS,
    @XmlEnumValue("OFFLINE") OFFLINE,
    @XmlEnumValue("ONLINE") ONLINE,
    @XmlEnumValue("POSCANCELLED") POSCANCELLED,
    @XmlEnumValue("REBOOTNEEDED") REBOOT_NEEDED,
    @XmlEnumValue("SUCCESS") SUCCESS,
    @XmlEnumValue("USERCANCELLED") USERCANCELLED
}
