/*
 * Holds one shipping address as Serializable fields. Only id has a setter, so the other values can
 * be set only by code that writes fields directly, such as deserialization.
 */
package com.pellelix.lkjs.model;

import java.io.Serializable;

/**
 * 收货地址, region_code 为区县编码
 */
public class Address implements Serializable {
    private int id;
    private String receiver;
    private String phone;
    private String region_code;
    private String detail_address;
    private boolean is_default;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getPhone() {
        return phone;
    }

    public String getRegion_code() {
        return region_code;
    }

    public String getDetail_address() {
        return detail_address;
    }

    /**
     * The boolean getter keeps the field's own name is_default rather than a bean-style name.
     */
    public boolean is_default() {
        return is_default;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null field prints as null.
        final StringBuffer sb = new StringBuffer("Address{");
        sb.append("id=").append(id);
        sb.append(", receiver='").append(receiver).append('\'');
        sb.append(", phone='").append(phone).append('\'');
        sb.append(", region_code='").append(region_code).append('\'');
        sb.append(", detail_address='").append(detail_address).append('\'');
        sb.append(", is_default=").append(is_default);
        sb.append('}');
        return sb.toString();
    }
}
