/*
 * Password-style text transformation that shows every character of the source as the first
 * character of the mask string given to the constructor. The shown text keeps the source's length,
 * and slicing it keeps it masked.
 */
package happy.view;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class MaskTransformationMethod extends PasswordTransformationMethod {

    private String text;

    public MaskTransformationMethod(String text) {
        this.text = text;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedText(source);
    }

    private class MaskedText implements CharSequence {

        private CharSequence source;

        public MaskedText(CharSequence source) {

            this.source = source;
        }

        @Override
        public char charAt(int index) {
            // Ignores the index; each position shows the mask's first character.
            return text.charAt(0);
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Wraps the slice again so that substrings stay masked too.
            return new MaskedText(source.subSequence(start, end));
        }
    }
}
