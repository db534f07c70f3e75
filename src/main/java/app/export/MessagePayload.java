package app.export;

import java.io.Serializable;

/**
 * MessagePayload - the text and data of a queue message.
 */
public final class MessagePayload implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private String sender;
    private Serializable data;

    public MessagePayload(String text, String sender, Serializable data) {
        this.text = text;
        this.sender = sender;
        this.data = data;
    }

}
