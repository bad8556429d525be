/*
 * Carousel entry with an id, a title, the picture path and a target link. Only the two URLs have
 * getters and there are no setters, so values reach the fields only from outside this class.
 */
package com.pellelix.lkjs.model;

/**
 * 首页轮播图片
 */
public class Image {
    private int id;
    private String title;
    private String path_url;
    private String link_url;

    public String getPath_url() {
        return path_url;
    }

    public String getLink_url() {
        return link_url;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Image{");
        sb.append("id=").append(id);
        sb.append(", title='").append(title).append('\'');
        sb.append(", path_url='").append(path_url).append('\'');
        sb.append(", link_url='").append(link_url).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
