package org.evvirio.text;

/**
 * Defines the outcome of a {@link BlockParser}'s attempt to process a line.
 * This signals the state machine on the next step to take.
 */
public enum ParseResult {
	/** The block is still active and expecting more lines. */
	CONTINUE,
	/** The block is definitively complete. The state machine should reset. */
	FINISH,
	/** The line is not valid for the current block. The state should reset and the line is handled as a standard line. */
	REJECTED
}
