/*
 * Base for full-screen popups built on a PopupWindow: a subclass inflates its layout with
 * setContentView, binds its views in initListener and handles taps in onClick. Every show method
 * calls initListener with the shared click listener, which dismisses the window when outside touch
 * is on and then forwards the tap to onClick. showAtLocation places an inner view with id wrap_pop
 * next to an anchor, picking above or below and which arrow to show, then posts the actual show to
 * the anchor. The context is cast to Activity by the constructor and activity helpers, and
 * launches are skipped once the activity is finishing.
 */
package net.quanotec.app.leshan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.utils.DisplayUtil;
import net.quanotec.app.leshan.utils.Utils;

public abstract class BasePopup {
    private PopupWindow mPopupWindow;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private LinearLayout mWrapView;
    /**
     * 10dp in pixels; the panel overlaps its anchor by this much when placed above, or below with
     * arrows.
     */
    private int mDip2pxUp;
    /**
     * 50dp in pixels; automatic placement puts the panel above the anchor only when the computed
     * top lies below this line.
     */
    private int mTitleHeight;
    /**
     * Display size in pixels, read in the constructor; the width keeps the panel's right edge on
     * screen.
     */
    public int SREEN_WIDTH;
    public int SREEN_HEIGHT;
    private View mContentView;
    private OnDismissListener mOnDismissListener;
    private FrameLayout mParentView;
    private ImageView mIvUp;
    private ImageView mIvDown;
    private int mAnimationStyle = R.style.anim_popwin;
    /**
     * Besides outside touches, this decides whether a tap routed through mClickListener closes the
     * window.
     */
    private boolean mTouchable = true;
    public static final int STYLE_NONE_ARROWS = 0;
    public static final int STYLE_HAVE_ARROWS = 1;
    public static final int DIRECTION_UP = 0;
    public static final int DIRECTION_DOWN = 1;
    private int mStyle = STYLE_HAVE_ARROWS;
    /**
     * -1 means automatic placement; DIRECTION_UP and DIRECTION_DOWN force above or below.
     */
    private int DIRECTION = -1;

    public interface OnDismissListener {
        void onDismiss();
    }

