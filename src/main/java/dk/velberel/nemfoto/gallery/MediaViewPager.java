/*
 * A ViewPager subclass that adds nothing beyond its single Context constructor.
 */
package dk.velberel.nemfoto.gallery;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class MediaViewPager extends ViewPager {


    public MediaViewPager(@NonNull Context context) {
        super(context);
    }
}
