package com.pellelix.lkjs.api;

/**
 * Reply of getCode; the SMS code comes back in "code".
 */
public class ResultCode extends Result {
    public String code;

    @Override
    public String toString() {
        return super.toString() + "ResultCode{code=" + code + '}';
    }
}
