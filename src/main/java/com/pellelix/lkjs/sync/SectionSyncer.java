/*
 * Fetches the sections of one course for the current user and writes them to SectionProvider at
 * SECTION_URI through the Syncer base callback. Unlike the other syncers, performSync takes a
 * course id, which is sent along with the user id. toContentValues maps each section of the
 * reply's data list to one row.
 */
package com.pellelix.lkjs.sync;

import android.content.ContentValues;
import android.content.Context;

import com.pellelix.lkjs.api.Result;
import com.pellelix.lkjs.model.Section;
import com.pellelix.lkjs.provider.SectionProvider;

import java.util.List;

/**
 * 同步一个课程的章节 into SectionProvider, which replaces that course's sections.
 */
public class SectionSyncer extends Syncer<Result<List<Section>>> {

    public SectionSyncer(Context context) {
        super(context, SectionProvider.SECTION_URI);
    }

    public void performSync(int courseId) {
        createService().sectionList(getUserId(), courseId).enqueue(this);
    }

    @Override
    protected ContentValues[] toContentValues(Result<List<Section>> result) {
        // One row per section, in the reply's order; no sections gives an empty array.
        ContentValues[] values = new ContentValues[result.data.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Section.beanToContentValues(result.data.get(i));
        }
        return values;
    }
}
