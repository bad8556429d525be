package com.pellelix.lkjs.api;

/**
 * Reply of login, register, wxlogin and saveUser, carrying the user beside errcode and errmsg.
 */
public class ResultUser extends Result {
    public int user_id;
    public String username;
    public String headimgurl;
    public String phonenum;

    @Override
    public String toString() {
        return super.toString() + "ResultUser{user_id=" + user_id + ", username=" + username
                + ", headimgurl=" + headimgurl + ", phonenum=" + phonenum + '}';
    }
}
