package com.zalveren.live;

/**
 * The attribute arrays the custom views read with obtainStyledAttributes, taken from the
 * declare-styleable entries in res/values/attrs.xml; the views read them by index, in the order
 * the attributes are declared there.
 */
public final class Styleables {
	public static final int[] ROUND_PROGRESS_BAR = R.styleable.RoundProgressBar;
	public static final int[] FLUID_LAYOUT = R.styleable.FluidLayout;
	public static final int[] FLUID_LAYOUT_PARAMS = R.styleable.FluidLayout_LayoutParams;
}
