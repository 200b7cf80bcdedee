/*
 * Draws the view's drawable as a center-cropped circle by turning it into a Bitmap, wrapping that
 * in a BitmapShader and painting a circle with it, with an optional fill behind, a border ring
 * around and a translucent overlay on top. Changes to image, size, padding or border geometry go
 * through setupShader, which rebuilds the paints, the square, border and image rectangles and the
 * shader matrix; onDraw only reads those cached values. Border types 2 and 3 are driven by two
 * infinite ValueAnimators whose shared listener stores animatedProgress and invalidates each
 * frame; setBorderType or attaching starts them and detaching cancels them.
 */
package com.wellelio.nutale.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.wellelio.nutale.R;

/**
 * {@link ImageView} that shows its image center-cropped inside a circle,
 * with an optional fill color, border (plain, gradient or animated) and overlay.
 */
public class CircleImageView extends ImageView {

    /**
     * The only scale type accepted; updateShaderMatrix always center-crops regardless of
     * ImageView's own scaling.
     */
    private static final ScaleType scaleType = ScaleType.CENTER_CROP;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    private static final int defaultOverlayColor = Color.parseColor("#99FFFFFF");
    private static final int[] borderGradientColors = {Color.parseColor("#77EAF3"), Color.parseColor("#81B3FF")};
    private static final int[] sweepGradientColors = {Color.parseColor("#B3FFFFFF"), Color.parseColor("#00FFFFFF")};

    // set once #initialize() has run
    private boolean initialized;
    // #setupShader() was requested before #initialize() ran
    private boolean pendingUpdate;
    // animators driving the animated border types
    private ValueAnimator rotateAnimator;
    private ValueAnimator fadeAnimator;
    /**
     * One listener serves both animators, so animatedProgress holds whichever updated last;
     * setBorderType ends both before starting one, and onAttachedToWindow starts just the one for
     * the current type.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;

    /**
     * Null means onDraw draws nothing at all, not even the fill or border.
     */
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    // radius of the image circle
    private float circleRadius;
    // radius of the border ring
    private float borderRadius;

    private ColorFilter colorFilter;
    /**
     * drawableRect bounds the image circle, squareRect is the largest centered square inside the
     * padding, and borderRect is that square inset by half the stroke for the arc border.
     */
    private final RectF drawableRect = new RectF();
    private final RectF squareRect = new RectF();
    private final RectF borderRect = new RectF();
    // #shaderMatrix is shader tile matrix include padding (global and dynamic)
    private final Matrix shaderMatrix = new Matrix();

    // 图片画笔
    private final Paint imagePaint = new Paint();
    // 边框画笔
    private final Paint borderPaint = new Paint();
    // 填充画笔
    private final Paint fillPaint = new Paint();
    // 遮盖画笔
    private final Paint overlayPaint = new Paint();

    private int borderColor = Color.WHITE;
    /**
     * Zero disables every border type, since onDraw draws a border only when this is positive.
     */
    private int borderWidth = 0;
    // border和image之间的空隙宽度
    private int borderPadding = 0;
    private int fillColor = Color.TRANSPARENT;
    private int overlayColor = defaultOverlayColor;
    // border是否覆盖在image上方
    private boolean borderOverlay;
    // imageView是否有盖子
    private boolean drawableOverlay;
    // sweep angle of the gradient arc border (type 1)
    private float borderSweepAngle = 0;
    // border type 边框类型
    private int borderType = 0;
    // animation progress (for border types 2 and 3)
    private float animatedProgress = 0.0f;

