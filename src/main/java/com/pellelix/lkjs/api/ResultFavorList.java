/*
 * Response for favor/list whose entries arrive in favorites; toString prints errcode, errmsg and
 * the list under "data=", or "null".
 */
package com.pellelix.lkjs.api;

import java.util.List;

public class ResultFavorList<T> extends Result {
    public List<T> favorites ;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Result{");
        sb.append("errcode=").append(errcode);
        sb.append(", errmsg=").append(errmsg);
        sb.append(", data=").append(favorites != null ? favorites.toString() : "null");
        sb.append('}');
        return sb.toString();
    }
}
