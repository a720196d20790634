// Stand-in for the ResideMenu library's ResideMenu (a side menu widget, not served): a small working side menu without animation.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrovik.oneconference.R;

/**
 * Side menu that wraps an activity's content. Open, the menu (R.layout.residemenu_menu) is shown
 * over this view's background and the content is hidden, so only the menu takes touches; a touch
 * outside the menu closes it. Closed, the menu is gone and touches reach the content. Swiping is
 * not supported, so the swipe and scale settings are only kept.
 */
public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final View menuLayout;
    private View content;
    private boolean opened;
    private OnMenuListener menuListener;
    private float scaleValue;
    private float translationScale;
    private int swipeDirectionDisabled = -1;
    private boolean menuDraggable;

    public ResideMenu(Context context) {
        super(context);
        menuLayout = LayoutInflater.from(context).inflate(R.layout.residemenu_menu, this, false);
        menuLayout.setVisibility(GONE);
        addView(menuLayout);
    }

    /**
     * Moves the activity's content (the decor view's first child) into this view, behind the
     * menu, and puts this view in its place. Call after setContentView.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeViewAt(0);
        // This view's background lies between the window background and the content, so the
        // content gets the window background to keep its own look.
        if (content.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            content.setBackground(a.getDrawable(0));
            a.recycle();
        }
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMenuLayout() {
        return menuLayout;
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void openMenu(int direction) {
        opened = true;
        menuLayout.setVisibility(VISIBLE);
        if (content != null)
            content.setVisibility(INVISIBLE);
        if (menuListener != null)
            menuListener.openMenu();
    }

    public void closeMenu() {
        opened = false;
        menuLayout.setVisibility(GONE);
        if (content != null)
            content.setVisibility(VISIBLE);
        if (menuListener != null)
            menuListener.closeMenu();
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (opened && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (ev.getX() < menuLayout.getLeft() || ev.getX() >= menuLayout.getRight()
                || ev.getY() < menuLayout.getTop() || ev.getY() >= menuLayout.getBottom())) {
            closeMenu();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setTranslationScale(float translationScale) {
        this.translationScale = translationScale;
    }

    public void setSwipeDirectionDisable(int direction) {
        swipeDirectionDisabled = direction;
    }

    public void setMenuDraggable(boolean menuDraggable) {
        this.menuDraggable = menuDraggable;
    }
}
