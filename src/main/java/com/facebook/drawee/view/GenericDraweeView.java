/*
 * Builds the image hierarchy for the view, either from a hierarchy passed in or from XML
 * attributes. For XML, inflateHierarchy starts from fixed defaults and overwrites them with each
 * attribute actually present in the styled array. It then turns the collected resource ids, scale
 * types, fade duration and rounding values into calls on a GenericDraweeHierarchyBuilder and
 * installs the result with setHierarchy. The aspect-ratio attribute is the exception: it is set on
 * the view directly while parsing.
 */
package com.facebook.drawee.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.facebook.drawee.R;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import javax.annotation.Nullable;

public class GenericDraweeView extends DraweeView<GenericDraweeHierarchy> {
    /**
     * Code-only constructor: with no attributes, the hierarchy is built purely from the defaults
     * in inflateHierarchy.
     */
    public GenericDraweeView(Context context) {
        super(context);
        inflateHierarchy(context, null);
    }

    public GenericDraweeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateHierarchy(context, attrs);
    }

    public GenericDraweeView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateHierarchy(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GenericDraweeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateHierarchy(context, attrs);
    }

    /**
     * Uses the caller's hierarchy as is and skips attribute parsing entirely.
     */
    public GenericDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context);
        setHierarchy(hierarchy);
    }

    /**
     * Settings are gathered into locals first, so the builder is configured in one pass after the
     * styled array has been recycled.
     */
    private void inflateHierarchy(Context context, @Nullable AttributeSet attrs) {
        ScalingUtils.ScaleType placeholderImageScaleType = GenericDraweeHierarchyBuilder.DEFAULT_SCALE_TYPE;
        ScalingUtils.ScaleType actualImageScaleType = GenericDraweeHierarchyBuilder.DEFAULT_ACTUAL_IMAGE_SCALE_TYPE;
        // Failure, retry and progress scale types copy the placeholder default here, before
        // parsing. A placeholderImageScaleType set in XML therefore does not carry over to them;
        // each needs its own attribute.
        ScalingUtils.ScaleType failureImageScaleType = placeholderImageScaleType;
        ScalingUtils.ScaleType retryImageScaleType = placeholderImageScaleType;
        ScalingUtils.ScaleType progressBarImageScaleType = placeholderImageScaleType;
        // 300 is used when XML gives no fadeDuration. A resource id of 0 below means the attribute
        // was not set.
        int fadeDuration = 300;
        int progressBarAutoRotateInterval = 0;
        int placeholderImageResourceId = 0;
        int placeholderImageRetryId = 0;
        int failureImageId = 0;
        int progressBarImageId = 0;
        int backgroundImageResourceId = 0;
        int overlayImageResourceId = 0;
        int pressedStateOverlayImageId = 0;
        int roundedCornerRadius = 0;
        int roundWithOverlayColor = 0;
        int roundingBorderWidth = 0;
        int roundingBorderPadding = 0;
        int roundingBorderColor = 0;
        // All four corners round by default; these flags only matter once roundedCornerRadius is
        // positive.
        boolean roundTopLeft = true;
        boolean roundTopRight = true;
        boolean roundBottomLeft = true;
        boolean roundBottomRight = true;
        boolean roundAsCircle = false;
        if (attrs != null) {
            TypedArray gdvAttrs = context.obtainStyledAttributes(attrs, R.styleable.GenericDraweeView);
            try {
                int numAttrs = gdvAttrs.getIndexCount();
                // getIndexCount visits only the attributes present in the XML or style. Each
                // getter's default argument is the current local value, so absent attributes keep
                // the defaults above.
                for (int i = 0; i < numAttrs; i++) {
                    int attr = gdvAttrs.getIndex(i);
                    if (attr == R.styleable.GenericDraweeView_actualImageScaleType) {
                        actualImageScaleType = getScaleTypeFromXml(gdvAttrs, R.styleable.GenericDraweeView_actualImageScaleType, actualImageScaleType);
                    } else if (attr == R.styleable.GenericDraweeView_placeholderImage) {
                        placeholderImageResourceId = gdvAttrs.getResourceId(R.styleable.GenericDraweeView_placeholderImage, placeholderImageResourceId);
                    } else if (attr == R.styleable.GenericDraweeView_pressedStateOverlayImage) {
                        pressedStateOverlayImageId = gdvAttrs.getResourceId(R.styleable.GenericDraweeView_pressedStateOverlayImage, pressedStateOverlayImageId);
                    } else if (attr == R.styleable.GenericDraweeView_progressBarImage) {
                        progressBarImageId = gdvAttrs.getResourceId(R.styleable.GenericDraweeView_progressBarImage, progressBarImageId);
                    } else if (attr == R.styleable.GenericDraweeView_fadeDuration) {
                        fadeDuration = gdvAttrs.getInt(R.styleable.GenericDraweeView_fadeDuration, fadeDuration);
                    } else if (attr == R.styleable.GenericDraweeView_viewAspectRatio) {
                        // Applied to the view immediately rather than to the builder, with the
                        // current ratio as the fallback.
                        setAspectRatio(gdvAttrs.getFloat(R.styleable.GenericDraweeView_viewAspectRatio, getAspectRatio()));
                    } else if (attr == R.styleable.GenericDraweeView_placeholderImageScaleType) {
                        placeholderImageScaleType = getScaleTypeFromXml(gdvAttrs, R.styleable.GenericDraweeView_placeholderImageScaleType, placeholderImageScaleType);
                    } else if (attr == R.styleable.GenericDraweeView_retryImage) {
                        placeholderImageRetryId = gdvAttrs.getResourceId(R.styleable.GenericDraweeView_retryImage, placeholderImageRetryId);
                    } else if (attr == R.styleable.GenericDraweeView_retryImageScaleType) {
                        retryImageScaleType = getScaleTypeFromXml(gdvAttrs, R.styleable.GenericDraweeView_retryImageScaleType, retryImageScaleType);
                    } else if (attr == R.styleable.GenericDraweeView_failureImage) {
                        failureImageId = gdvAttrs.getResourceId(R.styleable.GenericDraweeView_failureImage, failureImageId);
                    } else if (attr == R.styleable.GenericDraweeView_failureImageScaleType) {
                        failureImageScaleType = getScaleTypeFromXml(gdvAttrs, R.styleable.GenericDraweeView_failureImageScaleType, failureImageScaleType);
                    } else if (attr == R.styleable.GenericDraweeView_progressBarImageScaleType) {
                        progressBarImageScaleType = getScaleTypeFromXml(gdvAttrs, R.styleable.GenericDraweeView_progressBarImageScaleType, progressBarImageScaleType);
                    } else if (attr == R.styleable.GenericDraweeView_progressBarAutoRotateInterval) {
                        progressBarAutoRotateInterval = gdvAttrs.getInteger(R.styleable.GenericDraweeView_progressBarAutoRotateInterval, 0);
                    } else if (attr == R.styleable.GenericDraweeView_backgroundImage) {
                        backgroundImageResourceId = gdvAttrs.getResourceId(R.styleable.GenericDraweeView_backgroundImage, backgroundImageResourceId);
                    } else if (attr == R.styleable.GenericDraweeView_overlayImage) {
                        overlayImageResourceId = gdvAttrs.getResourceId(R.styleable.GenericDraweeView_overlayImage, overlayImageResourceId);
                    } else if (attr == R.styleable.GenericDraweeView_roundAsCircle) {
                        roundAsCircle = gdvAttrs.getBoolean(R.styleable.GenericDraweeView_roundAsCircle, roundAsCircle);
                    } else if (attr == R.styleable.GenericDraweeView_roundedCornerRadius) {
                        // Dimension attributes are converted to whole pixels, so 4dp at density
                        // 2.0 becomes 8.
                        roundedCornerRadius = gdvAttrs.getDimensionPixelSize(R.styleable.GenericDraweeView_roundedCornerRadius, roundedCornerRadius);
                    } else if (attr == R.styleable.GenericDraweeView_roundTopLeft) {
                        roundTopLeft = gdvAttrs.getBoolean(R.styleable.GenericDraweeView_roundTopLeft, roundTopLeft);
                    } else if (attr == R.styleable.GenericDraweeView_roundTopRight) {
                        roundTopRight = gdvAttrs.getBoolean(R.styleable.GenericDraweeView_roundTopRight, roundTopRight);
                    } else if (attr == R.styleable.GenericDraweeView_roundBottomRight) {
                        roundBottomRight = gdvAttrs.getBoolean(R.styleable.GenericDraweeView_roundBottomRight, roundBottomRight);
                    } else if (attr == R.styleable.GenericDraweeView_roundBottomLeft) {
                        roundBottomLeft = gdvAttrs.getBoolean(R.styleable.GenericDraweeView_roundBottomLeft, roundBottomLeft);
                    } else if (attr == R.styleable.GenericDraweeView_roundWithOverlayColor) {
                        roundWithOverlayColor = gdvAttrs.getColor(R.styleable.GenericDraweeView_roundWithOverlayColor, roundWithOverlayColor);
                    } else if (attr == R.styleable.GenericDraweeView_roundingBorderWidth) {
                        roundingBorderWidth = gdvAttrs.getDimensionPixelSize(R.styleable.GenericDraweeView_roundingBorderWidth, roundingBorderWidth);
                    } else if (attr == R.styleable.GenericDraweeView_roundingBorderColor) {
                        roundingBorderColor = gdvAttrs.getColor(R.styleable.GenericDraweeView_roundingBorderColor, roundingBorderColor);
                    } else if (attr == R.styleable.GenericDraweeView_roundingBorderPadding) {
                        roundingBorderPadding = gdvAttrs.getDimensionPixelSize(R.styleable.GenericDraweeView_roundingBorderPadding, roundingBorderPadding);
                    }
                }
            } finally {
                // Recycled in finally so the TypedArray is returned even if a getter throws on a
                // malformed value.
                gdvAttrs.recycle();
            }
        }
        Resources resources = context.getResources();
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        builder.setFadeDuration(fadeDuration);
        // Resource ids are positive when set; the default of 0 skips this layer.
        if (placeholderImageResourceId > 0) {
            builder.setPlaceholderImage(resources.getDrawable(placeholderImageResourceId), placeholderImageScaleType);
        }
        if (placeholderImageRetryId > 0) {
            builder.setRetryImage(resources.getDrawable(placeholderImageRetryId), retryImageScaleType);
        }
        if (failureImageId > 0) {
            builder.setFailureImage(resources.getDrawable(failureImageId), failureImageScaleType);
        }
        if (progressBarImageId > 0) {
            Drawable progressBarImage = resources.getDrawable(progressBarImageId);
            // Only a positive interval wraps the progress drawable in an AutoRotateDrawable; 0 or
            // less leaves the drawable as loaded.
            if (progressBarAutoRotateInterval > 0) {
                progressBarImage = new AutoRotateDrawable(progressBarImage, progressBarAutoRotateInterval);
            }
            builder.setProgressBarImage(progressBarImage, progressBarImageScaleType);
        }
        if (backgroundImageResourceId > 0) {
            builder.setBackground(resources.getDrawable(backgroundImageResourceId));
        }
        if (overlayImageResourceId > 0) {
            builder.setOverlay(resources.getDrawable(overlayImageResourceId));
        }
        if (pressedStateOverlayImageId > 0) {
            builder.setPressedStateOverlay(getResources().getDrawable(pressedStateOverlayImageId));
        }
        builder.setActualImageScaleType(actualImageScaleType);
        // Rounding params are built only for circle mode or a positive radius. Overlay color,
        // border and padding attributes given without either are dropped.
        if (roundAsCircle || roundedCornerRadius > 0) {
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(roundAsCircle);
            if (roundedCornerRadius > 0) {
                // Argument order is top-left, top-right, bottom-right, bottom-left, and each
                // disabled corner gets 0. Example: radius 12 with roundTopLeft false gives (0, 12,
                // 12, 12).
                roundingParams.setCornersRadii(roundTopLeft ? (float) roundedCornerRadius : 0.0f, roundTopRight ? (float) roundedCornerRadius : 0.0f, roundBottomRight ? (float) roundedCornerRadius : 0.0f, roundBottomLeft ? (float) roundedCornerRadius : 0.0f);
            }
            if (roundWithOverlayColor != 0) {
                roundingParams.setOverlayColor(roundWithOverlayColor);
            }
            // A border needs both a non-zero color and a positive width. With width 3 and color 0,
            // nothing is set.
            if (!(roundingBorderColor == 0 || roundingBorderWidth <= 0)) {
                roundingParams.setBorder(roundingBorderColor, (float) roundingBorderWidth);
            }
            if (roundingBorderPadding != 0) {
                roundingParams.setPadding((float) roundingBorderPadding);
            }
            builder.setRoundingParams(roundingParams);
        }
        // The hierarchy is installed last, after every builder setting above.
        setHierarchy(builder.build());
    }

    /**
     * Maps an XML enum integer to the ScaleType at that ordinal, so XML values must follow the
     * enum's declaration order. The value -1 marks the attribute as absent and yields
     * defaultValue. Example: 0 picks values()[0], while a value not below values().length throws
     * ArrayIndexOutOfBoundsException.
     */
    private static ScalingUtils.ScaleType getScaleTypeFromXml(TypedArray gdvAttrs, int attrId, ScalingUtils.ScaleType defaultValue) {
        int index = gdvAttrs.getInt(attrId, -1);
        return index >= 0 ? ScalingUtils.ScaleType.values()[index] : defaultValue;
    }
}
