/*
 * Draws from a GradientState. Each draw picks the paint fill: the solid colour when the state is
 * solid, otherwise a LinearGradient whose end points line derives from the bounds and the
 * orientation. It then fills the bounds as a rectangle rounded by cornerRadius. The state itself
 * is returned as the ConstantState, while each drawable keeps its own Paint for alpha and colour
 * filter.
 */
package drawable.gradient;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * The drawable a {@link GradientState} makes: its bounds filled with the state's solid colour, or
 * with its colours as a linear gradient along the state's orientation, corners rounded by the
 * state's corner radius.
 */
public class GradientDrawable extends Drawable {

    private final GradientState state;
    /**
     * Each drawable owns its Paint, so setAlpha and setColorFilter affect only this one.
     * Anti-aliasing smooths the rounded corners.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GradientDrawable(GradientState state) {
        this.state = state;
    }

    @Override
    public void draw(Canvas canvas) {
        // Built from the current bounds on every draw, so a bounds change needs no extra handling.
        RectF r = new RectF(getBounds());
        if (state.solid) {
            // Clears any shader left by an earlier gradient draw, since a shader would override
            // the solid colour.
            paint.setShader(null);
            paint.setColor(state.solidColor);
        } else if (state.colors != null && state.colors.length > 1) {
            float[] line = line(r, state.orientation);
            // A null gradientPositions spreads the colours evenly. CLAMP continues the end colours
            // past the line.
            paint.setShader(new LinearGradient(line[0], line[1], line[2], line[3], state.colors,
                    state.gradientPositions, Shader.TileMode.CLAMP));
        } else {
            return;
        }
        canvas.drawRoundRect(r, state.cornerRadius, state.cornerRadius, paint);
    }

    /** Start and end point (x0, y0, x1, y1) of the gradient across r. */
    private static float[] line(RectF r, GradientOrientation orientation) {
        // Each case runs from the named start side to the opposite side. For bounds 0,0,100,50,
        // TL_BR gives (0,0) to (100,50) and LEFT_RIGHT gives (0,0) to (100,0).
        switch (orientation) {
            case TR_BL: return new float[]{r.right, r.top, r.left, r.bottom};
            case RIGHT_LEFT: return new float[]{r.right, r.top, r.left, r.top};
            case BR_TL: return new float[]{r.right, r.bottom, r.left, r.top};
            case BOTTOM_TOP: return new float[]{r.left, r.bottom, r.left, r.top};
            case BL_TR: return new float[]{r.left, r.bottom, r.right, r.top};
            case LEFT_RIGHT: return new float[]{r.left, r.top, r.right, r.top};
            case TL_BR: return new float[]{r.left, r.top, r.right, r.bottom};
            // Any other orientation runs from top to bottom along the left edge.
            default: return new float[]{r.left, r.top, r.left, r.bottom};
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Opacity comes from the state's flag, not from the colours.
        return state.opaque ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
