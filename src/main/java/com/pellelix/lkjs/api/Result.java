/*
 * Generic response envelope: errcode starts at -1, so an unfilled code never counts as success,
 * and successed() is true only when errcode is 0.
 */
package com.pellelix.lkjs.api;

public class Result<T> {
    public int errcode = -1;
    public String errmsg = "";
    public T data;

    public boolean successed() {
        return errcode == 0;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Result{");
        sb.append("errcode=").append(errcode);
        sb.append(", errmsg=").append(errmsg);
        sb.append(", data=").append(data != null ? data.toString() : "null");
        sb.append('}');
        return sb.toString();
    }
}