    private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss();
            }
        }
    };

    /**
     * 点击事件封装
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPopupWindow != null) {
                // The window is closed before the subclass sees the tap, so onClick runs on a
                // dismissed popup unless outside touch was turned off.
                if (mTouchable) {
                    mPopupWindow.dismiss();
                }

                BasePopup.this.onClick(v);
            }
        }
    };

    private View mView;

    /**
     * 设置动画
     *
     * @param animationStyle
     */
    public void setAnimationStyle(int animationStyle) {
        mAnimationStyle = animationStyle;
        mPopupWindow.setAnimationStyle(mAnimationStyle);
    }

    /**
     * 设置显示箭头
     *
     * @param style
     */
    public void setStyle(int style) {
        this.mStyle = style;
    }


    /**
     * 设置外部是否能点击
     *
     * @param touchable
     */
    public void setOutsideTouchable(boolean touchable) {
        mTouchable = touchable;
        mPopupWindow.setOutsideTouchable(mTouchable);
    }

    /**
     * 设置输入模式
     *
     * @param mode
     */
    public void setInputMethodMode(int mode) {
        mPopupWindow.setInputMethodMode(mode);
    }

    public void setSoftInputMode(int mode) {
        mPopupWindow.setSoftInputMode(mode);
    }

    /**
     * 可以在子类实现
     *
     * @param clickListener
     */
    public void initListener(View.OnClickListener clickListener) {

    }

    /**
     * 设置消失监听器
     *
     * @param onDismissListener
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        // A null listener is ignored, so once set the dismiss listener cannot be cleared.
        if (onDismissListener != null) {
            mOnDismissListener = onDismissListener;
        }
    }

    /**
     * 设置方向
     *
     * @param direction
     */
    public void setDirection(int direction) {
        DIRECTION = direction;
    }

    /**
     * 构造
     *
     * @param context 上下文
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public BasePopup(Context context) {
        this.mContext = context;
        mPopupWindow = new PopupWindow(context);
        // The window fills the screen; the visible panel is placed inside it with setX and setY on
        // wrap_pop.
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(mAnimationStyle);
        // On older platform versions a PopupWindow needs a background drawable for outside touches
        // and the back key to dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(mTouchable);
        mPopupWindow.setOnDismissListener(mDismissListener);
        mDip2pxUp = DisplayUtil.dip2px(mContext, 10);
        mTitleHeight = DisplayUtil.dip2px(mContext, 50);
        // A context that is not an Activity throws ClassCastException here.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        SREEN_WIDTH = size.x;
        SREEN_HEIGHT = size.y;
    }

    /**
     * 获取contentView
     *
     * @return contentView
     */
    public View getContentView() {
        return mContentView;
    }

    /**
     * 设置contentView
     *
     * @param resource 布局ID
     * @return this
     */
    public BasePopup setContentView(int resource) {
        // Inflated with no root, so the layout's own root layout params are not applied.
        mContentView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(resource, null, false);
        return setContentView(mContentView);
    }

    /**
     * 设置contentView
     *
     * @param contentView
     * @return
     */
    @SuppressWarnings("deprecation")
    public BasePopup setContentView(View contentView) {
        if (contentView != null) {
            mContentView = contentView;
            mPopupWindow.setContentView(contentView);

            // Each of these ids is optional and may be null; a tap on parent_pop goes through
            // mClickListener like any other registered view.
            mWrapView = (LinearLayout) contentView.findViewById(R.id.wrap_pop);
            mIvUp = (ImageView) contentView.findViewById(R.id.up);
            mIvDown = (ImageView) contentView.findViewById(R.id.down);
            mParentView = (FrameLayout) contentView.findViewById(R.id.parent_pop);
            if (mParentView != null) {
                mParentView.setOnClickListener(mClickListener);
            }
        }
        return this;
    }

    /**
     * 获取view
     *
     * @param id view id
     * @return view
     */
    public View findViewById(int id) {

        // setContentView must have been called first, or getContentView returns null.
        return getContentView().findViewById(id);
    }

    /**
     * 加载框
     *
     * @param resId
     * @return
     */
    public ProgressDialog showLoad(int resId) {
        return showLoad(getString(resId));
    }

    /**
     * 加载框
     *
     * @param content
     * @return
     */
    @SuppressLint("InlinedApi")
    public ProgressDialog showLoad(String content) {
        // A dialog that is already showing is reused with a new message; otherwise a new
        // non-cancelable spinner dialog replaces the field.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(content);
        } else {
            mProgressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(content);
            mProgressDialog.show();
        }
        return mProgressDialog;
    }

    /**
     * 取消加载框
     */
    public void loadDismiss() {
        // Skipped while the activity is finishing.
        if (mProgressDialog != null && !getActivity().isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * popup Window 的显示类似于Dialog 的show 方法
     *
     * @param parent
     * @param gravity
     * @param x
     * @param y
     */
    @SuppressLint("NewApi")
    public void showAtLocation(final View parent, final int gravity, int x, int y) {
        // Called on every show, so subclasses set the same listeners again each time.
        initListener(mClickListener);
        if (parent != null) {
            Log.d("api", "hhhhhhhh" + parent.getHeight());
        }
        if (mPopupWindow != null && parent != null) {
            mView = parent;
            int[] locations = new int[2];
            parent.getLocationOnScreen(locations);
            // Without a wrap_pop view nothing is shown, since the show itself is posted only
            // inside this branch.
            if (mWrapView != null) {
                final int top;
                // x and y are taken in dp and converted to pixels.
                int left = DisplayUtil.dip2px(mContext, x);
                int offsetY = DisplayUtil.dip2px(mContext, y);
                if (mIvDown != null) {
                    mIvDown.setVisibility(View.GONE);
                }
                // Distance from the anchor top to the below position: the anchor height less the
                // 10dp overlap.
                int dip2pxUp = parent.getHeight() - mDip2pxUp;
                left += locations[0];
                // Measured width of the panel, used for the right-edge clamp.
                int widgetWidth = Utils.getWidgetWidthAndHeight(mWrapView)[0];
                // Keeps the right edge on screen. For example, a width of 1080, a widget width of
                // 400 and left 900 gives 680. The left edge is not clamped.
                if ((left + widgetWidth) > SREEN_WIDTH) {
                    left = SREEN_WIDTH - widgetWidth;
                }
                mWrapView.setX(left);
                // spotting overwrites its top argument, so only the last result counts. The earlier
                // calls matter only for setting arrow visibility before the next height reading.
                int spotting = spotting(locations, 0);
                spotting = spotting(locations, spotting);
                spotting = spotting(locations, spotting);
                if (DIRECTION == DIRECTION_DOWN) {
                    // Below the anchor: the top is at the anchor bottom minus the 10dp overlap,
                    // and offsetY is subtracted here.
                    mWrapView.setY(locations[1] + dip2pxUp - offsetY);
                } else if (DIRECTION == DIRECTION_UP) {
                    // Forced above: the top from spotting, moved down by offsetY.
                    mWrapView.setY(spotting + offsetY);
                } else if (mStyle == STYLE_HAVE_ARROWS) {
                    // Automatic with arrows: above when the top clears the title line, otherwise
                    // below. For example, anchor top 800, panel height 300 and a 30px overlap give
                    // 530; with a 150px title line the panel goes above at 530 plus offsetY.
                    top = spotting > mTitleHeight ? (spotting + offsetY) : (locations[1] + dip2pxUp - offsetY);
                    mWrapView.setY(top);
                } else {
                    // Without arrows, the below position has no overlap and offsetY is added.
                    top = spotting > mTitleHeight ? (spotting + offsetY) : (locations[1] + parent.getHeight() + offsetY);
                    mWrapView.setY(top);
                }

                // The show is posted to run after pending work on the anchor's queue, with 0
                // offsets because the panel is already positioned inside the full-screen window.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        mPopupWindow.showAtLocation(parent, gravity, 0, 0);
                    }
                });

            }
        }
    }

    /**
     * Returns the top for placing the panel above the anchor and sets the arrows to match: the up
     * arrow when the panel sits below, the down arrow when above. With arrows the top is the
     * anchor top minus the panel height plus the overlap; without arrows both are hidden, the
     * panel is measured again and the overlap is left out.
     */
    private int spotting(int[] locations, int top) {
        final int aboveTop = locations[1] - Utils.getWidgetWidthAndHeight(mWrapView)[1] + mDip2pxUp;
        top = aboveTop;
        if (mStyle == STYLE_NONE_ARROWS) {
            setArrows(View.GONE, View.GONE);
            // measure(0, 0) passes UNSPECIFIED in both directions, so the panel takes its natural
            // height now that the arrows are gone.
            mWrapView.measure(0, 0);
            int height = mWrapView.getMeasuredHeight();
            top = locations[1] - height;
        } else if (DIRECTION == DIRECTION_DOWN) {
            setArrows(View.VISIBLE, View.GONE);
        } else if (DIRECTION == DIRECTION_UP) {
            setArrows(View.GONE, View.VISIBLE);
        } else if (aboveTop > mTitleHeight) {
            setArrows(View.GONE, View.VISIBLE);
        } else {
            setArrows(View.VISIBLE, View.GONE);
        }
        return top;
    }

    /**
     * The layout may leave out either arrow.
     */
    private void setArrows(int up, int down) {
        if (mIvUp != null) {
            mIvUp.setVisibility(up);
        }
        if (mIvDown != null) {
            mIvDown.setVisibility(down);
        }
    }

    /**
     * popup Window 的显示类似于Dialog 的show 方法
     *
     * @param parent
     * @param x      x轴偏移量
     * @param y      y轴偏移量
     */
    public void showAtLocation(final View parent, int x, int y) {
        showAtLocation(parent, Gravity.CENTER, x, y);
    }

    /**
     * popup Window 的显示类似于Dialog 的show 方法
     *
     * @param parent
     */
    public void showAtLocation(final View parent) {
        showAtLocation(parent, 0, 0);
    }

    /**
     * popup Window 的显示类似于Dialog 的show 方法
     */
    public void show(final View view) {
        // Shows the window centred over view without positioning wrap_pop, posted to the view's
        // queue like showAtLocation.
        initListener(mClickListener);
        if (mPopupWindow != null && view != null) {
            mView = view;
            view.post(new Runnable() {

                @Override
                public void run() {
                    mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
            });
        }
    }

    /**
     * popup Window 的显示类似于Dialog 的show 方法
     *
     * @param view
     * @param xoff
     * @param yoff
     * @param gravity
     */
    public void showAsDropDown(final View view, final int xoff, final int yoff, final int gravity) {
        // Anchors the window just below view with the given pixel offsets.
        initListener(mClickListener);
        if (mPopupWindow != null && view != null) {
            mView = view;
            view.post(new Runnable() {

                @Override
                public void run() {
                    mPopupWindow.showAsDropDown(view, xoff, yoff);
                }
            });
        }
    }

    /**
     * popup Window 的显示类似于Dialog 的show 方法
     *
     * @param view
     * @param xoff
     * @param yoff
     */
    public void showAsDropDown(View view, int xoff, int yoff) {
        if (view != null) {
            showAsDropDown(view, xoff, yoff, Gravity.CENTER);
        }
    }

    /**
     * 显示在指定的view之下
     *
     * @param view
     */
    public void showDropDown(View view) {
        if (view != null) {
            showAsDropDown(view, 0, 0);
        }
    }

    /**
     * 获取点击事件
     *
     * @return
     */
    public View.OnClickListener getClick() {
        return mClickListener;
    }

    /**
     * Hook for subclasses, called by mClickListener after the optional dismiss.
     */
    public void onClick(View v) {

    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    public void showToast(String content) {
        Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();

    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public Activity getActivity() {
        return (Activity) mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public View getParent() {
        return mView;
    }

    public void setParent(View view) {
        mView = view;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // Launches are dropped silently while the activity is finishing, so no result will arrive
        // for them.
        if (getActivity().isFinishing()) {
            return;
        }
        getActivity().startActivityForResult(intent, requestCode);
    }

    public void startActivity(Intent intent, Bundle bundle) {
        if (getActivity().isFinishing()) {
            return;
        }
        getActivity().startActivity(intent, bundle);
    }

    public void startActivity(Intent intent) {
        if (getActivity().isFinishing()) {
            return;
        }
        getActivity().startActivity(intent);
    }

    public String getText(TextView textView) {
        return textView.getText().toString();
    }
}
