/*
 * Response for order/myorders whose orders arrive in orders; toString prints errcode, errmsg and
 * that list, or "null" when it is absent.
 */
package com.pellelix.lkjs.api;

import java.util.List;

public class ResultOrderList<T> extends Result {
    public List<T> orders ;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Result{");
        sb.append("errcode=").append(errcode);
        sb.append(", errmsg=").append(errmsg);
        sb.append(", orders=").append(orders != null ? orders.toString() : "null");
        sb.append('}');
        return sb.toString();
    }
}
