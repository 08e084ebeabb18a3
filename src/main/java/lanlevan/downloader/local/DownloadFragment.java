/*
 * Lists downloaded audio files and acts on them. onCreateView lets the base class build the list,
 * then queries MediaStore for music with a non-empty title, newest first. It keeps rows whose file
 * path contains the app's download path and shows an empty-state image when none remain. Tapping a
 * row hands the list to SongCollector and broadcasts a play command with the row's index. The item
 * menu offers sharing through a FileProvider URI, setting the file as ringtone after the system
 * write-settings grant, and deleting the file after a confirmation.
 */
package lanlevan.downloader.local;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.musicpro.downloader.jics.R;

import lanlevan.downloader.beans.OnClickItem;
import lanlevan.downloader.beans.Song;
import lanlevan.downloader.beans.SongCollector;
import lanlevan.downloader.player.MusicService;
import lanlevan.downloader.utils.Constants;

import java.io.File;

public class DownloadFragment extends BaseMusicFragment implements OnClickItem{


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getMusicByMediaStore(getContext());
        adapter.setOnclick(this);
        // The prompt image is hidden by default and reused as the empty-list image when the query
        // kept no songs.
        please.setVisibility(View.GONE);
        if(songs.size()<=0){
            please.setImageResource(R.drawable.lzk_ic_empty);
            please.setVisibility(View.VISIBLE);
        }


        Log.e("路径",Constants.getDownloadPath(getContext()));

