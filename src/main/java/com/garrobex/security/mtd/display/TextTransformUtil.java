package com.garrobex.security.mtd.display;

import android.text.method.TransformationMethod;
import android.widget.TextView;

/**
 * TextView can handle custom TransformationMethod and set
 * the password transformation method to hide typed text. This
 * transformation method can be bypassed by getting text from
 * TextView using getter method.
 *
 * This helper class is used to get the actual text that is displayed
 * on the TextView. If there is transformation method registered for
 * TextView then it will be applied to the text that is contained
 * and returned as the displayed text.
 *
 * Without this helper class, getText() is returning actually the
 * text which is contained in the TextView regardless of the used
 * transformation method. By using this class transformation method
 * which was registered on the given TextView is applied and the
 * text which is actually displayed is returned.
 */
public final class TextTransformUtil {

    /**
     * Method returns displayed text for provided TextView.
     *
     * @param textView where we want to get displayed text.
     * @return displayed text to the user which is after applying
     * TransformationMethod if there is registered on the given
     * TextView.
     */
    public static CharSequence getDisplayedText(TextView textView) {
        return getTransformedText(textView);
    }

    private static CharSequence getTransformedText(TextView textView) {
        TransformationMethod transformationMethod = textView.getTransformationMethod();

        // Without a transformation method, the stored text is what is displayed, so it is returned
        // unchanged.
        if (transformationMethod != null) {
            // The transformation is applied to the current text. For example, with a password
            // transformation, "abc" comes back as three mask characters instead of the typed
            // letters.
            return transformationMethod.
                    getTransformation(
                            textView.getText(), textView);
        } else {
            return textView.getText();
        }
    }
}
