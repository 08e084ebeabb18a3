/*
 * List adapter for songs that shows a title and cover per row. Tapping a row publishes the
 * adapter's current songs to SongCollector and broadcasts a control intent carrying the row
 * position; tapping the more-options icon starts a download of that song through a MyDownloader
 * whose progress callbacks do nothing.
 */
package lanlevan.downloader.beans;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.musicpro.downloader.jics.R;
import com.wcl.lib.common.online.MusicModel;

import lanlevan.downloader.online.MyDownloader;

import java.util.ArrayList;
import java.util.List;

public class HotMusicAdapter extends BaseAdapter<Song> {

    /**
     * Reassigned on every bind, so it only refers to the image view of the most recently bound
     * row.
     */
    ImageView imageView;
    ArrayList<Song> songs = new ArrayList<>();

    public HotMusicAdapter(Context context, List<Song> dataList, int layoutId) {
        super(context, dataList, layoutId);
        mContext = context;
    }

    @Override
    public void convert(final int position, BaseHolder holder, final Song item) {
        holder.setText(R.id.title, item.getTitle());
        holder.setText(com.wcl.lib.common.R.id.artist, item.getArtist());
        holder.setImageResource(R.id.more_options, com.wcl.lib.common.R.drawable.ic_download_item);
        imageView = holder.getView(R.id.song_image);
        // Glide loads the cover only when a URL is present, showing the default album icon as
        // placeholder while it loads.
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            Glide.with(mContext).load(item.getImageUrl()).apply(new RequestOptions().placeholder(R.drawable.default_album_icon)).into(imageView);
        }
        // The artist text set above is hidden here, so rows show only the title.
        holder.setViewVisibility(com.wcl.lib.common.R.id.artist, View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is filled anew on each tap, so it holds each song once.
                songs.clear();
                songs.addAll(mDatas);
                if (songs.size() <= 0) {
                    return;
                }
                SongCollector.setSongsList(songs);
                sendBroadcastOnCommand(position);
            }
        });
        holder.setViewOnClickListener(R.id.more_options, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download(item);
            }
        });

    }

    private void download(Song item) {
        // Each tap builds a new downloader; the song's album, artist and title become its metadata
        // and its data path the download URL.
        MyDownloader downloader = new DownloaderImp();
        downloader.setMsg(item.getAlbum(), item.getArtist(), item.getTitle());
        downloader.setPlatform(MusicModel.Platform.JMD);
        downloader.setDownloadUrl(item.getDataPath());
        downloader.setContex(mContext);
        downloader.setTitle(item.getTitle());
        downloader.setImageUrl(item.getImageUrl());
        downloader.download();
    }

    private void sendBroadcastOnCommand(int position) {
        // Implicit broadcast with the literal action string; command 0 and the position captured
        // at bind time go as extras to any receiver of that action.
        Intent intent = new Intent("MusicService.ACTION_CONTROL");
        intent.putExtra("command", 0);
        intent.putExtra("number", position);
        mContext.sendBroadcast(intent);
    }

    /**
     * All four callbacks are empty, so a started download gives no feedback in this list.
     */
    class DownloaderImp extends MyDownloader {

        @Override
        public void onFileDownloadStarted() {

        }

        @Override
        public void onDownloading(int curUpdateProgress, int totalProgress) {

        }

        @Override
        public void onDownloadComplete(String savePath) {
        }

        @Override
        public void onDownloadError() {


        }
    }
}
