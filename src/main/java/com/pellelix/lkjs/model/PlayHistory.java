/*
 * Records playback progress for one course section: play position, total length and update time,
 * all as ints. It travels as a Parcelable whose read order mirrors writeToParcel, converts to
 * ContentValues keyed by the field names, and formats times as minutes and seconds for display.
 */
package com.pellelix.lkjs.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class PlayHistory implements Parcelable {
    private int course_id;
    private int section_id;
    private int play_time;
    private int total_time;
    private int update_time;

    /**
     * Each of the five fields is written under a key equal to its field name, so the row holds the
     * whole record.
     */
    public static ContentValues beanToContentValues(PlayHistory history) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("course_id", history.getCourse_id());
        contentValues.put("section_id", history.getSection_id());
        contentValues.put("play_time", history.getPlay_time());
        contentValues.put("total_time", history.getTotal_time());
        contentValues.put("update_time", history.getUpdate_time());

        return contentValues;
    }

    public static final Parcelable.Creator<PlayHistory> CREATOR = new Parcelable.Creator<PlayHistory>() {
        @Override
        public PlayHistory[] newArray(int size) {
            return new PlayHistory[size];
        }

        @Override
        public PlayHistory createFromParcel(Parcel source) {
            // The read order must stay the same as the write order in writeToParcel: course_id,
            // section_id, play_time, total_time, update_time.
            PlayHistory playHistory = new PlayHistory();
            playHistory.setCourse_id(source.readInt());
            playHistory.setSection_id(source.readInt());
            playHistory.setPlay_time(source.readInt());
            playHistory.setTotal_time(source.readInt());
            playHistory.setUpdate_time(source.readInt());

            return playHistory;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(course_id);
        dest.writeInt(section_id);
        dest.writeInt(play_time);
        dest.writeInt(total_time);
        dest.writeInt(update_time);
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getSection_id() {
        return section_id;
    }

    public void setSection_id(int section_id) {
        this.section_id = section_id;
    }

    public int getPlay_time() {
        return play_time;
    }

    public void setPlay_time(int play_time) {
        this.play_time = play_time;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    /**
     * Treats play_time as milliseconds. For example, 125500 becomes 125 seconds after truncation,
     * that is 2 minutes and 5 seconds, printed as 2:05. Seconds are zero-padded and minutes are
     * not capped, so 3725000 gives 62:05.
     */
    public String formatCurrentDuration() {
        int seconds = (int)(getPlay_time() / 1000.0f);
        int min = seconds / 60;
        int sec = seconds % 60;
        return String.format("%1d:%02d", min, sec);
    }

    /**
     * Same conversion applied to total_time: 90000 ms gives 1:30.
     */
    public String formatTotalDuration() {
        int seconds = (int)(getTotal_time() / 1000.0f);
        int min = seconds / 60;
        int sec = seconds % 60;
        return String.format("%1d:%02d", min, sec);
    }

    /**
     * Shows the finished label only when play and total times are exactly equal. Any other value,
     * including a play time past the total, shows the watched label with the current position.
     */
    public String getDurationText() {
        return getTotal_time() == getPlay_time() ? "已看完" : ("已观看" + formatCurrentDuration());
    }

}
