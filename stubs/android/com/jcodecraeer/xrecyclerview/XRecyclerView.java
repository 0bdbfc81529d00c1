// Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview), which no registry serves: a RecyclerView
// that wraps its adapter with a refresh header row (position 0), added header views and a load-more
// footer; pulling down at the top calls onRefresh, stopping the scroll with the footer in view calls
// onLoadMore. Notifications from the app's adapter are passed on with their positions unchanged, so
// the app shifts them by the header row itself.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH = -1000, TYPE_FOOTER = -1001, TYPE_HEADER = -2000;

    private LoadingListener loadingListener;
    private final List<View> headerViews = new ArrayList<>();
    private final TextView refreshHeader, footer;
    private String loadingText = "正在加载...", noMoreText = "没有更多了";
    private boolean refreshing, loadingMore, noMore, loadingMoreEnabled = true;
    private WrapAdapter wrapAdapter;
    private float downY;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = row(context, "正在刷新...");
        footer = row(context, "");
    }

    private static TextView row(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return view;
    }

    private static void show(TextView row, boolean shown, String text) {
        int padding = (int) (12 * row.getResources().getDisplayMetrics().density);
        row.setText(text);
        row.setPadding(0, shown ? padding : 0, 0, shown ? padding : 0);
        row.getLayoutParams().height = shown ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        row.requestLayout();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setRefreshProgressStyle(int style) {
        // The stand-in shows a text row instead of animated progress styles.
    }

    public void setLoadingMoreProgressStyle(int style) {
        // The stand-in shows a text row instead of animated progress styles.
    }

    public void setArrowImageView(int resId) {
        refreshHeader.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setFootViewText(String loading, String noMore) {
        loadingText = loading;
        noMoreText = noMore;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    /** Shows the refresh row and calls onRefresh, as a pull at the top does. */
    public void refresh() {
        if (refreshing || loadingListener == null) return;
        refreshing = true;
        show(refreshHeader, true, "正在刷新...");
        scrollToPosition(0);
        loadingListener.onRefresh();
    }

    public void refreshComplete() {
        refreshing = false;
        noMore = false;
        show(refreshHeader, false, "");
        if (!loadingMore) show(footer, false, "");
    }

    public void loadMoreComplete() {
        loadingMore = false;
        if (!noMore) show(footer, false, "");
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        show(footer, noMore, noMore ? noMoreText : "");
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getRawY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && !canScrollVertically(-1)
                && e.getRawY() - downY > 80 * getResources().getDisplayMetrics().density) {
            // In this stub a pull counts only on release, after a drag of more than 80 dp that
            // starts with the list at its top; the library's refresh header instead follows the
            // finger during the drag.
            refresh();
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled
                || loadingMore || noMore || refreshing || wrapAdapter == null) return;
        LayoutManager manager = getLayoutManager();
        // Only layout managers that extend LinearLayoutManager, GridLayoutManager among them,
        // trigger load-more here, so a StaggeredGridLayoutManager never does, whereas the library
        // also finds the last visible positions of staggered grids.
        if (manager instanceof LinearLayoutManager && ((LinearLayoutManager) manager)
                .findLastVisibleItemPosition() >= wrapAdapter.getItemCount() - 1) {
            loadingMore = true;
            show(footer, true, loadingText);
            loadingListener.onLoadMore();
        }
    }

    /** Row 0 is the refresh header, then the added headers, the app's items and the footer. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> inner;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            inner = adapter;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        private int headers() {
            return 1 + headerViews.size();
        }

        @Override
        public int getItemCount() {
            return headers() + inner.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_REFRESH;
            if (position < headers()) return TYPE_HEADER - position;
            if (position >= headers() + inner.getItemCount()) return TYPE_FOOTER;
            return inner.getItemViewType(position - headers());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_REFRESH) view = refreshHeader;
            else if (viewType == TYPE_FOOTER) view = footer;
            else if (viewType < TYPE_HEADER && viewType >= TYPE_HEADER - headerViews.size()) view = headerViews.get(TYPE_HEADER - 1 - viewType);
            else return inner.onCreateViewHolder(parent, viewType);
            if (view.getParent() instanceof ViewGroup && view.getParent() != XRecyclerView.this) ((ViewGroup) view.getParent()).removeView(view);
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isItem(position)) inner.onBindViewHolder(holder, position - headers());
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isItem(position)) inner.onBindViewHolder(holder, position - headers(), payloads);
        }

        private boolean isItem(int position) {
            return position >= headers() && position < headers() + inner.getItemCount();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) manager;
                final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isItem(position) ? old.getSpanSize(position - headers()) : grid.getSpanCount();
                    }
                });
            }
        }
    }
}
