/*
 * List adapter for songs on the device that shows title, artist and a cover, taking the cover from
 * the image URL, then from the media store by album id, then a default icon. For rows of type
 * LOCAL, taps on the row and on the more-options icon go to the OnClickItem given through
 * setOnclick.
 */
package lanlevan.downloader.beans;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.musicpro.downloader.jics.R;

import lanlevan.downloader.utils.ImageUtils;

import java.util.List;

public class LocalMusicAdapter extends BaseAdapter<Song> {

    ImageView imageView;
    private OnClickItem onClickItem;

    public LocalMusicAdapter(Context context, List<Song> dataList, int layoutId) {
        super(context, dataList, layoutId);
        mContext = context;
    }

    /**
     * Must be set before a LOCAL row is tapped, as the listeners call it without a null check.
     */
    public void setOnclick(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    @Override
    public void convert(final int position, BaseHolder holder, final Song item) {
        holder.setText(R.id.title, item.getTitle());
        holder.setText(com.wcl.lib.common.R.id.artist, item.getArtist());
        imageView = holder.getView(R.id.song_image);
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            Glide.with(mContext).load(item.getImageUrl()).apply(new RequestOptions().placeholder(R.drawable.default_album_icon)).into(imageView);
        } else if (loadCoverFromMediaStore(item.getAlbumId()) != null) {
            imageView.setImageBitmap(loadCoverFromMediaStore(item.getAlbumId()));
        } else {
            // A recycled row must not keep the cover of the song it showed before.
            imageView.setImageResource(R.drawable.default_album_icon);
        }
        // Only LOCAL songs get click handlers here; rows of other types keep whatever listeners
        // they already had.
        switch (item.getType()) {
            case LOCAL:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickItem.onClick(item);
                    }
                });
                holder.setViewOnClickListener(R.id.more_options, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickItem.onDelete(item);
                    }
                });
                break;
            default:
                break;
        }
    }

    private Bitmap loadCoverFromMediaStore(long albumId) {
        return ImageUtils.loadCoverFromMediaStore(mContext, albumId);
    }

    public Uri getMediaStoreAlbumCoverUri(long albumId) {
        // Appends the album id as the last path segment of the media store album art content URI.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }


}
