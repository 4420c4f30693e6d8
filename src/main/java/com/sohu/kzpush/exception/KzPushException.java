/*
 * Checked exception whose message is its code's name, e.g. REGISTER_ERROR.
 */
package com.sohu.kzpush.exception;

public class KzPushException extends Exception {
    public KzPushException(ExceptionCode code) {
        super(code.name());
    }
}
