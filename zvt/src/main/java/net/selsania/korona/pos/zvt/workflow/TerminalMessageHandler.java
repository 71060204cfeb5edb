/*
 * Declares one callback per kind of message a terminal can send while a workflow runs. Each
 * callback gets the Controler of the current exchange together with the decoded message, and any
 * callback may throw WorkflowException to stop the workflow. The interface is package-private, so
 * only classes in the workflow package can implement or call it.
 */
package net.selsania.korona.pos.zvt.workflow;

import net.selsania.korona.pos.zvt.messages.definitions.AbortMessage;
import net.selsania.korona.pos.zvt.messages.definitions.CompletionMessage;
import net.selsania.korona.pos.zvt.messages.definitions.IntermediateStatusMessage;
import net.selsania.korona.pos.zvt.messages.definitions.NegativeResponseMessage;
import net.selsania.korona.pos.zvt.messages.definitions.PrintLineMessage;
import net.selsania.korona.pos.zvt.messages.definitions.PrintTextBlockMessage;
import net.selsania.korona.pos.zvt.messages.definitions.SetEcrDateAndTimeMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StateInfoMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StatusEnquiryCompletionMessage;

interface TerminalMessageHandler {
	public void handleAbortMessage(MessageWorker.Controler controler, AbortMessage message)
			throws WorkflowException;

	public void handleCompletionMessage(MessageWorker.Controler controler, CompletionMessage message)
			throws WorkflowException;
	
	/**
	 * A status enquiry ends with its own completion type, so it gets a callback separate from the
	 * generic CompletionMessage one.
	 */
	public void handleStatusEnquiryCompletionMessage(MessageWorker.Controler controller, StatusEnquiryCompletionMessage message) 
			throws WorkflowException;

	public void handleIntermediateStatusMessage(MessageWorker.Controler controler, IntermediateStatusMessage message)
			throws WorkflowException;

	public void handleNegativeResponseMessage(MessageWorker.Controler controler, NegativeResponseMessage message)
			throws WorkflowException;
	
	public void handlePrintLineMessage(MessageWorker.Controler controler, PrintLineMessage message) 
			throws WorkflowException;

	/**
	 * A block of text arrives as one message here, while handlePrintLineMessage receives it line
	 * by line.
	 */
	public void handlePrintTextBlockMessage(MessageWorker.Controler controler, PrintTextBlockMessage message)
			throws WorkflowException;
	
	public void handleSetEcrDateAndTimeMessage(MessageWorker.Controler controler, SetEcrDateAndTimeMessage message) 
			throws WorkflowException;

	/**
	 * StatusEnquiryWorkflow overrides this callback and passes it on to the default handling.
	 */
	public void handleStateInfoMessage(MessageWorker.Controler controler, StateInfoMessage message) 
			throws WorkflowException;
}
