/*
 * Course model that the app fills from the server, passes between activities as a Parcelable and
 * turns into ContentValues for a local table. Prices are held as BigDecimal but cross both
 * boundaries as plain strings: setPrice and setDiscount_price parse strings, while writeToParcel
 * and beanToContentValues emit toPlainString. The CREATOR must read the fields in exactly the
 * order writeToParcel writes them. Relative cover and image paths become full URLs by prefixing
 * ApiService.HOST.
 */
package com.pellelix.lkjs.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.pellelix.lkjs.api.ApiService;

import java.math.BigDecimal;

/**
 * 课程
 */
public class Course implements Parcelable {
    private int id;
    private String level;
    private String name;
    private String cover;
    private String image;
    /**
     * Exact decimal amounts, so multiplying a price by a count at checkout introduces no binary
     * rounding.
     */
    private BigDecimal price;
    private BigDecimal discount_price;
    private int buytimes;
    private String summary;
    private String description;
    private String teacher;
    private int rank;
    private int book_id;
    // 购买数量, 只在购物车和订单确认时使用
    private int number;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Plain string concatenation with no separator added; a null cover makes the result end in
     * "null".
     */
    public String getFullCover() {
        return ApiService.HOST + cover;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFullImage() {
        return ApiService.HOST + image;
    }

    public BigDecimal getPrice() {
        return price;
    }

    /**
     * Takes a string rather than a BigDecimal, so "55.00" keeps its scale of two. A string that is
     * not a decimal number makes the constructor throw NumberFormatException, and null throws
     * NullPointerException.
     */
    public void setPrice(String price) {
        this.price = new BigDecimal(price);
    }

    public BigDecimal getDiscount_price() {
        return discount_price;
    }

    /**
     * Parsed under the same rules as setPrice.
     */
    public void setDiscount_price(String discount_price) {
        this.discount_price = new BigDecimal(discount_price);
    }

    public int getBuytimes() {
        return buytimes;
    }

    public void setBuytimes(int buytimes) {
        this.buytimes = buytimes;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Course{");
        sb.append("id=").append(id);
        sb.append(", level='").append(level).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", price=").append(price);
        sb.append(", discount_price=").append(discount_price);
        sb.append(", number=").append(number);
        sb.append('}');
        return sb.toString();
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }

        @Override
        public Course createFromParcel(Parcel source) {
            // Reads mirror writeToParcel one for one: 14 values in the same order. Adding a field
            // to only one of the two methods shifts every later read onto the wrong value.
            Course course = new Course();
            course.setId(source.readInt());
            course.setLevel(source.readString());
            course.setName(source.readString());
            course.setCover(source.readString());
            course.setImage(source.readString());
            // Both prices travel as strings and are parsed back into BigDecimal here.
            course.setPrice(source.readString());
            course.setDiscount_price(source.readString());
            course.setBuytimes(source.readInt());
            course.setSummary(source.readString());
            course.setDescription(source.readString());
            course.setTeacher(source.readString());
            course.setRank(source.readInt());
            course.setBook_id(source.readInt());
            // number is parcelled too, so the chosen quantity survives the trip into
            // OrderConfirmActivity's goods list, which multiplies by it.
            course.setNumber(source.readInt());

            return course;
        }
    };

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(level);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(image);
        // toPlainString avoids exponent notation; a value of 1E+2 is written as "100", so setPrice
        // on the reading side parses it back to the same amount.
        dest.writeString(price.toPlainString());
        dest.writeString(discount_price.toPlainString());
        dest.writeInt(buytimes);
        dest.writeString(summary);
        dest.writeString(description);
        dest.writeString(teacher);
        dest.writeInt(rank);
        dest.writeInt(book_id);
        dest.writeInt(number);
    }

    /**
     * Maps a course to table columns. The description goes under the column name desc, and number
     * is not included, so a stored row keeps no quantity.
     */
    public static ContentValues beanToContentValues(Course course) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", course.getId());
        contentValues.put("level", course.getLevel());
        contentValues.put("name", course.getName());
        contentValues.put("cover", course.getCover());
        contentValues.put("image", course.getImage());
        contentValues.put("price", course.getPrice().toPlainString());
        contentValues.put("discount_price", course.getDiscount_price().toPlainString());
        contentValues.put("buytimes", course.getBuytimes());
        contentValues.put("summary", course.getSummary());
        contentValues.put("desc", course.getDescription());
        contentValues.put("teacher", course.getTeacher());
        contentValues.put("rank", course.getRank());
        contentValues.put("book_id", course.getBook_id());

        return contentValues;
    }
}
