/*
 * Response for favor/add holding one Favor in fav; toString prints it under the "data=" label, or
 * "null" when it is unset.
 */
package com.pellelix.lkjs.api;

import com.pellelix.lkjs.model.Favor;

public class ResultFavor<T> extends Result{
    public Favor fav;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Result{");
        sb.append("errcode=").append(errcode);
        sb.append(", errmsg=").append(errmsg);
        sb.append(", data=").append(fav != null ? fav.toString() : "null");
        sb.append('}');
        return sb.toString();
    }
}
