// Stand-in for the Merchantware SOAP client classes, which no registry serves: the messages of a
// Transport.web answer.
package net.merchantware.transport.v4;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfMessage {
    public List<Message> message = new ArrayList<>();
}
