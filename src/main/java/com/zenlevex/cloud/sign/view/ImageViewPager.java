/*
 * A ViewPager whose two constructors both run initView, the one place for setup shared by
 * inflation and code construction.
 */
package com.zenlevex.cloud.sign.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ImageViewPager extends ViewPager
{

    public ImageViewPager(Context context) {
        super(context);
        initView();
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    private void initView()
    {
    }
    
}
