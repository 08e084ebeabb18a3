package lanlevan.downloader.online.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.musicpro.downloader.jics.R;
import com.wcl.lib.common.online.KeywordsEvent;
import com.wcl.lib.common.online.MusicModel;
import com.wcl.lib.common.utils.HttpUtils;

import lanlevan.downloader.online.adapter.OnlineAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the platform tabs of the search screen. It searches for the keywords of each
 * KeywordsEvent, lists the results in an OnlineAdapter, shows the loading, "please search" and
 * empty states, and loads the next page at the list's end. A subclass only builds its platform's
 * search request and reads the answer.
 */
public abstract class BaseMusicFragment extends Fragment {
    /**
     * Results per page; a shorter page is the last one.
     */
    protected static final int SIZE = 10;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ImageView please;
    private ProgressBar loading;
    private TextView empty;
    private OnlineAdapter adapter;
    /**
     * The last keywords, kept because an event may come before the view exists.
     */
    private String keywords;
    private int page;
    /**
     * Counts searches, so answers of an older search are dropped.
     */
    private int searches;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        loading = view.findViewById(R.id.loading);
        please = view.findViewById(R.id.please_search);
        empty = view.findViewById(R.id.empty);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OnlineAdapter(getActivity());
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> load(page + 1));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (keywords != null) {
            load(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeywordsEvent(KeywordsEvent event) {
        keywords = event.keywords;
        if (getView() != null) {
            load(0);
        }
    }

    /**
     * Page 0 starts a new search: the list empties and the loading state shows until the answer.
     */
    private void load(final int page) {
        if (page == 0) {
            searches++;
            adapter.setList(null);
            please.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }
        final int search = searches;
        HttpUtils.getOkhttpClient().newCall(request(keywords, page)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(search, page, new ArrayList<MusicModel>());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<MusicModel> list = new ArrayList<>();
                try {
                    JSONArray items = items(new JSONObject(response.body().string()));
                    for (int i = 0; i < items.length(); i++) {
                        list.add(model(items.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                show(search, page, list);
            }
        });
    }

    private void show(final int search, final int page, final List<MusicModel> list) {
        main.post(() -> {
            if (search != searches || getView() == null) {
                return;
            }
            this.page = page;
            loading.setVisibility(View.GONE);
            if (page == 0) {
                adapter.setList(list);
            } else {
                adapter.addData(list);
            }
            empty.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
            if (list.size() < SIZE) {
                adapter.getLoadMoreModule().loadMoreEnd();
            } else {
                adapter.getLoadMoreModule().loadMoreComplete();
            }
        });
    }

    /**
     * The platform's search request for a 0-based page of SIZE results.
     */
    protected abstract Request request(String keywords, int page);

    /**
     * The result items of the platform's answer.
     */
    protected abstract JSONArray items(JSONObject answer) throws JSONException;

    protected abstract MusicModel model(JSONObject item) throws JSONException;

    protected static Request get(String url) {
        return new Request.Builder().url(url).build();
    }

    protected static String encode(String keywords) {
        return Uri.encode(keywords);
    }

    protected static MusicModel song(MusicModel.Platform platform, String id, String name, String artist, String album, String image) {
        MusicModel model = new MusicModel();
        model.platform = platform;
        model.id = id;
        model.songName = name;
        model.artistName = artist;
        model.albumName = album;
        model.imageUrl = image;
        return model;
    }
}
