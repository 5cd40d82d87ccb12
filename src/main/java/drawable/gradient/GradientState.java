/*
 * Holds the settings of a gradient drawable: shape, colors and positions, solid fill, radius,
 * level, size, stroke, tint and orientation. The no-argument constructor sets defaults, and the
 * copy constructor duplicates a state so that a copy's arrays and padding can be changed apart
 * from the source. The setters for colors, solid color, use-level and gradient radius re-run
 * updateOpaque so the opaque flag matches the new values, while the other setters leave that flag
 * as it is. newDrawable builds a GradientDrawable around this state.
 */
package drawable.gradient;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class GradientState extends Drawable.ConstantState {
    public int shape;
    public int changingConfigurations;

    public int[] colors;
    public float[] gradientPositions;

    public boolean solid;
    public int solidColor;

    public int gradientRadiusType;
    public int gradientRadiusValue;
    public float gradientCenterX;
    public float gradientCenterY;

    public float level;
    public float[] levelPositions;

    public Rect padding;

    public int width;
    public int height;

    public float thickness;
    public float innerRadius;
    public int innerRadiusRatio;
    public int thicknessRatio;

    public float centerX;
    public float centerY;

    public float cornerRadius;


    public int useLevel;
    public int dither;

    public boolean visibleOnly;
    public boolean hasStroke;
    public boolean opaque;

    public float[] positions;
    public int[] palette;
    public GradientOrientation orientation;


    public int strokeWidth;
    public int strokeColor;

    public int tintColor;

    public GradientState() {
        this.useLevel = 0;
        this.dither = 0;

        this.orientation = GradientOrientation.TOP_BOTTOM;
        // A radius type of -1 fails the greater-than-zero test in updateOpaque, so a default state
        // skips the radius alpha check.
        gradientRadiusType = -1;

        // A width and height of -1 mean that no size has been set.
        width = -1;
        height = -1;
        centerX = 0.5f;
        centerY = 0.5f;
        cornerRadius = 0.5f;

    }

    /**
     * colors, gradientPositions and levelPositions are cloned, and padding is copied into a new
     * Rect, so changing the copy's arrays or padding does not touch the source; null arrays stay
     * null.
     */
    public GradientState(GradientState s) {
        this.changingConfigurations = s.changingConfigurations;
        this.useLevel = s.useLevel;
        this.dither = s.dither;
        this.orientation = s.orientation;

        if (s.colors != null) {
            this.colors = s.colors.clone();
        }

        if (s.gradientPositions != null) {
            this.gradientPositions = s.gradientPositions.clone();
        }

        this.solid = s.solid;
        this.solidColor = s.solidColor;

        this.gradientRadiusType = s.gradientRadiusType;
        this.gradientRadiusValue = s.gradientRadiusValue;
        this.gradientCenterX = s.gradientCenterX;
        this.gradientCenterY = s.gradientCenterY;

        this.level = s.level;
        if (s.levelPositions != null) {
            this.levelPositions = s.levelPositions.clone();
        }

        if (s.padding != null) {
            this.padding = new Rect(s.padding);
        }

        this.width = s.width;
        this.height = s.height;
        this.thickness = s.thickness;
        this.innerRadius = s.innerRadius;
        this.innerRadiusRatio = s.innerRadiusRatio;
        this.thicknessRatio = s.thicknessRatio;

        this.centerX = s.centerX;
        this.centerY = s.centerY;
        this.cornerRadius = s.cornerRadius;

        this.visibleOnly = s.visibleOnly;
        this.hasStroke = s.hasStroke;
        this.opaque = s.opaque;

        this.shape = s.shape;
        this.tintColor = s.tintColor;
        this.strokeColor = s.strokeColor;
        this.strokeWidth = s.strokeWidth;
    }

    @Override
    public int getChangingConfigurations() {
        return changingConfigurations;
    }

    @Override
    public Drawable newDrawable() {
        // Passes this state itself, not a copy, to the new drawable.
        return new GradientDrawable(this);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        // Ignores res and behaves like the no-argument newDrawable.
        return new GradientDrawable(this);
    }

    private static boolean isOpaqueColor(final int color) {
        // Reads the alpha byte: 0xFF336699 shifts to -1 by sign extension, and masking with 0xff
        // gives 255, so it is opaque; 0x80336699 gives 128, so it is not.
        return ((color >> 24) & 0xff) == 255;
    }

    // Recomputes whether this state always draws fully opaque pixels.
    private void updateOpaque() {
        // Reset first so that every early return leaves the flag false.
        this.opaque = false;
        if (this.useLevel != 0) {
            return;
        }
        if (this.level > 0 || this.levelPositions != null) {
            return;
        }
        // Only applies when a radius type above zero is set, and it tests the alpha byte of
        // gradientRadiusValue.
        if (this.gradientRadiusType > 0 && !isOpaqueColor(this.gradientRadiusValue)) {
            return;
        }
        // A solid fill decides the result alone, so any leftover colors are not inspected.
        if (this.solid) {
            this.opaque = isOpaqueColor(this.solidColor);
            return;
        }
        // When colors is null and solid is false, the loop is skipped and the state counts as
        // opaque.
        if (this.colors != null) {
            for (final int color : this.colors) {
                if (!isOpaqueColor(color)) {
                    return;
                }
            }
        }
        this.opaque = true;
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public void setLevelPositions(float[] positions) {
        this.levelPositions = positions;
        // Clearing the positions also resets the level to zero, while non-null positions keep the
        // current level.
        if (positions == null) {
            this.level = 0;
        }
    }

    public void setLevel(float level) {
        // Negative levels are clamped to 0, for example -0.3 becomes 0, and any level positions
        // are dropped.
        this.level = level < 0 ? 0 : level;
        this.levelPositions = null;
    }

    public void setColors(int[] colors) {
        // Switches the state to gradient mode; setSolidColor does the opposite by clearing colors.
        this.solid = false;
        this.colors = colors;
        updateOpaque();
    }

    public void setCenter(float x, float y) {
        this.centerX = x;
        this.centerY = y;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setDither(int dither) {
        this.dither = dither;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setUseLevel(int useLevel) {
        this.useLevel = useLevel;
        updateOpaque();
    }

    public void setSolidColor(int argb) {
        this.solid = true;
        this.solidColor = argb;
        this.colors = null;
        updateOpaque();
    }

    public void setGradientRadius(int type, int value, float gx, float gy) {
        this.gradientRadiusType = type;
        this.gradientRadiusValue = value;
        this.gradientCenterX = gx;
        this.gradientCenterY = gy;
        updateOpaque();
    }

}
