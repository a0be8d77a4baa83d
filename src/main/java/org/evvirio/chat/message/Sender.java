/*
 * Tells which side sent a message: the player or the assistant.
 */
package org.evvirio.chat.message;

public enum Sender {
    USER,
    ASSISTANT
}
