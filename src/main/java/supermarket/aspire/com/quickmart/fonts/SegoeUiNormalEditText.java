/*
 * An EditText whose three constructors each ask FontCache for the segoe_ui_normal.TTF asset and
 * apply it, so input fields get the font without extra code.
 */
package supermarket.aspire.com.quickmart.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class SegoeUiNormalEditText extends EditText {

    public SegoeUiNormalEditText(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public SegoeUiNormalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }


    public SegoeUiNormalEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }


    private void applyCustomFont(Context context) {
        // The name is used exactly as written, upper-case extension included, both as the asset
        // path and as the cache key.
        Typeface customFont = FontCache.getTypeface("segoe_ui_normal.TTF", context);
        setTypeface(customFont);
    }
}
