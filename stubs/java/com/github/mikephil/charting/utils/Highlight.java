// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.utils.Highlight.
package com.github.mikephil.charting.utils;

public class Highlight {
}
