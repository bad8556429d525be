/*
 * Response for order/ifcoursepayed, carrying orderno, paytime and courseid next to errcode.
 */
package com.pellelix.lkjs.api;

public class ResultIfCoursePayed extends Result {
    public String orderno;
    public String paytime;
    public int courseid;
}
