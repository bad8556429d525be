/*
 * Response whose alipaystr field holds the string returned by order/alipay.
 */
package com.pellelix.lkjs.api;

public class ResultAlipay extends Result{
    public String alipaystr;
}
