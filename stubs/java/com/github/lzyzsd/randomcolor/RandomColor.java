// Stand-in for RandomColor (library not on Maven Central): a random, fairly saturated and bright
// colour, so white initials stay readable on it.
package com.github.lzyzsd.randomcolor;

import android.graphics.Color;

import java.util.Random;

public class RandomColor {
    private final Random random = new Random();

    public int randomColor() {
        float hue = random.nextInt(360);
        float saturation = 0.5f + random.nextFloat() * 0.5f;
        float value = 0.5f + random.nextFloat() * 0.3f;
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }
}
