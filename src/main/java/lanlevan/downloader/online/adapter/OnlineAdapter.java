/*
 * Binds MusicModel search results into list rows and, when a row or its download button is tapped,
 * resolves a playable stream URL for the model's platform and then either downloads it or starts
 * playback. Resolution is asynchronous: YT and SC go through stream tasks, KW, WY, YN and QQ go
 * through HTTP requests whose JSON bodies are parsed on the UI thread, and VK, JMD and MG use the
 * URL the model already has. Every successful path writes the URL into the model with setSongUrl
 * and then calls play. Each tap shows a loading indicator, which is dismissed on success or
 * through getError.
 */
package lanlevan.downloader.online.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.wcl.lib.common.R;
import com.wcl.lib.common.online.MusicModel;
import com.wcl.lib.common.utils.HttpUtils;
import com.wcl.lib.common.utils.XToast;
import com.wcl.lib.common.view.loading.ViewLoading;
import com.wcl.lib.common.youtube.GetDesiredStreamListener;
import com.wcl.lib.common.youtube.GetSoundCloudStreamTask;
import com.wcl.lib.common.youtube.GetVideoStreamTask;
import com.wcl.lib.common.youtube.StreamMetaData;

import lanlevan.downloader.App;
import lanlevan.downloader.beans.Song;
import lanlevan.downloader.beans.SongCollector;
import lanlevan.downloader.online.MyDownloader;
import lanlevan.downloader.utils.AdUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing LoadMoreModule lets the base adapter supply its load-more support. Every row is
 * inflated from lib_pub_item_list.
 */