        return view;
    }


    /**
     * Looks up the MediaStore row whose DATA column equals the file path and, if one exists,
     * passes its id to set. Nothing happens when the query returns null or no row.
     */
    private void setRingtone(String path, Context context) {
        Uri mUri = MediaStore.Audio.Media.getContentUriForPath(path);
        File mFile = new File(path);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(mUri, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            set(context, cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));//将铃声设置为刚刚选中的铃声
        }
        cursor.close();

    }


    /**
     * Flags the audio row as both ringtone and alarm. It then confirms the row exists exactly once
     * before writing its content URI to Settings.System.RINGTONE and showing a toast.
     */
    public void set(Context context, long id) {
        final ContentResolver cr = context.getContentResolver();
        final Uri uri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        //更新 是否是铃声 和 是否是闹钟
        try {
            final ContentValues values = new ContentValues(2);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
            values.put(MediaStore.Audio.Media.IS_ALARM, "1");
            cr.update(uri, values, null, null);
        } catch (final UnsupportedOperationException ex) {
            return;
        }


        // The lookup and settings write are wrapped so that a SecurityException, thrown when the
        // app lacks the write-settings grant, is swallowed; the user then sees no toast.
        try {
            final Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.TITLE},
                    BaseColumns._ID + "=?",
                    new String[]{String.valueOf(id)},
                    null);
            try {
                if (cursor != null && cursor.getCount() == 1) {
                    //将铃声设置为刚刚选中的铃声的URI
                    cursor.moveToFirst();
                    Settings.System.putString(cr, Settings.System.RINGTONE, uri.toString());
                    Toast.makeText(getContext(), "Set the ringtone successfully", Toast.LENGTH_LONG).show();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SecurityException ignored) {

        }
    }


    public void getMusicByMediaStore(Context context) {
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''";
        String[] selectionArgs = new String[]{String.valueOf(100 * 1024), String.valueOf(10 * 1000)};
        searchMusics(context, selection, selectionArgs);
    }

    public void searchMusics(Context context, String selection, String[] selectionArgs) {
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,//要查询的列名
                MediaStore.Audio.Media.IS_MUSIC,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
        };
        // Rows come back newest first by DATE_ADDED, which sets the order of the list and
        // therefore the indexes later sent to the player.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                null,
                MediaStore.Audio.Media.DATE_ADDED+" DESC");//查询条件语句，各列的排序方式
        if (cursor == null) {
            return;
        }

        // Each row becomes a LOCAL song; the id is stored as a string, and the album id is kept
        // for the cover lookup in the play bar.
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));


            //歌曲编号|歌曲标题|歌曲的专辑名|歌曲的歌手名|歌曲文件的路径|歌曲总长度
            Song song = new Song();
            song.setId("" + id);
            song.setTitle(title);
            song.setArtist(artist);
            song.setDuration(duration);
            song.setDataPath(dataPath);
            song.setType(Song.Type.LOCAL);
            song.setAlbumId(albumId);
            song.setAlbum(album);

            // The filter is a substring test, so files in subfolders of the download path are kept
            // as well.
            if(dataPath.contains(Constants.getDownloadPath(getContext()))){
                songs.add(song);
            }

        }

        // The adapter is refreshed once after the loop rather than once per row.
        adapter.setDatas(songs);
        adapter.notifyDataSetChanged();

        cursor.close();

    }

    /**
     * There is nothing to page here; the list comes from one MediaStore query.
     */
    @Override
    public void onLoadMore(String keywords) {
    }

    @Override
    public void onClick(Song song) {
      // The collector receives this list first, so the index sent next points into the same order
      // the user sees. indexOf returns -1 if the song is not in the list.
      SongCollector.setSongsList(songs);
     sendBroadcastOnCommand(songs.indexOf(song));
    }

    private void sendBroadcastOnCommand(int position) {
        // Command 0 with a "number" extra matches what the play bar sends when starting playback
        // from a stopped state.
        Intent intent = new Intent("MusicService.ACTION_CONTROL");
        intent.putExtra("command", 0);
        intent.putExtra("number", position);
        getContext().sendBroadcast(intent);
    }

    /**
     * Opens a menu titled with the song's name; the tapped position, 0 to 2, picks share, ringtone
     * or delete in the order of items.
     */
    @Override
    public void onDelete(Song item) {
        //弹出提示的窗口操作内部项
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(item.getTitle());
        String[] items = {"Share","Set Ringtone","Delete"};

        builder.setItems(items, (dialog, which) -> {
            switch (which) { //分别做判断
                case 0://第一项
                   shareMusic(item);
                    break;
                case 1://第二项
                    requestSetRingtone(item);
                    break;
                case 2://第三项
                    deleteFile(item);
                    break;
            }

        });
        builder.show();
    }

    private void requestSetRingtone(Song item) {
        // From Android M on, changing the ringtone needs the user's write-settings grant. Without
        // it, this only opens the grant screen for this package and does not set the ringtone in
        // this call.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                startActivityForResult(intent, 0);
            } else {
                setRingtone(item.getDataPath(), getContext());
            }
        }else {
            setRingtone(item.getDataPath(), getContext());
        }
    }

    private void shareMusic(Song item) {
        File file = new File(item.getDataPath());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        Uri uri;
        // From Android N on, file URIs may not be passed to other apps, so a content URI from the
        // FileProvider with this authority is shared instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(), "com.musicpro.downloader.jics.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    private void deleteFile(Song item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Are you sure to delete "+item.getTitle()+" ?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Song s = MusicService.currentSong;
                // The playing song is matched by title, so any song with that same title is also
                // refused.
                if(s!=null && s.getTitle().equals(item.getTitle())){
                    Toast.makeText(getContext(), "You cannot delete the song that is playing", Toast.LENGTH_LONG).show();
                    return;
                }

                File file = new File(item.getDataPath());
                boolean flag = file.delete();
                if (flag) {
                    //弹出一个广播更新媒体库
                    Intent intentMediaStore = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The scan request asks the media scanner to update its entry for the removed
                    // path.
                    Uri uri = Uri.parse("file://" + item.getDataPath());
                    intentMediaStore.setData(uri);
                    getContext().sendBroadcast(intentMediaStore);
                    // The list, adapter and SongCollector are only updated after the file is gone;
                    // the collector entry is removed by path.
                    songs.remove(item);
                    adapter.setDatas(songs);
                    adapter.notifyDataSetChanged();
                    SongCollector.removeSong(item.getDataPath());
                } else {
                    Toast.makeText(getContext(), "delete failed", Toast.LENGTH_LONG).show();
                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
