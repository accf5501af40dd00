/* Replaces part of B4A's runtime library: StringUtils (URL encoding, text measuring). Written from the app's callers only. */
package anywheresoftware.b4a.objects;

import android.text.Layout;
import android.text.StaticLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
    /** Encodes text for a URL query; charset "UTF8" means UTF-8. */
    public String EncodeUrl(String text, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, charset.equalsIgnoreCase("UTF8") ? "UTF-8" : charset);
    }

    /**
     * The height in pixels of text wrapped to the view's width (its layout width when set, else its
     * measured width), with the view's font, line spacing and vertical padding.
     */
    public int MeasureMultilineTextHeight(TextView view, CharSequence text) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = lp != null && lp.width > 0 ? lp.width : view.getWidth();
        width = Math.max(0, width - view.getPaddingLeft() - view.getPaddingRight());
        StaticLayout layout = new StaticLayout(text, view.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), view.getIncludeFontPadding());
        return layout.getHeight() + view.getPaddingTop() + view.getPaddingBottom();
    }
}
