// Stand-in for the androidx data-binding adapters' TextViewBindingAdapter.
package androidx.databinding.adapters;

import android.widget.TextView;

public class TextViewBindingAdapter {
    public static void setText(TextView view, CharSequence text) {
        // Always sets the text; the library leaves an unchanged text alone.
        view.setText(text);
    }
}
