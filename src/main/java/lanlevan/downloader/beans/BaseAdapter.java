/*
 * Binds a list of items to RecyclerView rows that all share one layout.
 * BaseHolder.createViewHolder makes each row's holder from mLayoutId, and onBindViewHolder passes
 * the row's position, holder and item to the subclass's convert.
 */
package lanlevan.downloader.beans;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over one row layout; subclasses bind each item in convert.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    /**
     * The same layout is used for every view type.
     */
    private final int mLayoutId;

    public BaseAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    /**
     * Keeps the given list itself; callers notify the change.
     */
    public void setDatas(List<T> datas) {
        mDatas = datas;
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return BaseHolder.createViewHolder(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        convert(position, holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter made with null shows no rows instead of
        // failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    public abstract void convert(int position, BaseHolder holder, T item);
}
