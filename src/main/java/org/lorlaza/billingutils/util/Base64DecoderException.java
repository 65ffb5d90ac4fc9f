package org.lorlaza.billingutils.util;

/**
 * Exception thrown when encountering an invalid Base64 input character.
 *
 */

public class Base64DecoderException extends Exception {
    /**
     * Thrown by the Base64 decoder when input holds a character outside the alphabet.
     */
    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String s) {
        super(s);
    }

}
