// Stand-in for PhotoFilters' FilterPack (library not on Maven Central): a small pack of colour
// filters.
package com.zomato.photofilters;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterPack {

    public static List<Filter> getFilterPack(Context context) {
        // These five matrix filters replace the real pack's own named filters, so names and looks
        // differ from the library's.
        List<Filter> filters = new ArrayList<>();
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        filters.add(new Filter("Mono", grey));
        filters.add(new Filter("Sepia", new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0})));
        ColorMatrix vivid = new ColorMatrix();
        vivid.setSaturation(1.6f);
        filters.add(new Filter("Vivid", vivid));
        filters.add(new Filter("Bright", new ColorMatrix(new float[]{
                1.2f, 0, 0, 0, 30,
                0, 1.2f, 0, 0, 30,
                0, 0, 1.2f, 0, 30,
                0, 0, 0, 1, 0})));
        filters.add(new Filter("Cool", new ColorMatrix(new float[]{
                0.9f, 0, 0, 0, 0,
                0, 1f, 0, 0, 0,
                0, 0, 1.2f, 0, 20,
                0, 0, 0, 1, 0})));
        return filters;
    }
}
