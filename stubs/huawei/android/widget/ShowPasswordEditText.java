/*
 * Stand-in for the vendor's framework's password field with a show-password toggle: a plain EditText.
 * The field shows whatever input type its layout gives it; there is no toggle.
 */
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ShowPasswordEditText extends EditText {
    public ShowPasswordEditText(Context context) {
        super(context);
    }

    public ShowPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
