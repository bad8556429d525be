/*
 * Response for user/hasphonenum; toString appends a block with top_image and has_phonenum directly
 * after the inherited Result string, so data is printed too.
 */
package com.pellelix.lkjs.api;

public class ResultHasPhone extends Result {
    public String top_image;
    public int has_phonenum ;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ResultHasPhone{");
        sb.append("top_image='").append(top_image).append('\'');
        sb.append(", has_phonenum=").append(has_phonenum);
        sb.append('}');
        return super.toString() + sb.toString() ;
    }
}
