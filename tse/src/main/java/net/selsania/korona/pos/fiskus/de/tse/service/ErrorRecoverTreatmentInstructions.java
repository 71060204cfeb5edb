package net.selsania.korona.pos.fiskus.de.tse.service;

/**
 * Instructions for error recovery.
 *
 * <p>Indicates what actions should be taken to resolve a failure.
 *
 * <p><strong>Instructions:</strong>
 * <ul>
 *   <li><strong>CALL_SUPPORT:</strong> Contact technical support for assistance</li>
 *   <li><strong>NONE:</strong> No specific recovery action required</li>
 *   <li><strong>REPLACE_TSE:</strong> Replace the defective TSE hardware</li>
 *   <li><strong>CHECK_SYSTEM_TIME_OR_REPLACE_TSE:</strong> Verify system time, then replace TSE if needed</li>
 *   <li><strong>CHECK_NETWORK_OR_RETRY_LATER:</strong> Check network connectivity or retry operation later</li>
 *   <li><strong>RUN_SETUP:</strong> Run TSE setup procedure</li>
 * </ul>
 *
 * @see FailureData
 */
public enum ErrorRecoverTreatmentInstructions {
    CALL_SUPPORT,
    /**
     * The treatment used by FailureData.IDENTITY, the empty failure.
     */
    NONE,
    REPLACE_TSE,
    CHECK_SYSTEM_TIME_OR_REPLACE_TSE,
    CHECK_NETWORK_OR_RETRY_LATER,
    RUN_SETUP
}
