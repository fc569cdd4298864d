package ru.mirilia.mds.tools;

/**
 * Checked exception carrying only a message.
 */
public class MediaControllerException extends Exception {
	// Constructor that accepts a message
	public MediaControllerException(String message) {
		super(message);
	}
}
