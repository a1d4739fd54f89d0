/*
 * Wraps a RecyclerView in a SwipeRefreshLayout inside this FrameLayout, and uses WrapAdapter to
 * put an optional head view before the caller's items and a single footer TextView after them.
 * Pull-to-refresh clears the load-more flags and calls OnLoadListener.onRefresh. Scrolling to the
 * last position calls onLoadMore once, then blocks further calls through loadingMore until
 * complete, onNoMore or onLoadFailed reports back. The empty view is a sibling laid over the list.
 * Its visibility follows the inner adapter's count whenever setAdapter, setEmptyView, complete or
 * an inner data change runs.
 */
package com.dalnelor.maingame.toolviews.swiperecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉刷新、上拉加载更多的列表：SwipeRefreshLayout + RecyclerView，列表底部带一个加载更多的提示。
 */
public class SwipeRecyclerView extends FrameLayout {

    /**
     * Each call is expected to end in complete, onNoMore or onLoadFailed. Until one of them runs,
     * the spinner keeps turning and loadingMore stays true, so checkLoadMore never fires again.
     */
    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Both types sit at the very bottom of the int range so they stay apart from the inner
     * adapter's own view types, unless that adapter returns these exact values.
     */
    private static final int TYPE_HEAD = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView footerView;
    private View headView;
    private View emptyView;
    private WrapAdapter wrapAdapter;
    private OnLoadListener onLoadListener;
    /**
     * True from the moment checkLoadMore calls onLoadMore until complete, onNoMore or onLoadFailed
     * runs; it stops a second load while one is pending.
     */
    private boolean loadingMore;
    /**
     * Set by onNoMore and cleared only by a pull-to-refresh, so paging resumes after fresh data.
     */
    private boolean noMore;

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The nesting is this FrameLayout, then the refresh layout, then the list. The empty view
        // is added later as a second child of the FrameLayout.
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // One footer view is shared for the whole lifetime; the load-more methods only change its
        // text.
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, 30, 0, 30);
        footerView.setText("加载中...");
        // RecyclerView.LayoutParams lets the view go straight into the list as an item row.
        footerView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts paging over, so the "no more" and "loading" states from the old
                // data are dropped.
                noMore = false;
                loadingMore = false;
                if (onLoadListener != null) {
                    onLoadListener.onRefresh();
                } else {
                    // Without a listener nothing would ever call complete, so the spinner is
                    // stopped here.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // onScrolled catches reaching the end while moving. The idle check covers the list
        // settling at the end without a further onScrolled call.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                checkLoadMore();
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    @SuppressWarnings("rawtypes")
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The list only ever holds the wrapper. Positions it reports include the head row, which
        // WrapAdapter subtracts before calling the inner adapter.
        wrapAdapter = new WrapAdapter(adapter);
        recyclerView.setAdapter(wrapAdapter);
        updateEmptyView();
    }

    public void setHeadView(View view) {
        this.headView = view;
        // With no params of its own, the head fills the list's width and wraps its content height.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A full refresh makes getItemCount and getItemViewType pick up the added head row.
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setEmptyView(View view) {
        // Only one empty view is kept; the old one is taken out of the FrameLayout first.
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = view;
        if (view instanceof TextView) {
            ((TextView) view).setGravity(Gravity.CENTER);
        }
        // Added after the refresh layout, so it is drawn on top of the list while visible.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateEmptyView();
    }

    public void setLoadMoreText(String text) {
        footerView.setText(text);
    }

    /** 结束下拉刷新和上拉加载 */
    public void complete() {
        refreshLayout.setRefreshing(false);
        loadingMore = false;
        // A load may have changed the inner count, so the empty view is rechecked.
        updateEmptyView();
    }

    /** 没有更多数据：底部显示提示文字，不再触发加载更多 */
    public void onNoMore(String text) {
        // The footer stays as the last row showing the given text, and checkLoadMore returns early
        // while noMore is set.
        noMore = true;
        loadingMore = false;
        refreshLayout.setRefreshing(false);
        footerView.setText(text);
    }

    /** 加载失败：结束加载，可以再次上拉重试 */
    public void onLoadFailed() {
        // loadingMore is cleared, so the next scroll to the end calls onLoadMore again.
        refreshLayout.setRefreshing(false);
        loadingMore = false;
        footerView.setText("加载失败，上拉重新加载");
    }

    private void checkLoadMore() {
        // No load starts while one is pending, after onNoMore, during a refresh, or with no inner
        // items (then the footer row does not exist either).
        if (onLoadListener == null || loadingMore || noMore || refreshLayout.isRefreshing()
                || wrapAdapter == null || wrapAdapter.getInnerCount() == 0) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        boolean atEnd;
        if (manager instanceof LinearLayoutManager) {
            // Example with a head and 10 inner items: getItemCount is 12, so the end is reached
            // once position 11, the footer, is visible.
            atEnd = ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= wrapAdapter.getItemCount() - 1;
        } else {
            // For other layout managers, the end means the list can no longer scroll down.
            atEnd = !recyclerView.canScrollVertically(1);
        }
        if (atEnd) {
            // The flag is set before calling out, so scroll callbacks fired during onLoadMore find
            // it set and return early.
            loadingMore = true;
            footerView.setText("加载中...");
            onLoadListener.onLoadMore();
        }
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        // Only inner items count; the head and footer rows never hide the empty view.
        boolean empty = wrapAdapter == null || wrapAdapter.getInnerCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks head and footer holders, so binding and recycling skip the inner adapter for them.
     */
    private static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }

    /** 在外部 adapter 前后加上头部和底部提示 */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // Raw type, so any adapter's holders pass through without casts at each call.
        private final RecyclerView.Adapter inner;

        WrapAdapter(RecyclerView.Adapter adapter) {
            this.inner = adapter;
            // Inner notifications are passed on. Change events are shifted by the head row.
            // Inserts and removes use a full refresh, which also covers the footer row appearing
            // or vanishing when the inner count crosses zero.
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                    updateEmptyView();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // Example with a head: an inner change at position 3 becomes position 4 here.
                    notifyItemRangeChanged(positionStart + getHeadCount(), itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + getHeadCount(), itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                    updateEmptyView();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                    updateEmptyView();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // A move keeps the inner count, so the empty view is not rechecked.
                    notifyDataSetChanged();
                }
            });
        }

        int getHeadCount() {
            return headView != null ? 1 : 0;
        }

        int getInnerCount() {
            return inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            int count = getInnerCount();
            // The footer row exists only with at least one inner item. With a head and no items
            // the count is 1; with no head and 5 items it is 6.
            return getHeadCount() + count + (count > 0 ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < getHeadCount()) {
                return TYPE_HEAD;
            }
            int index = position - getHeadCount();
            if (index >= getInnerCount()) {
                return TYPE_FOOTER;
            }
            // The inner adapter sees its own index, without the head row.
            return inner.getItemViewType(index);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEAD) {
                // Head and footer are single View instances. A view that still has a parent from
                // an earlier holder could not be added again, so it is removed from that parent
                // first.
                detach(headView);
                return new FixedHolder(headView);
            }
            if (viewType == TYPE_FOOTER) {
                detach(footerView);
                return new FixedHolder(footerView);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        private void detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FixedHolder) {
                return;
            }
            // Example: with a head, list position 1 binds inner item 0.
            inner.onBindViewHolder(holder, position - getHeadCount());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if (holder instanceof FixedHolder) {
                return;
            }
            inner.onBindViewHolder(holder, position - getHeadCount(), payloads);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Head and footer holders belong to this class and are never handed to the inner
            // adapter.
            if (!(holder instanceof FixedHolder)) {
                inner.onViewRecycled(holder);
            }
        }
    }
}
