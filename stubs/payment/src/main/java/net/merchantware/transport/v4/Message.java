// Stand-in for the Merchantware SOAP client classes, which no registry serves: one message of a
// Transport.web answer.
package net.merchantware.transport.v4;

public class Message {
    public String field;
    public String information;
}
