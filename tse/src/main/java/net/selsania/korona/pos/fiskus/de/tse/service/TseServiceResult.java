/*
 * Shared view of a TSE call outcome, giving the TseData for both success and exception.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;

public interface TseServiceResult extends Serializable {

    TseData tse();
}
