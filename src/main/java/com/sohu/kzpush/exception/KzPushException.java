package com.sohu.kzpush.exception;

public class KzPushException extends Exception {
    private final ExceptionCode mCode;

    public KzPushException(ExceptionCode code) {
        super(code.name());
        mCode = code;
    }

    public ExceptionCode getCode() {
        return mCode;
    }
}
