package com.pellelix.lkjs.api;

/**
 * Reply of newOrder, carrying the new order's orderno.
 */
public class ResultOrder extends Result {
    public String orderno;
}
