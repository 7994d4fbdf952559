/* Stand-in for skin-support 3.x: a AutoCompleteTextView whose look comes from the skin in use (the app's own resources). */
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SkinCompatAutoCompleteTextView extends android.support.v7.widget.AppCompatAutoCompleteTextView {
    public SkinCompatAutoCompleteTextView(Context context) {
        super(context);
    }

    public SkinCompatAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCompatAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
