/*
 * Response for book/list whose books arrive in booklist; toString prints errcode, errmsg and that
 * list, or "null" when it is absent.
 */
package com.pellelix.lkjs.api;

import java.util.List;

public class ResultBookList<T> extends Result {
    public List<T> booklist ;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Result{");
        sb.append("errcode=").append(errcode);
        sb.append(", errmsg=").append(errmsg);
        sb.append(", booklist=").append(booklist != null ? booklist.toString() : "null");
        sb.append('}');
        return sb.toString();
    }
}
