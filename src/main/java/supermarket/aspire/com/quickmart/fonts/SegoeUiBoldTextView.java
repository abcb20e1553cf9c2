/*
 * A TextView whose three constructors each ask FontCache for the segoe_bold.ttf asset and apply
 * it, so a layout that uses this view gets the font with no further setup.
 */
package supermarket.aspire.com.quickmart.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SegoeUiBoldTextView extends TextView {

    public SegoeUiBoldTextView(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public SegoeUiBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }


    public SegoeUiBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }


    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("segoe_bold.ttf", context);
        // If the asset fails to load, FontCache returns null, and that null is passed on as the
        // typeface.
        setTypeface(customFont);
    }
}
