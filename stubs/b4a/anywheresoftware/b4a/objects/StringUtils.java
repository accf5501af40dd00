/* Replaces part of B4A's runtime library: StringUtils (URL encoding, text measuring). Written from the app's callers only. */
package anywheresoftware.b4a.objects;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
    /** Encodes text for a URL query in UTF-8 (charset "UTF8"). */
    public String EncodeUrl(String text, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }

    /**
     * The height in pixels of text wrapped to the view's layout width, with the view's font, line
     * spacing and vertical padding.
     */
    public int MeasureMultilineTextHeight(TextView view, CharSequence text) {
        int width = view.getLayoutParams().width;
        width = Math.max(0, width - view.getPaddingLeft() - view.getPaddingRight());
        StaticLayout layout = new StaticLayout(text, view.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), view.getIncludeFontPadding());
        return layout.getHeight() + view.getPaddingTop() + view.getPaddingBottom();
    }
}
