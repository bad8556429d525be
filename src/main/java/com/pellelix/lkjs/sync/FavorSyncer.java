/*
 * Fetches the current user's favourites and writes them to FavorProvider at FAVOR_URI through the
 * Syncer base callback. performSync starts the request. On a successful reply toContentValues maps
 * each entry of the favorites list to one row.
 */
package com.pellelix.lkjs.sync;

import android.content.ContentValues;
import android.content.Context;

import com.pellelix.lkjs.api.ResultFavorList;
import com.pellelix.lkjs.model.Favor;
import com.pellelix.lkjs.provider.FavorProvider;

/**
 * 同步当前用户的收藏 into FavorProvider.
 */
public class FavorSyncer extends Syncer<ResultFavorList<Favor>> {

    public FavorSyncer(Context context) {
        super(context, FavorProvider.FAVOR_URI);
    }

    public void performSync() {
        createService().favorList(getUserId()).enqueue(this);
    }

    @Override
    protected ContentValues[] toContentValues(ResultFavorList<Favor> result) {
        // One row per favourite, in reply order; with no favourites the array is empty.
        ContentValues[] values = new ContentValues[result.favorites.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Favor.beanToContentValues(result.favorites.get(i));
        }
        return values;
    }
}
