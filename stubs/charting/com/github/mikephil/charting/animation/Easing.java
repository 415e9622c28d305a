// Stand-in for MPAndroidChart's easing curves: names the curve an animation asks for.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
