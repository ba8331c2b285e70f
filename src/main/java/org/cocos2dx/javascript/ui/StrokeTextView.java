/*
 * TextView that draws an outline round its glyphs once init is given a colour.
 */
package org.cocos2dx.javascript.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is drawn with an outline.
 */
public class StrokeTextView extends TextView {

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the outline's colour. */
    public void init(int color) {
        // A blur radius of 4 with zero offset spreads the shadow evenly round every glyph, which
        // reads as an outline.
        setShadowLayer(4f, 0f, 0f, color);
    }
}
