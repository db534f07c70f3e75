package app.export;

import java.io.Serializable;

/**
 * MessagePayload - the text and data of a queue message.
 */
public record MessagePayload(String text, String sender, Serializable data) implements Serializable {
}