    /**
     * The code-only constructor keeps the field defaults and reads no XML attributes.
     */
    public CircleImageView(Context context) {
        super(context);
        initialize();
        createAnimatorListener();
        initAnimators();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // #region initialize and init animation codes

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The super constructor can already call the overridden setImage methods; then this
        // class's field initializers have not run, so paints are still null and setupShader only
        // sets pendingUpdate because initialized is false. pendingUpdate, initialized and bitmap
        // have no initializers, so values set at that point survive.
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.WHITE);
        borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
        fillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
        borderPadding = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_padding, 0);
        drawableOverlay = a.getBoolean(R.styleable.CircleImageView_civ_drawable_overlay, false);
        overlayColor = a.getColor(R.styleable.CircleImageView_civ_drawable_overlay_color, defaultOverlayColor);
        // All attributes are read before initialize(), so a setupShader deferred from the super
        // constructor builds its geometry with them.
        a.recycle();
        initialize();
        // createAnimatorListener must come before initAnimators, which registers the listener
        // field on both animators; in the other order they would be given null.
        createAnimatorListener();
        initAnimators();
    }

    /**
     * Calls super.setScaleType directly because the overridden setScaleType only validates and
     * never forwards.
     */
    private void initialize() {
        // 居中裁剪显示
        super.setScaleType(scaleType);
        initialized = true;
        // 初始化之前请求过更新，现在补上
        if (pendingUpdate) {
            setupShader();
            pendingUpdate = false;
        }
    }

    private void initAnimators() {
        // 不是放大缩小的progress，只是0~1
        rotateAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(2000);
        // One pass from 0 to 1 every 2000 ms, linear and restarting, which onDraw turns into a
        // full turn every two seconds; progress 0.25 rotates the ring 90 degrees.
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addUpdateListener(animatorUpdateListener);
        // Runs from 1 to 0 over 1000 ms and restarts at full opacity; the 500 ms start delay
        // applies only before the first run, not between repeats.
        fadeAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(1000);
        fadeAnimator.setStartDelay(500);
        fadeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fadeAnimator.setRepeatMode(ValueAnimator.RESTART);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fadeAnimator.setInterpolator(new PathInterpolator(0.65f, 0.03f, 0.43f, 0.32f));
        } else {
            fadeAnimator.setInterpolator(new LinearInterpolator());
        }
        fadeAnimator.addUpdateListener(animatorUpdateListener);
    }

    private void createAnimatorListener() {
        animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast holds because both animators are built with ofFloat.
                animatedProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        };
    }

    // #endregion

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Passing CENTER_CROP again is a silent no-op; any other type throws.
        if (scaleType != CircleImageView.scaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // false is ignored and never forwarded to ImageView; true throws.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order is fill, image, border, overlay, so the overlay covers the image and, when
        // borderOverlay keeps the ring over the image, the border as well.
        if (bitmap != null) {
            if (fillColor != Color.TRANSPARENT) {
                canvas.drawCircle(drawableRect.centerX(), drawableRect.centerY(), circleRadius, fillPaint);
            }
            canvas.drawCircle(drawableRect.centerX(), drawableRect.centerY(), circleRadius, imagePaint);
            if (borderWidth > 0) {
                switch (borderType) {
                    case 0:// plain ring
                        // borderRadius puts the stroke's center line half a stroke inside the
                        // square, so the ring's outer edge touches the square's edge.
                        canvas.drawCircle(squareRect.centerX(), squareRect.centerY(), borderRadius, borderPaint);
                        break;
                    case 1:// gradient arc
                        // Starts at 270 degrees, the top of the circle, and sweeps clockwise by
                        // borderSweepAngle; 270 draws three quarters of the ring.
                        canvas.drawArc(borderRect, 270, borderSweepAngle, false, borderPaint);
                        break;
                    case 2:// rotating sweep gradient ring
                        // The rotation stays on the canvas for the overlay drawn next; that circle
                        // has the same center, so it looks unchanged.
                        canvas.rotate(animatedProgress * 360, squareRect.centerX(), squareRect.centerY());
                        canvas.drawCircle(squareRect.centerX(), squareRect.centerY(), borderRadius, borderPaint);
                        break;
                    case 3:// fading gradient ring
                        // Progress runs from 1 to 0, so 0.5 gives alpha 127; setBorderType does
                        // not set alpha for type 3, so it is set here every frame.
                        borderPaint.setAlpha((int) ((animatedProgress) * 255));
                        canvas.drawCircle(squareRect.centerX(), squareRect.centerY(), borderRadius, borderPaint);
                        break;
                }
            }
            if (drawableOverlay) {
                canvas.drawCircle(drawableRect.centerX(), drawableRect.centerY(), circleRadius, overlayPaint);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An animated border starts again after onDetachedFromWindow cancelled it.
        if (borderType == 2) {
            rotateAnimator.start();
        } else if (borderType == 3) {
            fadeAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The infinite animators would otherwise keep running and hold the view.
        rotateAnimator.cancel();
        fadeAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size means a new square, radii and shader matrix.
        setupShader();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Padding moves the square, so the geometry is rebuilt; setPaddingRelative does the same.
        setupShader();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        setupShader();
    }

    // #region extra readonly or setter and getter

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // Only the paint changes, so no geometry rebuild; setupShader also reapplies borderColor
        // later, while setBorderType(0) sets plain white.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // Width feeds borderRadius, borderRect and the drawableRect inset, so the whole geometry
        // is rebuilt.
        setupShader();
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }

        this.borderOverlay = borderOverlay;
        // borderOverlay decides whether drawableRect is inset by the border, so the image circle's
        // size changes.
        setupShader();
    }

    protected float getDrawableRadius() {
        return circleRadius;
    }

    protected RectF getDrawableRect() {
        return drawableRect;
    }

    public void setDrawableOverlay(boolean drawableOverlay) {
        if (drawableOverlay == this.drawableOverlay) {
            return;
        }

        this.drawableOverlay = drawableOverlay;
        // setupShader also reapplies overlayColor to overlayPaint before redrawing.
        setupShader();
    }

    public int getDrawableOverlayColor() {
        return overlayColor;
    }

    public void setDrawableOverlayColor(int overlayColor) {
        if (overlayColor == this.overlayColor) {
            return;
        }

        this.overlayColor = overlayColor;
        overlayPaint.setColor(this.overlayColor);
        invalidate();
    }

    // 渐变圆弧的扫描角度，只对类型1有效
    public void setBorderSweepAngle(float borderSweepAngle) {
        // Ignored unless type 1 is current; switching to type 1 resets the angle to 270, so set
        // the angle after the type.
        if (borderType == 1) {
            this.borderSweepAngle = borderSweepAngle;
            invalidate();
        }
    }

    // border type setter: 0 plain ring, 1 gradient arc, 2 rotating sweep ring, 3 fading gradient ring
    public void setBorderType(int borderType) {
        // Ends both animators so the previous type stops; the null checks matter only before
        // initAnimators has run.
        if (rotateAnimator != null) {
            rotateAnimator.end();
        }
        if (fadeAnimator != null) {
            fadeAnimator.end();
        }
        this.borderType = borderType;
        switch (this.borderType) {
            case 0:
                borderPaint.setAlpha(255);
                // Type 0 drops the shader and uses plain white, not borderColor; a later
                // setupShader puts borderColor back.
                borderPaint.setColor(Color.WHITE);
                borderPaint.setShader(null);
                break;
            case 1:
                borderPaint.setAlpha(255);
                borderSweepAngle = 270;
                // The gradients take squareRect's current size and center, so they fit only after
                // layout and setupShader have run; they are not rebuilt when the size changes
                // later.
                LinearGradient linearGradient = new LinearGradient(0, 0, 0, squareRect.height(), borderGradientColors, null, Shader.TileMode.CLAMP);
                borderPaint.setShader(linearGradient);
                break;
            case 2:
                borderPaint.setAlpha(255);
                SweepGradient sweepGradient = new SweepGradient(squareRect.centerX(), squareRect.centerY(), sweepGradientColors, null);
                borderPaint.setShader(sweepGradient);
                rotateAnimator.start();
                break;
            case 3:
                // Type 3 leaves alpha to onDraw, which sets it from the fade animator every frame.
                LinearGradient border = new LinearGradient(0, 0, 0, squareRect.height(), borderGradientColors, null, Shader.TileMode.CLAMP);
                borderPaint.setShader(border);
                fadeAnimator.start();
                break;
        }
        invalidate();
    }

    // #end region extra setter and getter

    // #region update source methods

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Every image setter re-extracts the bitmap from the resulting drawable and rebuilds the
        // shader.
        reloadBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reloadBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        reloadBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        reloadBitmap();
    }

    // #endregion

    // #region color filter overwrite

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Identity comparison; the filter is kept here and applied to imagePaint, since the image
        // is drawn through that paint rather than by ImageView.
        if (cf == colorFilter) {
            return;
        }

        colorFilter = cf;
        updateColorFilter();
        invalidate();
    }

    // #endregion

    // #region reload and painter update

    private void updateColorFilter() {
        // imagePaint can only be null if this runs from the super constructor, before the field
        // initializers.
        if (imagePaint != null) {
            imagePaint.setColorFilter(colorFilter);
        }
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // A BitmapDrawable's bitmap is used directly at its own size.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();// return truly BitmapDrawable bitmap
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                // A 2x2 bitmap is enough because the color is uniform and the shader matrix scales
                // it to any size.
                bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);// 纯色只需要很小的bitmap
            } else {
                // Drawables without an intrinsic size report -1 here; createBitmap then throws and
                // the catch returns null, so nothing is drawn.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            // The drawable is drawn stretched over the whole new bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void reloadBitmap() {
        bitmap = getBitmapFromDrawable(getDrawable());
        setupShader();
    }

    private void setupShader() {
        if (!initialized) {
            pendingUpdate = true;
            return;
        }

        // 自身大小为0
        if (getWidth() == 0 && getHeight() == 0) {
            // Skipped only when both sides are 0; onSizeChanged calls setupShader again once a
            // size is set.
            return;
        }

        if (bitmap == null) {
            // Without a bitmap the paints and rects keep their last values; the redraw simply
            // draws nothing.
            invalidate();
            return;
        }

        // 纹理和抗锯齿
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // CLAMP only affects pixels beyond the bitmap, and after center-crop scaling the bitmap
        // covers drawableRect, so those lie outside the circle.
        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        // 边框画笔
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        // 填充颜料
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(this.fillColor);

        // 遮盖颜料
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setAntiAlias(true);
        overlayPaint.setColor(this.overlayColor);

        // 重新登记原始bitmap大小
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // 求正方形填充的矩形位置，用于显示边框
        squareRect.set(getSquareRect());

        // 边框圆弧所在的矩形
        borderRect.set(squareRect);
        // borderRadius uses the same half-stroke offset: a square of 80 px with a 4 px border
        // gives (80 - 4) / 2 = 38, so the stroke spans radius 36 to 40.
        borderRect.inset(borderWidth / 2.0f, borderWidth / 2.0f);// 矩形边缘向内缩进border宽度的一半

        // 求出圆环半径
        borderRadius = Math.min((squareRect.height() - borderWidth) / 2.0f, (squareRect.width() - borderWidth) / 2.0f);

        // 求出实际放置image的矩形位置
        drawableRect.set(squareRect);
        if (!borderOverlay && borderWidth > 0) {// 如果边框不覆盖在image上方
            // With border 4 and borderPadding 2 each side moves in by 6: 80 px becomes 68 px and
            // circleRadius 34, leaving 2 px up to the ring's inner edge at 36.
            drawableRect.inset(borderWidth + borderPadding, borderWidth + borderPadding);// 矩形边缘向内缩进border宽度 + border和image之间的空隙宽度
        }

        // 求出该矩形内切圆的半径
        circleRadius = Math.min(drawableRect.height() / 2.0f, drawableRect.width() / 2.0f);

        // 更新颜色过滤
        updateColorFilter();
        // 更新shader矩阵
        updateShaderMatrix();

        invalidate();
    }

    // #endregion

    // #region drawable region drawing

    /**
     * Returns the largest square that fits the view inside its paddings, centered.
     */
    private RectF getSquareRect() {
        // Get the smallest side, excluding paddings.
        final int w = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: a 200x100 view with 10 px padding all round gives w 180, h 80, size 80, left 10
        // + 50 = 60, top 10, so the square is (60, 10, 140, 90).
        final int h = getHeight() - getPaddingTop() - getPaddingBottom();
        final int size = Math.min(w, h);

        // Center the square horizontally / vertically.
        final float left = getPaddingLeft() + (w - size) / 2f;
        final float top = getPaddingTop() + (h - size) / 2f;

        return new RectF(left, top, left + size, top + size);
    }

    /**
     * Scales the bitmap to cover {@link #drawableRect} (center crop) and moves it
     * to the rectangle's position, including paddings.
     */
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        // The branch compares aspect ratios by cross-multiplying: when the bitmap is relatively
        // wider, its height is matched and its excess width centered, otherwise the reverse.
        shaderMatrix.set(null);

        // 按较短的一边等比缩放，另一边居中
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            // Example: a 100x50 bitmap into a 68x68 rect: 6800 > 3400, scale 68 / 50 = 1.36,
            // scaled width 136, dx = (68 - 136) / 2 = -34, centering it.
            scale = drawableRect.height() / (float) bitmapHeight;
            dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = drawableRect.width() / (float) bitmapWidth;
            dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
        }

        // bitmap缩放矩阵
        shaderMatrix.setScale(scale, scale);
        // 位移 + padding的偏移，位移取整
        shaderMatrix.postTranslate((int) (dx + 0.5f) + drawableRect.left, (int) (dy + 0.5f) + drawableRect.top);

        // Offsets are cut to whole pixels before drawableRect's origin is added, so the bitmap
        // lands where the circle is drawn in view coordinates; shader is the one setupShader
        // created just before calling this.
        shader.setLocalMatrix(shaderMatrix);
    }
    // #endregion
}
