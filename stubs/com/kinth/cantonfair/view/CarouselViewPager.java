/*
 * Small replacement of com.kinth.cantonfair's CarouselViewPager (own code, written from its callers):
 * a ViewPager over pages laid out C A B C A, so it wraps around. When scrolling settles on the
 * first page it moves, without animation, to the same image at count-2; on the last page, to 1.
 */
package com.kinth.cantonfair.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CarouselViewPager extends ViewPager {

    public CarouselViewPager(Context context) {
        this(context, null);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != SCROLL_STATE_IDLE || getAdapter() == null) {
                    return;
                }
                int count = getAdapter().getCount();
                if (getCurrentItem() == 0) {
                    setCurrentItem(count - 2, false);
                } else if (getCurrentItem() == count - 1) {
                    setCurrentItem(1, false);
                }
            }
        });
    }
}
