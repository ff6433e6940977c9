package com.syletra.black.sad.wallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The photo screens' pager. */
public class PhotoViewPager extends ViewPager {
    /** The page view in use; the photo screens clear it when another page is selected. */
    View activeView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
