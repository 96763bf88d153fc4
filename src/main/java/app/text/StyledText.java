/*
 * Builds a SpannableStringBuilder from text segments, each with its own styles. newBuilder takes
 * the first segment. The style setters only record pending values; append and build call apply,
 * which adds the current segment to the end of the buffer, wraps it in one span per recorded
 * style, and then resets those styles and the flag. Each style therefore covers exactly one
 * segment. Image spans other than the Drawable form need ContextHolder.init to have run.
 */
package app.text;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

public class StyledText {

    private StyledText() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }
    
    public static Builder newBuilder(@NonNull CharSequence text){
        return new Builder(text);
    }
    
    public static class Builder{

        private CharSequence text;
        private boolean isUnderline;
        private boolean isSuperscript;
        private boolean isSubscript;
        private boolean isBold;
        private boolean isItalic;
        private boolean isBoldItalic;
        @ColorInt
        private int backgroundColor;
        @ColorInt
        private int foregroundColor;

        private SpannableStringBuilder builder;
        private int flag;
        @ColorInt
        private int quoteColor;
        private float relativeSize;
        private float scaleX;
        private boolean isStrikethrough;
        private String fontFamily;
        private Layout.Alignment alignment;

        private Bitmap bitmap;
        private boolean isBitmap;
        private boolean isDrawable;
        private boolean isImage;
        private Drawable drawable;
        private Uri uri;
        private boolean isUri;
        @DrawableRes
        private int resourceId;
        private ClickableSpan clickSpan;
        private String url;
        private boolean isBlur;
        private float radius;
        private BlurMaskFilter.Blur style;

        private int indent;
        private int restIndent;
        private boolean isLeadingMargin;

        private int gapWidth;
        private int color;
        private boolean isBullet;

        /**
         * Sentinel for an unset color: while a color equals it, apply adds no color span, so that
         * exact value can never be applied.
         */
        private int noColor = 0x12000000;

        private Builder(@NonNull CharSequence text){
            this.text = text;
            // Flag, colors and sizes start at the same reset values that apply restores after
            // every segment.
            flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            foregroundColor = noColor;
            backgroundColor = noColor;
            quoteColor = noColor;
            // -1 marks relativeSize and scaleX as unset, so a size of exactly -1 is ignored.
            relativeSize = -1;
            scaleX = -1;

            // One buffer collects all segments; build returns this buffer directly.
            builder = new SpannableStringBuilder();
        }

        /**
         * 将当前文本段追加到builder并应用已设置的样式，随后重置样式
         */
        private void apply(){

            // start and end bound only the newly appended segment, so every span covers this
            // segment and no earlier text. Example: after "ab", a segment "cde" gives start 2 and
            // end 5.
            int start = builder.length();
            builder.append(text);
            int end = builder.length();

            if(foregroundColor != noColor){
                builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, flag);
                foregroundColor = noColor;
            }
            if(backgroundColor != noColor){
                builder.setSpan(new BackgroundColorSpan(backgroundColor), start, end, flag);
                backgroundColor = noColor;
            }

            // indent applies to the first line of each paragraph and restIndent to the lines after
            // it.
            if(isLeadingMargin){
                builder.setSpan(new LeadingMarginSpan.Standard(indent, restIndent), start, end, flag);
                isLeadingMargin = false;
            }

            if(quoteColor != noColor){
                // Quote and bullet spans use flag 0 instead of the flag set through setFlags.
                builder.setSpan(new QuoteSpan(quoteColor), start, end, 0);
                quoteColor = noColor;
            }

            if(isBullet){
                builder.setSpan(new BulletSpan(gapWidth, color), start, end, 0);
                isBullet = false;
            }

            // Example: relativeSize(1.5f) draws this segment at 1.5 times the surrounding text
            // size, and the value then returns to -1.
            if(relativeSize != -1){
                builder.setSpan(new RelativeSizeSpan(relativeSize), start, end, flag);
                relativeSize = -1;
            }
            if(scaleX != -1){
                builder.setSpan(new ScaleXSpan(scaleX), start, end, flag);
                scaleX = -1;
            }

            if(isStrikethrough){
                builder.setSpan(new StrikethroughSpan(), start, end, flag);
                isStrikethrough = false;
            }

            if(isUnderline){
                builder.setSpan(new UnderlineSpan(), start, end, flag);
                isUnderline = false;
            }
            if(isSuperscript){
                builder.setSpan(new SuperscriptSpan(), start, end, flag);
                isSuperscript = false;
            }
            if(isSubscript){
                builder.setSpan(new SubscriptSpan(), start, end, flag);
                isSubscript = false;
            }

            // Bold, italic and boldItalic are independent flags; each one that is set adds its own
            // StyleSpan.
            if(isBold){
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flag);
                isBold = false;
            }
            if(isItalic){
                builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, flag);
                isItalic = false;
            }
            if(isBoldItalic){
                builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, flag);
                isBoldItalic = false;
            }
            if(fontFamily != null){
                builder.setSpan(new TypefaceSpan(fontFamily), start, end, flag);
                fontFamily = null;
            }
            if(alignment != null){
                builder.setSpan(new AlignmentSpan.Standard(alignment), start, end, flag);
                alignment = null;
            }

            // Only one image span is set per segment, chosen in the order bitmap, drawable, uri,
            // resource, and only that choice is cleared. The image is drawn in place of the
            // segment's characters. All forms except Drawable get their Context from
            // ContextHolder, which throws if init has not run.
            if(isBitmap || isDrawable || isUri || isImage){
                if(isBitmap){
                    builder.setSpan(new ImageSpan(ContextHolder.getContext(), bitmap), start, end, flag);
                    bitmap = null;
                    isBitmap = false;
                }else if(isDrawable){
                    builder.setSpan(new ImageSpan(drawable), start, end, flag);
                    drawable = null;
                    isDrawable = false;
                }else if(isUri){
                    builder.setSpan(new ImageSpan(ContextHolder.getContext(), uri), start, end, flag);
                    uri = null;
                    isUri = false;
                }else {
                    builder.setSpan(new ImageSpan(ContextHolder.getContext(), resourceId), start, end, flag);
                    resourceId = 0;
                    isImage = false;
                }
            }

            // The span object is attached as given, so reusing one ClickableSpan instance for two
            // segments moves it to the later segment.
            if(clickSpan != null){
                builder.setSpan(clickSpan, start, end, flag);
                clickSpan = null;
            }
            if(url != null){
                builder.setSpan(new URLSpan(url), start, end, flag);
                url = null;
            }

            if(isBlur){
                builder.setSpan(new MaskFilterSpan(new BlurMaskFilter(radius, style)), start, end, flag);
                isBlur = false;
            }

            // The flag is restored after every segment, so setFlags affects only the segment it
            // was set for.
            flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }

        public Builder setForegroundColor(@ColorInt int color){
            this.foregroundColor = color;
            return this;
        }

        public Builder setBackgroundColor(@ColorInt int color){
            this.backgroundColor = color;
            return this;
        }

        /**
         * Applies to this segment's spans except quote and bullet.
         */
        public Builder setFlags(int flags){
            this.flag = flags;
            return this;
        }

        public Builder leadingMargin(int indent, int restIndent){
            this.indent = indent;
            this.restIndent = restIndent;
            isLeadingMargin = true;
            return this;
        }

        public Builder setQuoteColor(@ColorInt int color){
            this.quoteColor = color;
            return this;
        }

        public Builder bullet(int gapWidth, int color){
            this.gapWidth = gapWidth;
            this.color = color;
            isBullet = true;
            return this;
        }

        public Builder relativeSize(float size){
            this.relativeSize = size;
            return this;
        }

        public Builder scaleX(float size){
            this.scaleX = size;
            return this;
        }

        public Builder strikethrough(){
            this.isStrikethrough = true;
            return this;
        }

        /**
         * Unlike the other style setters this one takes a boolean, so it can also cancel an
         * underline set earlier for the same segment.
         */
        public Builder underline(boolean isUnderline){
            this.isUnderline = isUnderline;
            return this;
        }

        public Builder superscript(){
            this.isSuperscript = true;
            return this;
        }

        public Builder subscript(){
            this.isSubscript = true;
            return this;
        }
        
        public Builder bold(){
            this.isBold = true;
            return this;
        }

        public Builder italic(){
            this.isItalic = true;
            return this;
        }

        public Builder boldItalic(){
            this.isBoldItalic = true;
            return this;
        }

        /**
         * null leaves the segment without a TypefaceSpan.
         */
        public Builder fontFamily(@Nullable String fontFamily){
            this.fontFamily = fontFamily;
            return this;
        }

        /**
         * null leaves the segment without an alignment span.
         */
        public Builder alignment(@Nullable Layout.Alignment alignment){
            this.alignment = alignment;
            return this;
        }

        public Builder imageBitmap(@NonNull Bitmap bitmap){
            this.bitmap = bitmap;
            isBitmap = true;
            return this;
        }

        public Builder imageDrawable(@NonNull Drawable drawable){
            this.drawable = drawable;
            isDrawable = true;
            return this;
        }

        public Builder imageResource(@DrawableRes int resourceId){
            this.resourceId = resourceId;
            isImage = true;
            return this;
        }

        public Builder imageUri(@NonNull Uri uri){
            this.uri = uri;
            isUri = true;
            return this;
        }

        /**
         * Clicks reach the span only when the TextView has a movement method such as
         * SpanClickMovement.
         */
        public Builder clickSpan(@NonNull ClickableSpan clickSpan){
            this.clickSpan = clickSpan;
            return this;
        }

        public Builder url(@NonNull String url){
            this.url = url;
            return this;
        }

        public Builder blurMask(float radius, BlurMaskFilter.Blur style){
            this.radius = radius;
            this.style = style;
            isBlur = true;
            return this;
        }

        /**
         * Closes the current segment through apply, then starts a new one; style setters called
         * after this apply to the new text.
         */
        public Builder append(@NonNull CharSequence text){
            apply();
            this.text = text;
            return this;
        }

        /**
         * Applies the last segment and returns the internal builder itself, so later append calls
         * change the returned object, and each further build appends the last segment again.
         */
        public SpannableStringBuilder build(){
           apply();
           return builder;
        }
    }
}
