/*
 * Holds a fixed palette of 24 colours, a grey row followed by seven hues in light, mid and dark
 * shades, and finds a colour's position in it.
 */
package com.mivevik.videoediting.util;

import android.graphics.Color;

public class ColorPalette {


    public static final String[] colors = {"#ffffff", "#bbbbbb", "#121212",
            "#fe9797", "#eb2525", "#9f0707",
            "#f0b35c", "#f5960d", "#b36d08",
            "#fff88e", "#f9ea03", "#c5b902",
            "#72fa64", "#33e121", "#18a50a",
            "#7cecf6", "#1dd7e8", "#079aa8",
            "#618bf7", "#1a54e9", "#1040bb",
            "#cd60f6", "#b116eb", "#820baf"
    };

    /**
     * Returns -1 when the colour is absent; parsed entries are fully opaque, so a colour with any
     * other alpha never matches.
     */
    public static int indexOfColor(int color) {
        int index = -1;
        for (int i = 0; i < colors.length; i++) {
            if (Color.parseColor(colors[i]) == color) {
                index = i;
                break;
            }
        }
        return index;
    }
}
