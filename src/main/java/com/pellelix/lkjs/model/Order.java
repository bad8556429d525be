/*
 * Read-only order holding its number, total price, payment and creation times, and its lines.
 * There are no setters, and createtime has no getter, so only whatever fills the object sees it;
 * toString omits it too.
 */
package com.pellelix.lkjs.model;

import java.math.BigDecimal;
import java.util.List;

/**
 * 订单, paytime 为空表示未付款
 */
public class Order {
    private String orderno;
    private BigDecimal totalprice;
    private String paytime;
    private String createtime;
    /**
     * Lines of the order; each Item carries its own unit price and count.
     */
    private List<Item> orderItems;

    public String getOrderno() {
        return orderno;
    }

    public BigDecimal getTotalprice() {
        return totalprice;
    }

    public String getPaytime() {
        return paytime;
    }

    public List<Item> getOrderItems() {
        return orderItems;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Order{");
        sb.append("orderno='").append(orderno).append('\'');
        sb.append(", totalprice=").append(totalprice);
        sb.append(", paytime='").append(paytime).append('\'');
        sb.append(", orderItems=").append(orderItems);
        sb.append('}');
        return sb.toString();
    }
}
