/*
 * Error codes for push exceptions; registration failure is the only one.
 */
package com.sohu.kzpush.exception;

public enum ExceptionCode {
    REGISTER_ERROR
}
