/*
 * Models a course section as a node in a tree. Each section has a level, a rank, a parent id and
 * up to three video URLs, with its child sections held in childrenList. compareTo defines the sort
 * order, equality depends on id alone, and beanToContentValues flattens the scalar fields into a
 * database row, leaving out the children and the playing flag.
 */
package com.pellelix.lkjs.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Course Section Mapping
 */
public class Section implements Comparable<Section>{
    private int id;
    private String name;
    private String description;
    private int course_id;
    private int parent_id;
    private int rank;
    private int level;
    private String low_url;
    private String mid_url;
    private String high_url;

    /**
     * Starts as an empty list so callers can add children without a null check. setChildrenList
     * replaces the list reference itself.
     */
    private List<Section> childrenList = new ArrayList<>();
    /**
     * View state only: neither toString nor beanToContentValues includes it.
     */
    private boolean isCurrentPlayed;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Section{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", course_id=").append(course_id);
        sb.append(", parent_id=").append(parent_id);
        sb.append(", rank=").append(rank);
        sb.append(", level=").append(level);
        sb.append(", low_url='").append(low_url).append('\'');
        sb.append(", mid_url='").append(mid_url).append('\'');
        sb.append(", high_url='").append(high_url).append('\'');
        sb.append(", childrenList='").append(childrenList.toString()).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getLow_url() {
        return low_url;
    }

    public void setLow_url(String low_url) {
        this.low_url = low_url;
    }

    public String getMid_url() {
        return mid_url;
    }

    public void setMid_url(String mid_url) {
        this.mid_url = mid_url;
    }

    public String getHigh_url() {
        return high_url;
    }

    public void setHigh_url(String high_url) {
        this.high_url = high_url;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<Section> getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(List<Section> childrenList) {
        this.childrenList = childrenList;
    }

    public boolean isCurrentPlayed() {
        return isCurrentPlayed;
    }

    public void setCurrentPlayed(boolean currentPlayed) {
        isCurrentPlayed = currentPlayed;
    }

    /**
     * For example, a level-1 section sorts before a level-2 one. At the same level, rank 5 comes
     * before rank 3 because the rank difference is negated. At the same level and rank, id 4 comes
     * before id 7.
     */
    @Override
    public int compareTo(Section section) {
        // level ascending, then rank descending, then id ascending
        return level != section.level ? level - section.level : (rank != section.rank ? (rank-section.rank)*-1 : id - section.id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Section section = (Section) o;

        if (id != section.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Children are not stored here. A child's link to its parent exists only through the child's
     * own parent_id column.
     */
    public static ContentValues beanToContentValues(Section section) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", section.getId());
        contentValues.put("name", section.getName());
        contentValues.put("description", section.getDescription());
        contentValues.put("level", section.getLevel());
        contentValues.put("rank", section.getRank());
        contentValues.put("course_id", section.getCourse_id());
        contentValues.put("parent_id", section.getParent_id());
        contentValues.put("low_url", section.getLow_url());
        contentValues.put("mid_url", section.getMid_url());
        contentValues.put("high_url", section.getHigh_url());

        return contentValues;
    }

    /**
     * Clickable only when low_url is non-null and non-empty. mid_url and high_url are not
     * consulted.
     */
    public boolean isClickable() {
        return low_url != null && !low_url.isEmpty();
    }
}
