/*
 * A TextView whose three constructors each ask FontCache for the segoe_ui_normal.TTF asset and
 * apply it, so a layout gets the font with no extra setup.
 */
package supermarket.aspire.com.quickmart.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SegoeUiNormalTextView extends TextView {

    public SegoeUiNormalTextView(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public SegoeUiNormalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }


    public SegoeUiNormalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }


    private void applyCustomFont(Context context) {
        // Same asset name as SegoeUiNormalEditText, so both classes share one cached Typeface.
        Typeface customFont = FontCache.getTypeface("segoe_ui_normal.TTF", context);
        setTypeface(customFont);
    }
}
