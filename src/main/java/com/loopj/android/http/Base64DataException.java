package com.loopj.android.http;

import java.io.IOException;

/**
 * Thrown when a bad character is encountered during decoding
 */
public class Base64DataException extends IOException {

    /**
     * Fixed serial id keeps serialized instances of this exception compatible across builds.
     */
    private static final long serialVersionUID = 6202169648138183053L;

    /**
     * @param detailMessage A message describing the error condition.
     */
    public Base64DataException(String detailMessage) {
        super(detailMessage);
    }

}
