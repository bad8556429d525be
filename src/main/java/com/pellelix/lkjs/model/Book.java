/*
 * Holds one textbook and converts it three ways: to and from a Parcel for passing between screens,
 * and into ContentValues for a database row. Prices are held as BigDecimal but cross each boundary
 * as plain decimal strings, which the String setters parse back with new BigDecimal. Both price
 * fields must therefore be set before writeToParcel or beanToContentValues runs. The parcel's
 * field order and the ContentValues keys must match what the reading side expects.
 */
package com.pellelix.lkjs.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.pellelix.lkjs.api.ApiService;

import java.math.BigDecimal;

/**
 * 教材
 */
public class Book implements Parcelable {
    private int id;
    private String level;
    private String name;
    private String cover;
    private String image;
    private BigDecimal price;
    private BigDecimal discount_price;
    private int buytimes;
    private String description;
    private int rank;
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
     * Plain concatenation with no separator added, so cover must already be a path that fits after
     * HOST; a null cover appends the text null.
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
     * Takes text, not a number: new BigDecimal throws NumberFormatException for text that is not a
     * decimal. The scale is kept, so "12.50" later writes back as "12.50".
     */
    public void setPrice(String price) {
        this.price = new BigDecimal(price);
    }

    public BigDecimal getDiscount_price() {
        return discount_price;
    }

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
        final StringBuffer sb = new StringBuffer("Book{");
        sb.append("id=").append(id);
        sb.append(", level='").append(level).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", price=").append(price);
        sb.append(", discount_price=").append(discount_price);
        sb.append(", number=").append(number);
        sb.append('}');
        return sb.toString();
    }

    /**
     * createFromParcel must read in exactly the order writeToParcel writes: id, level, name,
     * cover, image, price, discount_price, buytimes, description, rank, number. A new field has to
     * be added at the same position in both.
     */
    public static final Creator<Book> CREATOR = new Creator<Book>() {
        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }

        @Override
        public Book createFromParcel(Parcel source) {
            Book book = new Book();
            book.setId(source.readInt());
            book.setLevel(source.readString());
            book.setName(source.readString());
            book.setCover(source.readString());
            book.setImage(source.readString());
            book.setPrice(source.readString());
            book.setDiscount_price(source.readString());
            book.setBuytimes(source.readInt());
            book.setDescription(source.readString());
            book.setRank(source.readInt());
            book.setNumber(source.readInt());

            return book;
        }
    };

    @Override
    public int describeContents() {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(level);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(image);
        // toPlainString never uses exponent form: a price of new BigDecimal("1E+2") writes "100",
        // which setPrice parses back to an equal value.
        dest.writeString(price.toPlainString());
        dest.writeString(discount_price.toPlainString());
        dest.writeInt(buytimes);
        dest.writeString(description);
        dest.writeInt(rank);
        dest.writeInt(number);
    }

    /**
     * Keys are column names. description is stored under "book_desc", not "description", and
     * number is not written.
     */
    public static ContentValues beanToContentValues(Book book) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", book.getId());
        contentValues.put("level", book.getLevel());
        contentValues.put("name", book.getName());
        contentValues.put("cover", book.getCover());
        contentValues.put("image", book.getImage());
        contentValues.put("price", book.getPrice().toPlainString());
        contentValues.put("discount_price", book.getDiscount_price().toPlainString());
        contentValues.put("buytimes", book.getBuytimes());
        contentValues.put("book_desc", book.getDescription());
        contentValues.put("rank", book.getRank());

        return contentValues;
    }
}
