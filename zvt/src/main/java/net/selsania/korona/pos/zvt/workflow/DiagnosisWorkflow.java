/*
 * Runs a diagnosis on the terminal by building a diagnosis message of the requested type and
 * sending it with the default message handling, ended by the default completion message. The one
 * override records the date and time from any set-ECR-date-and-time message into the response. It
 * does this before the default handling accepts that message.
 */
package net.selsania.korona.pos.zvt.workflow;

import java.util.GregorianCalendar;

import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.messages.definitions.DiagnosisMessage;
import net.selsania.korona.pos.zvt.messages.definitions.DiagnosisType;
import net.selsania.korona.pos.zvt.messages.definitions.SetEcrDateAndTimeMessage;

public class DiagnosisWorkflow extends Workflow<DiagnosisWorkflow.Request, DiagnosisWorkflow.Response> {

    public static class Request {
        private DiagnosisType diagnosisType;
    
        public DiagnosisType getDiagnosisType() {
            return diagnosisType;
        }
    
        public void setDiagnosisType(DiagnosisType value) {
            diagnosisType = value;
        }
    }
    
    public static class Response {
        private GregorianCalendar systemDateTime;
    
        public GregorianCalendar getSystemDateTime() {
            return systemDateTime;
        }
    
        public void setSystemDateTime(GregorianCalendar value) {
            systemDateTime = value;
        }
    }

    private final IntermediateStatusHandler intermediateStatusHandler;
    private final PrintHandler printHandler;

    public DiagnosisWorkflow(ApplicationConnection applicationConnection, IntermediateStatusHandler intermediateStatusHandler, PrintHandler printHandler) {
        super(applicationConnection);
        this.intermediateStatusHandler = intermediateStatusHandler;
        this.printHandler = printHandler;
    }

    @Override
    public NonBlockingSend<Response> startNonBlocking(Request request) throws WorkflowException {
        final DiagnosisMessage diagnosisMessage = DiagnosisMessage.getFactory().create();
        // The type is passed on as given, including null when the request never set it.
        diagnosisMessage.setDiagnosisType(request.getDiagnosisType());
        final Response ret = new Response();
        // The response is filled from inside this handler as messages arrive, so systemDateTime
        // stays null unless the terminal sends a date and time message.
        return sendMessageNonBlocking(diagnosisMessage, new DefaultTerminalMessageHandler(intermediateStatusHandler, printHandler) {
            @Override
            public void handleSetEcrDateAndTimeMessage(MessageWorker.Controler controler, SetEcrDateAndTimeMessage message) throws WorkflowException {
                    ret.setSystemDateTime(message.getDateTime());
                    // Without this super call, acceptTerminalMessage is never called for the date
                    // and time message.
                    super.handleSetEcrDateAndTimeMessage(controler, message);
            }
        }, CompletionMessageType.DEFAULT_COMPLETION_MESSAGE, ret);
    }
}
