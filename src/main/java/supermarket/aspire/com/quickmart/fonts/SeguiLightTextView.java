/*
 * A TextView whose three constructors each apply the typeface that FontCache returns for the name
 * passed in applyCustomFont.
 */
package supermarket.aspire.com.quickmart.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SeguiLightTextView extends TextView {

    public SeguiLightTextView(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public SeguiLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }


    public SeguiLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }


    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("", context);
        // Whatever FontCache returns for that name is applied unchanged, including null when
        // loading fails.
        setTypeface(customFont);
    }
}
