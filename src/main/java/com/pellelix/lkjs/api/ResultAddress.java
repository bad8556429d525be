/*
 * Response carrying one Address in its own field; toString prints errcode, errmsg and address, or
 * "null" when it is absent.
 */
package com.pellelix.lkjs.api;

import com.pellelix.lkjs.model.Address;

public class ResultAddress extends Result{
    public Address address;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Result{");
        sb.append("errcode=").append(errcode);
        sb.append(", errmsg=").append(errmsg);
        sb.append(", address=").append(address != null ? address.toString() : "null");
        sb.append('}');
        return sb.toString();
    }
}
