package net.selsania.korona.pos.zvt.workflow;

import java.util.List;

/**
 * The IntermediateStatus events for all Workflows with is similar for all!
 */
public interface IntermediateStatusHandler {

    /**
     * The workflow has to raise an intermediate status message in form of a list of strings to
     * indicate the progress.
     *
     * @param statusLines an List of short status messages that are hints for the progression.
     */
    void handleIntermediateStatus(List<? extends String> statusLines);

}
