// Stand-in for the page indicator library com.rd (PageIndicatorView), which no registry here
// serves: the animation kinds of the indicator.
package com.rd.animation.type;

public enum AnimationType {
    /** The current dot changes at once. */
    NONE,
    /** While the pager scrolls, the fill passes from the current dot to the next. */
    FILL
}
