/*
 * Masks its text with dots as soon as it is built.
 */
package mineren.lockscreen.smart;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

/**
 * A text field whose characters are shown as dots.
 */
public class PasswordView extends AppCompatEditText {

    /**
     * Only the XML inflation constructor is defined.
     */
    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
