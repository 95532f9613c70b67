// Stands in for BaseRecyclerViewAdapterHelper 2.x (not available): BaseQuickAdapter, a RecyclerView
// adapter over a caller-owned list, with item/child click listeners, an empty view and a load-more
// footer (shown while load-more is enabled and the list is not empty; binding it asks for the next
// page; a failed load retries on a tap).
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int LOADING_VIEW = 0x10000222;
    private static final int EMPTY_VIEW = 0x10000555;

    protected Context mContext;
    protected List<T> mData;
    private final int layoutResId;
    private View emptyView;
    private LoadMoreView loadMoreView = new SimpleLoadMoreView();
    private boolean loadMoreEnable;
    private boolean loadEndGone;
    private int loadStatus = LoadMoreView.STATUS_DEFAULT;
    private RequestLoadMoreListener loadMoreListener;
    private OnItemClickListener onItemClickListener;
    OnItemChildClickListener onItemChildClickListener;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    int getLayoutId(int viewType) {
        return layoutResId;
    }

    /**
     * This is package-private here, while the library's is protected, so only subclasses in this
     * package can override it.
     */
    int getDefItemViewType(int position) {
        return 0;
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /**
     * Unlike the library, which switches load-more back on here when a listener is set, this
     * leaves loadMoreEnable as it was.
     */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        loadStatus = LoadMoreView.STATUS_DEFAULT;
        loadEndGone = false;
        notifyDataSetChanged();
    }

    /**
     * Each data change here redraws the whole list through notifyDataSetChanged, where the library
     * notifies only the inserted or removed range.
     */
    public void addData(T data) {
        mData.add(data);
        notifyDataSetChanged();
    }

    public void addData(int position, T data) {
        mData.add(position, data);
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    /**
     * The RecyclerView argument is ignored and only the listener is stored, unlike the library,
     * which also switches load-more on here. The footer therefore appears only after
     * setEnableLoadMore(true).
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnable = enable;
        if (enable) {
            loadStatus = LoadMoreView.STATUS_DEFAULT;
            loadEndGone = false;
        }
        notifyDataSetChanged();
    }

    /** The page came in: the footer may ask for the next one. */
    public void loadMoreComplete() {
        setLoadStatus(LoadMoreView.STATUS_DEFAULT, false);
    }

    public void loadMoreFail() {
        setLoadStatus(LoadMoreView.STATUS_FAIL, false);
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** No more pages: the footer shows its end view, or goes away when gone is true. */
    public void loadMoreEnd(boolean gone) {
        setLoadStatus(LoadMoreView.STATUS_END, gone);
    }

    private void setLoadStatus(int status, boolean gone) {
        loadStatus = status;
        loadEndGone = gone;
        notifyDataSetChanged();
    }

    private boolean showEmpty() {
        return emptyView != null && mData.isEmpty();
    }

    private boolean showFooter() {
        return loadMoreEnable && loadMoreListener != null && !mData.isEmpty()
                && !(loadStatus == LoadMoreView.STATUS_END && loadEndGone);
    }

    @Override
    public int getItemCount() {
        return (showEmpty() ? 1 : mData.size()) + (showFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showEmpty()) {
            return position == 0 ? EMPTY_VIEW : LOADING_VIEW;
        }
        return position < mData.size() ? getDefItemViewType(position) : LOADING_VIEW;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mContext = recyclerView.getContext();
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        final K holder;
        if (viewType == EMPTY_VIEW) {
            FrameLayout box = new FrameLayout(mContext);
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            box.addView(emptyView);
            return (K) new BaseViewHolder(box);
        }
        if (viewType == LOADING_VIEW) {
            holder = (K) new BaseViewHolder(LayoutInflater.from(mContext).inflate(loadMoreView.getLayoutId(), parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadStatus == LoadMoreView.STATUS_FAIL) {
                        loadStatus = LoadMoreView.STATUS_DEFAULT;
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                }
            });
            return holder;
        }
        // Every holder is built as a plain BaseViewHolder and cast to K, where the library builds
        // K itself by reflection. A K subclass with fields of its own fails when it is used.
        holder = (K) new BaseViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false));
        holder.adapter = this;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == EMPTY_VIEW) {
            return;
        }
        if (type != LOADING_VIEW) {
            convert(holder, getItem(position));
            return;
        }
        if (loadStatus == LoadMoreView.STATUS_DEFAULT) {
            // Asked after this layout pass, not inside it.
            loadStatus = LoadMoreView.STATUS_LOADING;
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    if (loadStatus == LoadMoreView.STATUS_LOADING && loadMoreListener != null) {
                        loadMoreListener.onLoadMoreRequested();
                    }
                }
            });
        }
        loadMoreView.show(holder.itemView, loadStatus);
    }
}
