/*
 * Builds a status enquiry message whose service byte carries the two flags from a Request, then
 * sends it without blocking. The exchange ends on the status enquiry completion message. Response
 * has no fields, so the returned handle reports only that the exchange finished. Terminal messages
 * that arrive in between go to a DefaultTerminalMessageHandler.
 */
package net.selsania.korona.pos.zvt.workflow;

import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.messages.definitions.KnownMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StateInfoMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StatusEnquiryMessage;
import net.selsania.korona.pos.zvt.messages.definitions.StatusEnquiryServicebyte;

public class StatusEnquiryWorkflow
extends Workflow<StatusEnquiryWorkflow.Request, StatusEnquiryWorkflow.Response> {
	public final static class Request {
		/**
		 * Package-private fields that default to false, so a fresh Request asks for neither
		 * option.
		 */
		boolean sendSoftwareVersion;
		boolean terminalServiceMenuHidden;

		public boolean isSendSoftwareVersion() {
			return sendSoftwareVersion;
		}

		public boolean isTerminalServiceMenuHidden() {
			return terminalServiceMenuHidden;
		}

		public void setSendSoftwareVersion(boolean sendSoftwareVersion) {
			this.sendSoftwareVersion = sendSoftwareVersion;
		}

		public void setTerminalServiceMenuHidden(boolean terminalServiceMenuHidden) {
			this.terminalServiceMenuHidden = terminalServiceMenuHidden;
		}
	}

	public final static class Response {

	}


	public StatusEnquiryWorkflow(ApplicationConnection applicationConnection) {
		super(applicationConnection);
	}

	@Override
	public NonBlockingSend<Response> startNonBlocking(Request parameter) throws WorkflowException {
		StatusEnquiryMessage message = StatusEnquiryMessage.getFactory().create();
		StatusEnquiryServicebyte serviceByte = StatusEnquiryServicebyte.create();
		// Each with-call's return value replaces serviceByte, so both flags reach the message only
		// through the object returned last.
		serviceByte = serviceByte.withTerminalServiceMenuHidden(parameter.isTerminalServiceMenuHidden());
		serviceByte = serviceByte.withSendSoftwareVersion(parameter.isSendSoftwareVersion());
		message.setServicebyte(serviceByte);
		return send(message);
	}

	/**
	 * A new, empty Response is made for every send and passed as the result of the exchange; the
	 * completion type given names the message that closes it.
	 */
	protected NonBlockingSend<Response> send(KnownMessage message) throws WorkflowException {
		final Response ret = new Response();
		return sendMessageNonBlocking(message, new DefaultTerminalMessageHandler() {
			@Override
			public void handleStateInfoMessage(MessageWorker.Controler controler, StateInfoMessage message) throws WorkflowException {
				// TODO Analyze message
				super.handleStateInfoMessage(controler, message);
			}
		}, CompletionMessageType.STATUS_ENQUIRY_COMPLETION_MESSAGE, ret);
	}

}
