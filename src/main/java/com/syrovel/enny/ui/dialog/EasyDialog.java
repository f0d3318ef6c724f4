package com.syrovel.enny.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A tooltip: the given layout in a coloured bubble whose arrow points at a screen location, in a
 * full-screen window filled with the outside colour. The setters return this dialog so calls can be
 * chained, ending with show().
 */
public class EasyDialog {
    /**
     * Gravity 1 puts the bubble below the location with the arrow pointing up. Any other value
     * puts it above, pointing down.
     */
    private static final int GRAVITY_BOTTOM = 1;

    private Activity mActivity;
    private Dialog mDialog;
    private View mContentView;
    private LinearLayout mTipView;
    private int mGravity = GRAVITY_BOTTOM;
    private int mBackgroundColor = Color.WHITE;
    private int mOutsideColor = Color.TRANSPARENT;
    private int[] mLocation = new int[2];
    private int mShowDuration;
    private float[] mShowAlphas;
    private int mDismissDuration;
    private float[] mDismissAlphas;
    private boolean mTouchOutsideDismiss = true;
    private boolean mMatchParent;
    private int mMarginLeft;
    private int mMarginRight;

    public EasyDialog(Activity activity) {
        mActivity = activity;
    }

    public EasyDialog setLayout(View view) {
        mContentView = view;
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    /**
     * x and y on the screen, in pixels.
     */
    public EasyDialog setLocation(int[] location) {
        mLocation = location;
        return this;
    }

    /**
     * The bubble's alpha runs through the given values when it is shown.
     */
    public EasyDialog setAnimationAlphaShow(int duration, float... values) {
        mShowDuration = duration;
        mShowAlphas = values;
        return this;
    }

    /**
     * The bubble's alpha runs through the given values before the window closes.
     */
    public EasyDialog setAnimationAlphaDismiss(int duration, float... values) {
        mDismissDuration = duration;
        mDismissAlphas = values;
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        mTouchOutsideDismiss = touchOutsideDismiss;
        return this;
    }

    /**
     * True stretches the bubble across the screen between the margins.
     */
    public EasyDialog setMatchParent(boolean matchParent) {
        mMatchParent = matchParent;
        return this;
    }

    /**
     * Pixels kept free between the bubble and the screen edges.
     */
    public EasyDialog setMarginLeftAndRight(int left, int right) {
        mMarginLeft = left;
        mMarginRight = right;
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        mOutsideColor = color;
        return this;
    }

    public EasyDialog show() {
        final boolean below = mGravity == GRAVITY_BOTTOM;
        final FrameLayout root = new FrameLayout(mActivity);
        root.setBackgroundColor(mOutsideColor);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTouchOutsideDismiss) {
                    dismiss();
                }
            }
        });

        float density = mActivity.getResources().getDisplayMetrics().density;
        int arrowHeight = (int) (10 * density);
        // The triangle is drawn in a unit square and scaled to the arrow's size.
        Path path = new Path();
        if (below) {
            path.moveTo(0, 1);
            path.lineTo(0.5f, 0);
            path.lineTo(1, 1);
        } else {
            path.moveTo(0, 0);
            path.lineTo(1, 0);
            path.lineTo(0.5f, 1);
        }
        path.close();
        ShapeDrawable arrowDrawable = new ShapeDrawable(new PathShape(path, 1, 1));
        arrowDrawable.getPaint().setColor(mBackgroundColor);
        final View arrow = new View(mActivity);
        arrow.setBackground(arrowDrawable);

        FrameLayout bubble = new FrameLayout(mActivity);
        bubble.setBackgroundColor(mBackgroundColor);
        int padding = (int) (8 * density);
        bubble.setPadding(padding, padding, padding, padding);
        if (mContentView != null) {
            bubble.addView(mContentView);
        }

        mTipView = new LinearLayout(mActivity);
        mTipView.setOrientation(LinearLayout.VERTICAL);
        // Taps on the bubble itself do not close it.
        mTipView.setClickable(true);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowHeight * 2, arrowHeight);
        LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(
                mMatchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (below) {
            mTipView.addView(arrow, arrowParams);
            mTipView.addView(bubble, bubbleParams);
        } else {
            mTipView.addView(bubble, bubbleParams);
            mTipView.addView(arrow, arrowParams);
        }
        FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(
                mMatchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.leftMargin = mMarginLeft;
        tipParams.rightMargin = mMarginRight;
        root.addView(mTipView, tipParams);

        // Sizes are known only after layout, so the bubble and arrow are placed then.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] rootOnScreen = new int[2];
                root.getLocationOnScreen(rootOnScreen);
                int x = mLocation[0] - rootOnScreen[0];
                int y = mLocation[1] - rootOnScreen[1];
                if (!mMatchParent) {
                    // Centred on the location, but kept inside the margins.
                    int left = x - mTipView.getWidth() / 2;
                    left = Math.min(left, root.getWidth() - mMarginRight - mTipView.getWidth());
                    mTipView.setX(Math.max(left, mMarginLeft));
                }
                mTipView.setY(below ? y : y - mTipView.getHeight());
                arrow.setX(x - mTipView.getX() - arrow.getWidth() / 2);
            }
        });

        mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.setContentView(root);
        mDialog.show();
        if (mShowAlphas != null) {
            ObjectAnimator.ofFloat(mTipView, "alpha", mShowAlphas).setDuration(mShowDuration).start();
        }
        return this;
    }

    private void dismiss() {
        if (mDismissAlphas == null) {
            mDialog.dismiss();
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTipView, "alpha", mDismissAlphas);
        animator.setDuration(mDismissDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDialog.dismiss();
            }
        });
        animator.start();
    }
}
