package com.briverix.reading.myView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A zoomable PhotoView that can be dragged away to close the screen showing it (the art detail
 * screen). While the picture is not zoomed in, a one-finger drag moves it with the finger and
 * shrinks it (never below the minimum scale) over a fading black background. Let go after a
 * long enough drag downwards and the exit listener is told where the picture is, so the screen
 * can animate it back to its thumbnail; a shorter drag springs back. A single tap reports to
 * the tap listener.
 */
public class DragPhotoView extends PhotoView {

    public interface OnTapListener {
        void onTap(DragPhotoView view);
    }

    public interface OnExitListener {
        void onExit(DragPhotoView view, float translateX, float translateY, float viewWidth, float viewHeight);
    }

    /** A drag ending lower than this part of the view's height closes the screen. */
    private static final float EXIT_PART = 0.2f;
    private static final int BACK_DURATION = 200;

    private OnTapListener onTapListener;
    private OnExitListener onExitListener;

    private float minScale = 0.5f;
    private float translateX;
    private float translateY;
    private float dragScale = 1f;
    private int backgroundAlpha = 255;

    private float downX;
    private float downY;
    private boolean dragging;
    /** Set once the screen takes over the exit: the picture is then drawn from its top-left corner. */
    private boolean exiting;
    private final int touchSlop;

    public DragPhotoView(Context context) {
        this(context, null);
    }

    public DragPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (onTapListener != null) {
                    onTapListener.onTap(DragPhotoView.this);
                }
            }
        });
    }

    public void setOnTapListener(OnTapListener listener) {
        onTapListener = listener;
    }

    public void setOnExitListener(OnExitListener listener) {
        onExitListener = listener;
    }

    /** The smallest scale a drag shrinks the picture to (the thumbnail's scale). */
    @Override
    public void setMinScale(float scale) {
        minScale = scale;
    }

    /**
     * Called by the screen when it starts its own exit animation: the drag offset is dropped and
     * the picture stays at the minimum scale, drawn from the view's top-left corner, so the
     * screen can move the whole view to the thumbnail.
     */
    public void finishAnimationCallBack() {
        exiting = true;
        translateX = 0;
        translateY = 0;
        dragScale = minScale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.argb(backgroundAlpha, 0, 0, 0));
        int save = canvas.save();
        if (exiting) {
            canvas.scale(dragScale, dragScale);
        } else {
            canvas.translate(translateX, translateY);
            canvas.scale(dragScale, dragScale, getWidth() / 2f, getHeight() / 2f);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (exiting || getScale() > 1f) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (dragging) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    break;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                    cancelUnderlying(event);
                }
                if (dragging) {
                    dragTo(dx, dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && translateY > getHeight() * EXIT_PART && onExitListener != null) {
                        onExitListener.onExit(this, translateX, translateY, getWidth(), getHeight());
                    } else {
                        springBack();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /** Lets PhotoView forget the gesture it saw start, now that the drag owns it. */
    private void cancelUnderlying(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void dragTo(float dx, float dy) {
        translateX = dx;
        translateY = dy;
        float part = getHeight() == 0 ? 0 : Math.max(0, dy) / getHeight();
        dragScale = Math.max(minScale, 1f - part);
        backgroundAlpha = (int) (255 * Math.max(0f, 1f - part * 2));
        invalidate();
    }

    private void springBack() {
        final float fromX = translateX;
        final float fromY = translateY;
        ValueAnimator back = ValueAnimator.ofFloat(1f, 0f);
        back.setDuration(BACK_DURATION);
        back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                dragTo(fromX * f, fromY * f);
            }
        });
        back.start();
    }
}
