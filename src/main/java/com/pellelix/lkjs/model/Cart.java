/*
 * Plain data holder for one cart row: the owning user, which good it points to (type plus type_id)
 * and how many of it, with getters, setters and a debug string.
 */
package com.pellelix.lkjs.model;

/**
 * 购物车中的一行, type 为 "book" 或 "course", type_id 为教材或课程的 id
 */
public class Cart {
    private int id;
    private int user_id;
    private int type_id;
    private String type;
    /**
     * Quantity of this good in the cart; the class itself puts no bound on it, so zero or negative
     * values pass through unchanged.
     */
    private int number;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public String toString() {
        // The StringBuffer is local, so its locking costs nothing here; the output looks like
        // Cart{id=1, user_id=2, type_id=3, type='book', number=1}.
        final StringBuffer sb = new StringBuffer("Cart{");
        sb.append("id=").append(id);
        sb.append(", user_id=").append(user_id);
        sb.append(", type_id=").append(type_id);
        sb.append(", type='").append(type).append('\'');
        sb.append(", number=").append(number);
        sb.append('}');
        return sb.toString();
    }
}
