/*
 * Shows a list of history strings, one per row in the tv_tag view, and reports taps on a row or on
 * its delete icon to a single optional listener.
 */
package lanlevan.downloader.online.adapter;

import android.content.Context;
import android.view.View;

import com.musicpro.downloader.jics.R;

import lanlevan.downloader.beans.BaseAdapter;
import lanlevan.downloader.beans.BaseHolder;

import java.util.List;

/**
 * Both handlers are bound to the position and item at bind time, so the listener receives the
 * row's values as they were when it was last bound.
 */
public class HistoryAdapter extends BaseAdapter<String> {

    private OnClickListener listener;

    public HistoryAdapter(Context context, List<String> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(final int position, BaseHolder holder, final String item) {
        holder.setText(R.id.tv_tag, item);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(position, item);
                }
            }
        });

        holder.setViewOnClickListener(R.id.iv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDelete(position, item);
                }
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * onClick fires for a tap on the row and onDelete for a tap on iv_delete; nothing fires while
     * no listener is set.
     */
    public interface OnClickListener {
        void onClick(int position, String item);
         void onDelete(int position, String item);
    }
}
