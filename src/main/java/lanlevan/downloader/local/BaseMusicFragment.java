/*
 * Base screen for song lists. onCreateView inflates the shared layout and sets up a vertical
 * RecyclerView backed by a LocalMusicAdapter that starts empty. Subclasses fill the list through
 * the protected songs, adapter and view fields. A scroll listener calls the subclass's onLoadMore
 * with keywords once the last row is fully in view, so paging only happens after a subclass has
 * stored a non-empty keywords value.
 */
package lanlevan.downloader.local;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.musicpro.downloader.jics.R;

import lanlevan.downloader.beans.LocalMusicAdapter;
import lanlevan.downloader.beans.Song;

import java.util.ArrayList;

public abstract class BaseMusicFragment extends Fragment {
    protected ImageView please;
    protected LocalMusicAdapter adapter;
    /**
     * Subclasses collect results here; the adapter is not given this list when it is created, so
     * they pass it on with setDatas.
     */
    protected ArrayList<Song> songs = new ArrayList<>();
    protected ProgressBar loading;
    protected RecyclerView recyclerView;
    protected TextView noResult;

    protected String keywords;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        loading  = view.findViewById(R.id.loading);
        please = view.findViewById(R.id.please_search);
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        noResult = view.findViewById(R.id.empty);
        adapter = new LocalMusicAdapter(getContext(), new ArrayList<Song>(), R.layout.lzk_local_song_list_item);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                // The cast holds because the layout manager set above is a LinearLayoutManager.
                // The method returns -1 when no row is completely visible, for example with an
                // empty list, and the check below excludes that case.
                int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                // Example: with 20 rows, paging fires only when row 19 is the last completely
                // visible row.
                if (lastVisibleItemPosition == (layoutManager.getItemCount() - 1) && lastVisibleItemPosition != -1 && !TextUtils.isEmpty(keywords)) {
                    onLoadMore(keywords);
                }
            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public abstract void onLoadMore(String keywords);
}
