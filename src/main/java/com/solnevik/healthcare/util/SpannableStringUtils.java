/*
 * Fluent builder around one SpannableString made from the constructor text. Each setter attaches a
 * span over the character range [start, end) and returns this for chaining; getSpannable returns
 * the result. Color arguments are resource ids resolved through the stored context when drawing or
 * when the span is set. setAbsoluteSize converts design units to pixels by scaling with the screen
 * width over 750. The screen width comes from a static Point that is measured once and reused
 * afterwards.
 */
package com.solnevik.healthcare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class SpannableStringUtils {
    /**
     * Used to resolve color resources and to measure the screen.
     */
    private Context context;
    private SpannableString spannable;
    private String text;
    private SpannableStringBuilder builder;

    public SpannableStringUtils(Context context, String text) {
        this.context = context;
        this.text = text;
        this.spannable = new SpannableString(text);
    }

    public SpannableString getSpannable() {
        return spannable;
    }

    public SpannableStringBuilder getBuilder() {
        return builder;
    }

    /**
     * Ranges must lie within the text length or setSpan throws IndexOutOfBoundsException.
     * EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
     */
    public SpannableStringUtils setBackgroundColor(int color, int start, int end) {
        this.spannable.setSpan(new BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * Attaches a span whose draw step turns underlining off for the range.
     */
    public SpannableStringUtils setCancelUnderline(int start, int end) {
        this.spannable.setSpan(new CanncelUnderLine(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * 设置字体颜色
     *
     * @param colorResId R.color
     * @param start      起始位置
     * @param end        结束位置
     */
    public SpannableStringUtils setForegroundColor(int colorResId, int start, int end) {
        // The color is resolved once, now, through the stored context.
        this.spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorResId)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * Uses an empty URL; the click goes to the listener with code 0 rather than opening anything.
     */
    public SpannableStringUtils setCallbackUrl(int colorResId, int start, int end, SpanClickListener spanClickListener) {
        this.spannable.setSpan(new CustomURLSpan("", colorResId, spanClickListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * 设置删除线或者下划线
     *
     * @param strikethrough true 删除线，false 下划线
     * @param start         起始位置
     * @param end           结束位置
     */
    public SpannableStringUtils setStrikeOrUnderline(boolean strikethrough, int start, int end) {
        this.spannable.setSpan(strikethrough ? new StrikethroughSpan() : new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * 设置Image
     *
     * @param bmp   bitmap图
     * @param start 起始位置
     * @param end   结束位置
     */
    public SpannableStringUtils setImage(Bitmap bmp, int start, int end) {
        // The bitmap is shown in place of the characters in the range.
        BitmapImageSpan imageSpan = new BitmapImageSpan(context, bmp);
        this.spannable.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * 点击触发
     * 点击后无下划线
     *
     * @param start         起始位置
     * @param end           结束位置
     * @param colorResId    字体颜色（可为0）
     * @param code          点击code(防止多个点击需要区分)
     * @param spanClickListener 点击触发
     */
    public SpannableStringUtils setClickSpan(final int start, final int end, final int colorResId, final int code, final SpanClickListener spanClickListener) {
        // Taps reach onClick only when the TextView uses a link movement method. The
        // INCLUSIVE_EXCLUSIVE flag makes text inserted at start join the span.
        this.spannable.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (spanClickListener != null) {
                    spanClickListener.onClick(code);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);//去除下划线
                ds.clearShadowLayer();
                // A colorResId of 0 keeps the link color applied by super.
                if (colorResId != 0) {
                    ds.setColor(context.getResources().getColor(colorResId));
                }
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * 追加'\b'字符(不会修改已有的Spannable)
     */
    public SpannableStringUtils appendBackspace(int size) {
        // The size argument is ignored; a single '\b' is appended, and only when builder is not
        // null.
        if (this.builder != null) this.builder.append('\b');
        return this;
    }

    /**
     * 设置风格
     * Typeface.NORMAL 正常
     * Typeface.BOLD 加粗
     * Typeface.ITALIC 倾斜
     *
     * @param type  风格类型
     * @param start 起始位置
     * @param end   结束位置
     */
    public SpannableStringUtils setStyle(int type, int start, int end) {
        this.spannable.setSpan(new StyleSpan(type), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }


    /**
     * Does not call super, so the only paint change is turning underline off.
     */
    public class CanncelUnderLine extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * A "tel:" URL, so the default URLSpan click hands the number to a dialer.
     */
    public SpannableStringUtils setPhone(String phone, int start, int end) {
        this.spannable.setSpan(new URLSpan("tel:" + phone), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public interface SpanClickListener {
        void onClick(int code);
    }

    /**
     * A non-static inner class, so it can reach the outer context to resolve colorResId.
     */
    public class CustomURLSpan extends URLSpan {
        private int colorResId;
        private SpanClickListener onSpanClickListener;

        public CustomURLSpan(String url, int colorResId, SpanClickListener onSpanClickListener) {
            super(url);
            this.colorResId = colorResId;
            this.onSpanClickListener = onSpanClickListener;
        }

        @Override
        public void onClick(View widget) {
            if (onSpanClickListener != null) {
                onSpanClickListener.onClick(0);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);//去除下划线
            ds.clearShadowLayer();
            if (colorResId != 0) {
                ds.setColor(context.getResources().getColor(colorResId));
            }
        }
    }


    /**
     * size is in design units. Example: a 1080 px wide screen turns 28 into 28 * 1080 / 750 =
     * 40.32, truncated to 40 px.
     */
    public SpannableStringUtils setAbsoluteSize(int size, int start, int end) {
        this.spannable.setSpan(new AbsoluteSizeSpan((int) designToPx(context, size)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    // Scales a size from a 750px wide design to the screen width
    private float designToPx(Context mContext, float designSize) {
        return designSize * getScreenWidth(mContext) / 750f;
    }

    public SpannableStringUtils setUrl(String url, int start, int end) {
        this.spannable.setSpan(new URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * Returns this unchanged; the spans are already on the SpannableString.
     */
    public SpannableStringUtils build() {
        return this;
    }

    /**
     * Process-wide cache shared by every caller and returned directly. Once both coordinates are
     * non-zero, later calls return the first measurement even if the display changes.
     */
    static final Point displaySize = new Point();

    /**
     * Starts from the metrics size, then overrides it with the raw size on API 14 to 16 or the
     * real size on API 17 and later. Any exception leaves the earlier values in place.
     */
    public static Point getScreenSize(Context context) {
        Display display;
        Point screenSize;

        int resultX = 0, resultY = 0;
        int currentApiVersion = Build.VERSION.SDK_INT;

        // Return the cached size once it has been measured
        if (displaySize.x != 0 && displaySize.y != 0) {
            return displaySize;
        }

        // Start with the default display
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        resultX = metrics.widthPixels;
        resultY = metrics.heightPixels;

        screenSize = displaySize;
        // API 14-16: use the hidden getRawWidth/getRawHeight methods
        if ((currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (currentApiVersion < Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                resultX = (Integer) mGetRawW.invoke(display);
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                resultY = (Integer) mGetRawH.invoke(display);
            } catch (Exception ignored) {
            }
        }

        // API 17 and above: getRealSize gives the full screen size
        if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // getRealSize writes straight into the cached Point.
                display.getRealSize(screenSize);
                resultX = screenSize.x;
                resultY = screenSize.y;
            } catch (Exception ignored) {
            }
        }

        screenSize = displaySize;
        // Stores the chosen values in the cache, which is returned and used from the next call on.
        screenSize.set(resultX, resultY);
        return screenSize;
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }
}
