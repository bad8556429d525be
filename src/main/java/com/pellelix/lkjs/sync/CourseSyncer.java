/*
 * Fetches the course list for the current user and writes it to CourseProvider's COURSE_URI
 * through the Syncer base callback. performSync only starts the request. On success the base class
 * calls toContentValues, which turns each course of the reply's data list into one row.
 */
package com.pellelix.lkjs.sync;

import android.content.ContentValues;
import android.content.Context;

import com.pellelix.lkjs.api.Result;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.provider.CourseProvider;

import java.util.List;

/**
 * 同步课程列表 (all levels) into CourseProvider, which replaces the whole table.
 */
public class CourseSyncer extends Syncer<Result<List<Course>>> {

    public CourseSyncer(Context context) {
        super(context, CourseProvider.COURSE_URI);
    }

    public void performSync() {
        createService().coursesList(getUserId()).enqueue(this);
    }

    @Override
    protected ContentValues[] toContentValues(Result<List<Course>> result) {
        // Rows follow the order of result.data; an empty list yields an empty array for
        // bulkInsert.
        ContentValues[] values = new ContentValues[result.data.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Course.beanToContentValues(result.data.get(i));
        }
        return values;
    }
}
