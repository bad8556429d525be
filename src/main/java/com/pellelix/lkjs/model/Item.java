/*
 * One order line as returned: kind of good, its id, title, unit price and count, plus the nested
 * Book or Course. Only getters exist, so the object is filled from outside, and toString leaves
 * out the nested book and course.
 */
package com.pellelix.lkjs.model;

import java.math.BigDecimal;

/**
 * 订单中的一项商品, type 为 "book" 或 "course"
 */
public class Item {
    private String type;
    /**
     * Id of the book or course selected by type.
     */
    private int typeid;
    private String title;
    private BigDecimal price;
    private int count;
    private Book book;
    private Course course;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public Book getBook() {
        return book;
    }

    public Course getCourse() {
        return course;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Item{");
        sb.append("type='").append(type).append('\'');
        sb.append(", typeid=").append(typeid);
        sb.append(", title='").append(title).append('\'');
        sb.append(", price=").append(price);
        sb.append(", count=").append(count);
        sb.append('}');
        return sb.toString();
    }
}
