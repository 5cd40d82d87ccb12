package text.span;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ReplacementSpan;

/**
 * A ReplacementSpan that can be used to obtain a text span with a gradient.
 *
 */
public class GradientTextSpan extends ReplacementSpan {

    private int[] gradientColors;
    private int gradientDirection;
    private float[] gradientPositions;
    // Measured in getSize and used by draw for the horizontal gradient.
    private float textWidth;

    /**
     * Creates a new SpannableStringBuilder representing the passed charSequence with a gradient span.
     *
     * @param charSequence         The char sequence to transform in spannable string.
     * @param gradientColors       The gradient colors.
     * @param gradientPositions    The position of the gradient colors.
     * @param gradientOrientation  The direction of the gradient: 1 is vertical, any other value horizontal.
     */
    public static SpannableStringBuilder createGradientText(CharSequence charSequence, int[] gradientColors, float[] gradientPositions, int gradientOrientation) {
        SpannableStringBuilder spanned = new SpannableStringBuilder(charSequence);

        GradientTextSpan span = new GradientTextSpan();
        span.setColors(gradientColors);
        span.setDirection(gradientOrientation);
        span.setPositions(gradientPositions);
        // The span covers the whole text; exclusive bounds keep text inserted at either edge
        // unstyled. An empty sequence gives a zero-length span, which SpannableStringBuilder
        // rejects for this flag.
        spanned.setSpan(span, 0, spanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanned;
    }

    /**
     * Sets the colors used in the gradient
     * @param gradientColors A list of colors of at least size two to use in the gradient
     */
    public GradientTextSpan setColors(int[] gradientColors) {
        // LinearGradient needs at least two colors when drawing.
        this.gradientColors = gradientColors;
        return this;
    }

    /**
     * Sets the direction of the gradient
     *
     * @param gradientOrientation 1 for a vertical gradient, any other value for a horizontal one.
     */
    public GradientTextSpan setDirection(int gradientOrientation) {
        this.gradientDirection = gradientOrientation;
        return this;
    }

    /**
     * Sets the position of the gradient colors
     *
     * @param gradientPositions A list of hint-values to use in the gradient
     */
    public GradientTextSpan setPositions(float[] gradientPositions) {
        // Null spreads the colors evenly; otherwise the array length must match the color count.
        this.gradientPositions = gradientPositions;
        return this;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        LinearGradient linearGradient;
        if (gradientDirection == 1) {
            // Runs from y=0 to the font height; with ascent -28 and descent 7 that is 35 pixels,
            // repeated beyond.
            linearGradient = new LinearGradient(0, 0, 0, paint.descent() - paint.ascent(), gradientColors, gradientPositions, Shader.TileMode.REPEAT);
        } else {
            // Depends on textWidth from getSize, which layout runs before draw.
            linearGradient = new LinearGradient(x, 0, x + textWidth, 0, gradientColors, gradientPositions, Shader.TileMode.REPEAT);
        }
        paint.setShader(linearGradient);

        int textAlpha = paint.getAlpha();

        if (textAlpha != 255) {
            // A partial paint alpha would fade the gradient, so full alpha is used and the
            // caller's value is restored after, as the paint is shared.
            paint.setAlpha(255);
        }

        canvas.drawText(text, start, end, x, y, paint);

        paint.setAlpha(textAlpha);

    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        textWidth = paint.measureText(text, start, end);
        Paint.FontMetricsInt defaultFontMetrics = paint.getFontMetricsInt();
        if (fontMetricsInt != null) {
            // Copying the paint's metrics keeps the line height the same as for unspanned text.
            fontMetricsInt.top = defaultFontMetrics.top;
            fontMetricsInt.ascent = defaultFontMetrics.ascent;
            fontMetricsInt.descent = defaultFontMetrics.descent;
            fontMetricsInt.bottom = defaultFontMetrics.bottom;
        }
        // Width is truncated, e.g. 12.7 becomes 12.
        return (int) textWidth;
    }
}
