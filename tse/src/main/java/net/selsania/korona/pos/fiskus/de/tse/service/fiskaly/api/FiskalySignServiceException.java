/*
 * Checked exception for failed API calls that keeps the Data parsed from the error response; its
 * message is that Data's message field and may be null.
 */
package net.selsania.korona.pos.fiskus.de.tse.service.fiskaly.api;

import java.util.Objects;

public final class FiskalySignServiceException extends Exception {
	private static final long serialVersionUID = 6289000536133890817L;

	private final Data responseData;

	public FiskalySignServiceException(final Data responseData) {
		super(responseData.message);
		this.responseData = responseData;
	}

	public FiskalySignServiceException(final Data responseData, final Exception cause) {
		super(responseData.message, cause);
		this.responseData = responseData;
	}

	public Data responseData() {
		return responseData;
	}

	/**
	 * Returns 0 when the body had no status_code, as with transport failures.
	 */
	public int statusCode() {
		return Objects.requireNonNullElse(responseData.status_code, 0);
	}
}
