// Stand-in for the RongCloud received message (io.rong.imlib.model.Message): only its content is read.
package io.rong.imlib.model;

public class Message {

    private final MessageContent content;

    public Message(MessageContent content) {
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }
}
