/*
 * Replaces part of B4A's runtime library: the cross-platform view (B4XView) with its XUI helper,
 * fonts and bitmaps. Written from the app's callers only.
 */
package anywheresoftware.b4a.objects;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

public class B4XViewWrapper extends ViewWrapper<View> {
    /** Places v in this panel at absolute pixel positions. */
    public void AddView(View v, int left, int top, int width, int height) {
        ((ViewGroup) getObject()).addView(v, new BALayout.LayoutParams(left, top, width, height));
    }

    public void RemoveAllViews() {
        ((ViewGroup) getObject()).removeAllViews();
    }

    /** Moves and sizes the view; the change is applied at once, whatever the duration. */
    public void SetLayoutAnimated(int duration, int left, int top, int width, int height) {
        place(getObject(), left, top, width, height);
    }

    public void SetAlphaAnimated(int duration, float alpha) {
        getObject().setAlpha(alpha);
    }

    /** A rounded background: fill, border of the given width and colour, corner radius in pixels. */
    public void SetColorAndBorder(int color, int borderWidth, int borderColor, int cornerRadius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setStroke(borderWidth, borderColor);
        d.setCornerRadius(cornerRadius);
        getObject().setBackground(d);
    }

    public void setColor(int color) {
        getObject().setBackgroundColor(color);
    }

    /** The ImageView shows the bitmap. */
    public void SetBitmap(Bitmap bitmap) {
        ((ImageView) getObject()).setImageBitmap(bitmap);
    }

    public String getText() {
        return ((TextView) getObject()).getText().toString();
    }

    public void setText(CharSequence text) {
        ((TextView) getObject()).setText(text);
    }

    public void setTextColor(int color) {
        ((TextView) getObject()).setTextColor(color);
    }

    public void setFont(B4XFont font) {
        TextView t = (TextView) getObject();
        t.setTypeface(font.typeface);
        t.setTextSize(font.size);
    }

    /** vertical: "TOP" or "CENTER"; horizontal: "LEFT" or "CENTER". */
    public void SetTextAlignment(String vertical, String horizontal) {
        int v = vertical.equalsIgnoreCase("TOP") ? Gravity.TOP : Gravity.CENTER_VERTICAL;
        int h = horizontal.equalsIgnoreCase("LEFT") ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL;
        ((TextView) getObject()).setGravity(v | h);
    }

    public boolean getVisible() {
        return getObject().getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        getObject().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEnabled(boolean enabled) {
        getObject().setEnabled(enabled);
    }

    public Object getTag() {
        return getObject().getTag();
    }

    public void setTag(Object tag) {
        getObject().setTag(tag);
    }

    /** The width set in the layout params. */
    public int getWidth() {
        return getObject().getLayoutParams().width;
    }

    public int getHeight() {
        return getObject().getLayoutParams().height;
    }

    public void setHeight(int height) {
        applyHeight(getObject(), height);
    }

    /** Colours, fonts, panels, bitmaps and dialogs. */
    public static class XUI {
        public static final int DialogResponse_Positive = DialogInterface.BUTTON_POSITIVE;

        public static int Color_RGB(int r, int g, int b) {
            return Color.rgb(r, g, b);
        }

        public static B4XFont CreateFont(Typeface typeface, float size) {
            return new B4XFont(typeface, size);
        }

        public static B4XFont CreateDefaultFont(float size) {
            return new B4XFont(Typeface.DEFAULT, size);
        }

        public static B4XFont CreateDefaultBoldFont(float size) {
            return new B4XFont(Typeface.DEFAULT_BOLD, size);
        }

        /** A panel (BALayout); with an event name it raises name_click and name_longclick. */
        public B4XViewWrapper CreatePanel(BA ba, String eventName) {
            B4XViewWrapper w = new B4XViewWrapper();
            w.init(ba, new BALayout(ba.context), eventName);
            return w;
        }

        /** Decodes the file, scaled, keeping the aspect ratio, to fit within width x height. */
        public B4XBitmapWrapper LoadBitmapResize(String dir, String fileName, int width, int height, boolean keepAspectRatio) throws Exception {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (InputStream in = (InputStream) Common.File.OpenInput(dir, fileName).getObject()) {
                BitmapFactory.decodeStream(in, null, o);
            }
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            while (width > 0 && height > 0 && o.outWidth / (o.inSampleSize * 2) >= width && o.outHeight / (o.inSampleSize * 2) >= height) o.inSampleSize *= 2;
            Bitmap b;
            try (InputStream in = (InputStream) Common.File.OpenInput(dir, fileName).getObject()) {
                b = BitmapFactory.decodeStream(in, null, o);
            }
            if (b == null) throw new RuntimeException("Error loading bitmap: " + fileName);
            double s = Math.min(width / (double) b.getWidth(), height / (double) b.getHeight());
            int w = Math.max(1, (int) Math.round(b.getWidth() * s));
            int h = Math.max(1, (int) Math.round(b.getHeight() * s));
            if (w != b.getWidth() || h != b.getHeight()) b = Bitmap.createScaledBitmap(b, w, h, true);
            return AbsObjectWrapper.ConvertToWrapper(new B4XBitmapWrapper(), b);
        }

        /**
         * Shows a dialog with the positive and cancel buttons and returns it. A click raises
         * msgbox_result(button) on ba with the dialog as sender; dismissing it gives the cancel
         * response.
         */
        public Object Msgbox2Async(BA ba, CharSequence message, CharSequence title, String positive, String cancel, String negative, CanvasWrapper.BitmapWrapper icon) {
            AlertDialog.Builder b = new AlertDialog.Builder(ba.activity).setMessage(message).setTitle(title);
            AlertDialog[] dialog = new AlertDialog[1];
            DialogInterface.OnClickListener click = (d, which) -> ba.raiseEvent(dialog[0], "msgbox_result", which);
            b.setPositiveButton(positive, click);
            b.setNeutralButton(cancel, click);
            b.setOnCancelListener(d -> ba.raiseEvent(dialog[0], "msgbox_result", DialogInterface.BUTTON_NEUTRAL));
            dialog[0] = b.create();
            dialog[0].show();
            return dialog[0];
        }
    }

    /** A typeface with a text size. */
    public static class B4XFont {
        private final Typeface typeface;
        private final float size;

        B4XFont(Typeface typeface, float size) {
            this.typeface = typeface;
            this.size = size;
        }
    }

    public static class B4XBitmapWrapper extends AbsObjectWrapper<Bitmap> {
        public int getWidth() {
            return getObject().getWidth();
        }

        public int getHeight() {
            return getObject().getHeight();
        }

        public B4XBitmapWrapper Crop(int left, int top, int width, int height) {
            return AbsObjectWrapper.ConvertToWrapper(new B4XBitmapWrapper(), Bitmap.createBitmap(getObject(), left, top, width, height));
        }

        /** A copy turned clockwise by the given degrees. */
        public B4XBitmapWrapper Rotate(int degrees) {
            Bitmap b = getObject();
            Matrix m = new Matrix();
            m.postRotate(degrees);
            return AbsObjectWrapper.ConvertToWrapper(new B4XBitmapWrapper(), Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true));
        }

        /** Encodes the bitmap into out in format (a Bitmap.CompressFormat), quality 0 to 100; the caller closes out. */
        public void WriteToStream(OutputStream out, int quality, Object format) {
            getObject().compress((Bitmap.CompressFormat) format, quality, out);
        }
    }
}
