/*
 * Response for user/exists; exists is a boxed Boolean, so it can be null.
 */
package com.pellelix.lkjs.api;

public class ResultUserExists extends Result {
    public Boolean exists;
}
