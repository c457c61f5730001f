package com.jalronex.lib.contactslib.exceptions;

/**
 * Thrown when a contact, raw contact or data row has to be read or written through its id and
 * has none yet.
 */
public class NoIdException extends Exception {

    public NoIdException(String message) {
        super(message);
    }
}
