// Stand-in for androidx's SwipeRefreshLayout, which no registry here serves: a FrameLayout that
// starts refreshing and tells its listener when it is dragged downward while its content is at
// the top. It draws no indicator of its own.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pulled(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pulled(event);
        return true;
    }

    // Starts a refresh once a drag from the top has gone down further than the touch slop.
    private boolean pulled(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        // Unlike the library, which waits for release after a longer pull, this starts the refresh
        // mid-drag.
        boolean down = event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (!down || refreshing || (getChildCount() > 0 && getChildAt(0).canScrollVertically(-1))) {
            return false;
        }
        refreshing = true;
        if (listener != null) {
            listener.onRefresh();
        }
        return true;
    }
}
