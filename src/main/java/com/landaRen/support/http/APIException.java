/*
 * Unchecked exception for a failed reply. The message reads e.g. "retcode 5: text", while
 * getDescrible returns the text alone, which may be null.
 */
package com.landaRen.support.http;

/**
 * A reply whose retcode is not 0; describle is the reply's message for the user.
 */
public class APIException extends RuntimeException {

    private final String describle;

    public APIException(int retCode, String describle) {
        super("retcode " + retCode + ": " + describle);
        this.describle = describle;
    }

    public String getDescrible() {
        return describle;
    }
}