public class OnlineAdapter extends BaseQuickAdapter<MusicModel, BaseViewHolder>
        implements LoadMoreModule {
    /**
     * These hold the views of the row currently being bound. convert reassigns them for every row
     * before setTrackArt reads mTrackArt, so they only describe the right row during that bind.
     */
    private ImageView mTrackArt;
    private TextView mTrackTitle;
    private TextView mTrackArtist;

    /**
     * An Activity rather than a plain Context is required because results from background
     * callbacks are posted back through runOnUiThread, and broadcasts and strings are resolved
     * from it.
     */
    private Activity context;

    public OnlineAdapter(Activity context) {
        super(R.layout.lib_pub_item_list);
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
    }

    /**
     * A MyDownloader whose callbacks are all empty, so this adapter gives no feedback on download
     * start, progress, completion or error.
     */
    class DownloaderImp extends MyDownloader {

        @Override
        public void onFileDownloadStarted() {
        }


        @Override
        public void onDownloadComplete(String path) {
        }

        @Override
        public void onDownloadError() {
        }

        @Override
        public void onDownloading(int downloadingProgress, int speed) {

        }
    }


    ProgressDialog progressDialog;

    /**
     * Both click handlers are reattached on every bind, so they always refer to the model now
     * shown in the row. The row itself plays (isDownload false), and the download button
     * downloads.
     */
    @Override
    protected void convert(BaseViewHolder holder, MusicModel musicModel) {
        View v = holder.itemView;
        mTrackTitle = v.findViewById(R.id.title);
        mTrackArtist = v.findViewById(R.id.artist);
        mTrackArt = v.findViewById(R.id.image);
        mTrackTitle.setText(musicModel.songName);
        mTrackArtist.setText(musicModel.artistName);
        setTrackArt(musicModel);
        click(v, false, musicModel);
        click(v.findViewById(R.id.download), true, musicModel);
    }

    private void showDialog() {
        ViewLoading.show(context, context.getString(R.string.lib_pub_loading), true);
    }

    private void dismissDialog() {
        ViewLoading.dismiss(context);
    }

    /**
     * Each tap first calls AdUtils.showAd, then shows the loading indicator, then picks the URL
     * source from musicModel.platform. The final URL is stored on the model itself, so a later tap
     * overwrites it again with a freshly resolved one.
     */
    private void click(View view, final boolean isDownload, final MusicModel musicModel) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdUtils.showAd();
                showDialog();
                switch (musicModel.platform) {
                    case YT:
                        // The task looks up a stream for the model id and reports through the
                        // listener. On success the stream's URI becomes songUrl; on error getError
                        // dismisses the indicator and asks the user to retry.
                        new GetVideoStreamTask(musicModel.id, new GetDesiredStreamListener() {
                            @Override
                            public void onGetDesiredStream(StreamMetaData streamMetaData) {
                                dismissDialog();
                                musicModel.setSongUrl(streamMetaData.getUri().toString());
                                play(musicModel, isDownload);
                            }

                            @Override
                            public void onGetDesiredStreamError(String errorMsg) {
                                getError();
                            }
                        }, false).executeInParallel();

                        break;
                    case SC:
                        // Same flow as YT, but resolved by the SC stream task.
                        new GetSoundCloudStreamTask(musicModel.id, new GetDesiredStreamListener() {
                            @Override
                            public void onGetDesiredStream(StreamMetaData streamMetaData) {
                                dismissDialog();
                                musicModel.setSongUrl(streamMetaData.getUri().toString());
                                play(musicModel, isDownload);
                            }

                            @Override
                            public void onGetDesiredStreamError(String errorMsg) {
                                getError();
                            }
                        }, false).executeInParallel();

                        break;
                    case VK:
                    case JMD:
                    case MG:
                        // VK, JMD and MG models are played with the songUrl they already carry.
                        // play rejects them if it is empty.
                        dismissDialog();
                        play(musicModel, isDownload);
                        break;
                    case KW:
                        // The model id is appended into a fixed query string. The reply is
                        // expected to be JSON with a top-level "url" string; for example
                        // {"url":"u"} sets songUrl to "u".
                        String url = "http://www.kuwo.cn/url?format=mp3&rid=" + musicModel.getId() + "&response=url&type=convert_url3&br=320kmp3&from=web&t=1575964755748&reqId=f5f45551-1b22-11ea-9621-9fa471ffaaa8";
                        HttpUtils.getHttpResponse(url, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                getError();
                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                // OkHttp callbacks run off the main thread, so the body is read
                                // here, and updating the model, showing toasts and playing are
                                // posted to the UI thread. The indicator is dismissed before
                                // reading, so noData does not need to dismiss it when the body or
                                // its "url" field is missing.
                                dismissDialog();
                                final String s = response.body().string();
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject data = new JSONObject(s);
                                            // getString throws if "url" is absent, and malformed
                                            // JSON throws in the constructor above. Either is
                                            // caught below, so the model keeps its old URL and
                                            // only the no-result toast appears.
                                            String songUrl = data.getString("url");
                                            musicModel.setSongUrl(songUrl);
                                            play(musicModel, isDownload);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            noData();
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    case WY:
                        showDialog();
                        // This request is built by hand so that a user-agent header can be
                        // attached, instead of going through HttpUtils.getHttpResponse.
                        String urlWy = "http://music.music-mirror.example/apiMix/url/batch?id=" + musicModel.getId() + "&_p=163&_t=1594029358800";
                        Request request = new Request.Builder().url(urlWy)
                                .addHeader("user-agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1").build();
                        OkHttpClient okHttpClient = HttpUtils.getOkhttpClient();
                        okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                getError();
                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                // This runs on the OkHttp callback thread, before the hop to the
                                // UI thread, and so does reading the body.
                                dismissDialog();
                                final String s = response.body().string();
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject data = new JSONObject(s);
                                            // The reply's "data" object is keyed by song id. For
                                            // id "42", a body of {"data":{"42":"u"}} yields "u",
                                            // while a missing key throws and ends in noData.
                                            JSONObject urls = data.getJSONObject("data");
                                            String songUrl = urls.getString(musicModel.getId());
                                            musicModel.setSongUrl(songUrl);
                                            play(musicModel, isDownload);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            noData();
                                        }
                                    }
                                });

                            }
                        });
                        break;
                    case YN:
                        showDialog();
                        // The reply is expected to carry a "music_info" object with a "file_url"
                        // string.
                        String urlYn = "http://old.chiasenhac.vn/api/listen.php?code=YOUR_API_CODE&return=json&m=" + musicModel.getId();
                        HttpUtils.getHttpResponse(urlYn, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                getError();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                dismissDialog();
                                final String jsonData = response.body().string();
                                try {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only JSONException is caught here, which covers
                                            // malformed JSON and either missing key.
                                            try {
                                                JSONObject json = new JSONObject(jsonData);
                                                JSONObject musicInfo = json.getJSONObject("music_info");
                                                String url = musicInfo.getString("file_url");
                                                musicModel.setSongUrl(url);
                                                play(musicModel, isDownload);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                noData();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        });

                        break;
                    case QQ:

                        // The request is built with the same user-agent header as WY, and the
                        // reply is parsed the same way: "data" is looked up by the model id.
                        String urlQq = "https://api.qq.music-mirror.example/song/urls?id=" + musicModel.getId();
                        final Request requestQ = new Request.Builder().url(urlQq)
                                .addHeader("user-agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1").build();
                        HttpUtils.getOkhttpClient().newCall(requestQ).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                getError();
                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                dismissDialog();
                                final String s = response.body().string();
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject data = new JSONObject(s);
                                            JSONObject urls = data.getJSONObject("data");
                                            String songUrl = urls.getString(musicModel.getId());
                                            musicModel.setSongUrl(songUrl);
                                            play(musicModel, isDownload);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            noData();
                                        }
                                    }
                                });

                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Handles transport failures and stream-task errors. Because it posts to the UI thread, it
     * works when called from OkHttp's background callbacks, and it is the path that dismisses the
     * indicator when a lookup fails.
     */
    private void getError() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                XToast.info(context, com.musicpro.downloader.jics.R.string.lib_pub_retry).show();
            }
        });
    }

    /**
     * Unlike getError, this does not dismiss the indicator. It relies on the caller's onResponse
     * having already dismissed it.
     */
    private void noData() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XToast.info(context, com.musicpro.downloader.jics.R.string.no_result).show();
            }
        });
    }


    /**
     * The guard rejects an empty or null songUrl and a null songName, so an unresolved VK, JMD or
     * MG model stops here with an error toast. A download hands off to download; otherwise a Song
     * is built from the model and becomes the only entry in SongCollector before the broadcast is
     * sent.
     */
    private void play(MusicModel musicModel, boolean isDownload) {
        if (TextUtils.isEmpty(musicModel.songUrl) || musicModel.songName == null) {
            XToast.error(getContext(), com.musicpro.downloader.jics.R.string.lib_pub_no_data).show();
            return;
        }
        if (isDownload) {
            download(musicModel);
        } else {
            XToast.info(getContext(), "Play" + musicModel.getSongName()).show();
            int number = 0;
            Song song = new Song();
            SongCollector.setSong(song);
            // The album icon is copied only when the model carries a bitmap; otherwise the Song
            // keeps whatever default it has.
            if (musicModel.getBitmap() != null) {
                song.setAlbum_icon(musicModel.getBitmap());
            }
            song.setPlatform(musicModel.platform);
            song.setAlbum(musicModel.getAlbumName());
            song.setArtist(musicModel.getArtistName());
            song.setTitle(musicModel.getSongName());
            song.setId(musicModel.getId());
            song.setDataPath(musicModel.songUrl);
            song.setImageUrl(musicModel.imageUrl);
            // SongCollector is cleared and then filled with this one song, so playback never
            // continues into earlier search results.
            SongCollector.clear();
            SongCollector.addSong(song);
            sendBroadcastOnCommand(number);
        }
    }

    /**
     * Sends the control action with command 0 and the given number, which play always passes as 0.
     * Only components registered for the "MusicService.ACTION_CONTROL" action receive it.
     */
    private void sendBroadcastOnCommand(int number) {
        Intent intent = new Intent("MusicService.ACTION_CONTROL");
        intent.putExtra("command", 0);
        intent.putExtra("number", number);
        context.sendBroadcast(intent);
    }

    /**
     * Every listed platform loads imageUrl through Glide with both disk and memory caching turned
     * off, so the art is fetched again on each bind, and default_album_icon is shown while it
     * loads.
     */
    private void setTrackArt(MusicModel musicModel) {
        switch (musicModel.getPlatform()) {
            case YT:
            case KW:
            case SC:
            case JMD:
            case WY:
            case MG:
            case YN:
            case QQ:
                Glide.with(getContext()).load(musicModel.imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).apply(new RequestOptions().placeholder(com.musicpro.downloader.jics.R.drawable.default_album_icon)).into(mTrackArt);
                break;
            case VK:
                // When App.getMyMusic().vk equals 1, VK rows skip the network entirely and show
                // only the default icon.
                if (App.getMyMusic().vk == 1) {
                    mTrackArt.setImageResource(com.musicpro.downloader.jics.R.drawable.default_album_icon);
                } else {
                    Glide.with(getContext()).load(musicModel.imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true).apply(new RequestOptions().placeholder(com.musicpro.downloader.jics.R.drawable.default_album_icon)).into(mTrackArt);
                }
                break;
        }
    }

    /**
     * Each call creates its own DownloaderImp. The two branches differ only in what setMsg
     * receives: YT passes albumId, albumName and songName, while other platforms pass albumName,
     * artistName and songName. Both use the URL already resolved into the model.
     */
    private void download(MusicModel song) {
        if (song.getPlatform() == MusicModel.Platform.YT) {
            MyDownloader downloader = new DownloaderImp();
            downloader.setMsg(song.albumId, song.albumName, song.songName);
            downloader.setPlatform(song.platform);
            downloader.setDownloadUrl(song.getSongUrl());
            downloader.setContex(context);
            downloader.setTitle(song.songName);
            downloader.setImageUrl(song.imageUrl);
            downloader.download();
        } else {
            MyDownloader downloader = new DownloaderImp();
            downloader.setPlatform(song.platform);
            downloader.setMsg(song.albumName, song.artistName, song.songName);
            downloader.setDownloadUrl(song.getSongUrl());
            downloader.setContex(context);
            downloader.setTitle(song.songName);
            downloader.setImageUrl(song.imageUrl);
            downloader.download();
        }
    }
}
