/*
 * RecyclerView holder over an inflated row that looks up child views by id once and caches them,
 * and offers chained setters that fill text, images, visibility and click handlers through that
 * cache.
 */
package lanlevan.downloader.beans;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews;
    private View mConvertView;

    /**
     * The context and layoutId are accepted but not kept.
     */
    public BaseHolder(Context context, View itemView, int layoutId) {
        super(itemView);
        mConvertView = itemView;
        mViews = new SparseArray<>();
    }

    public static BaseHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false so RecyclerView can attach the row itself; the parent only
        // supplies the layout params.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BaseHolder(context, itemView, layoutId);
    }

    /**
     * 通过ID获取到View对象
     */
    public <T extends View> T getView(int viewId) {
        // A SparseArray keyed by id spares a findViewById walk on every bind; an id that is not
        // found is cached as null and so looked up again on the next call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the real view, or a
        // ClassCastException follows at the caller's assignment.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 设置TextView的值
     */
    public BaseHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }


    public BaseHolder setViewVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }


    public BaseHolder setViewOnClickListener(int viewId, View.OnClickListener onClickListener) {
        View view = getView(viewId);
        view.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 设置图片
     */
    public BaseHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

}
