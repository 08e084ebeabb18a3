/*
 * Downloads one song with FileDownloader into the download folder and shows its progress in a
 * notification. When the download completes it writes title, artist, album and an optional cover
 * as ID3 tags, then has the media scanner index the file. Callers set it up through the chaining
 * setters, then call download(); setTitle must come first, because title builds the target path,
 * and setContex before any notification, because getInitManager dereferences context. For the YT
 * platform, FFmpeg converts the downloaded file into a sibling ".mp3", which is then tagged.
 * Subclasses receive start, progress, completion and error through the four abstract callbacks.
 */
package lanlevan.downloader.online;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.musicpro.downloader.jics.R;
import com.wcl.lib.common.online.MusicModel;
import com.wcl.lib.common.utils.XToast;

import lanlevan.downloader.App;
import lanlevan.downloader.id3.ID3TagUtils;
import lanlevan.downloader.id3.ID3Tags;
import lanlevan.downloader.local.activity.MainActivity;
import lanlevan.downloader.utils.Constants;
import lanlevan.downloader.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serializable so an instance can be passed around, but the Context, Bitmap and Thread fields it
 * holds are not serializable themselves.
 */
public abstract class MyDownloader implements Serializable {

    /**
     * Matches each run of characters that are not letters, marks, digits or '_', in any script.
     * Unicode classes are spelled out, since \w is ASCII only on the JVM and Android refuses
     * UNICODE_CHARACTER_CLASS.
     */
    private Pattern invalidCharacters = Pattern.compile("[^\\p{L}\\p{M}\\p{N}_]+");
    private String album;//专辑
    private String artist;//作者
    /**
     * Used as the tag title in the non-YT branch only.
     */
    private String songName;//歌曲名称
    private Context context;
    private String downloadUrl;
    /**
     * Holds the sanitized name from setTitle; it names the file, appears in notification text, and
     * is the tag title in the YT branch.
     */
    private String title;//文件名称
    /**
     * Null or empty means no cover is fetched, so bitmap stays null and the tags carry no cover.
     */
    private String imageUrl = null;
    /**
     * Written by the coverFetch thread and read in completed only after join, which makes the
     * write visible to the listener thread.
     */
    private Bitmap bitmap;
    /**
     * Fetches the cover into bitmap while the song downloads; completed waits for it.
     */
    private Thread coverFetch;
    /**
     * Notification id; it is replaced by the task id returned from bt.start(), so progress,
     * completion and failure notifications all replace one entry.
     */
    int id = 1;
    /**
     * Full target path; for YT it has no extension, and the converted file is this path plus
     * ".mp3".
     */
    String downloadFileName;
    private MusicModel.Platform platform = MusicModel.Platform.KW;

    /**
     * Falls back to a fixed path when no context has been set yet.
     */
    private String parentDir() {
        if (context == null) {
            return "/storage/emulated/0/Music";
        }
        return Constants.getDownloadPath(context);
    }

    public void download() {
        checkParentIsExsit();
        // Example: title "My Song" gives ".../My Song.mp3", or for YT ".../My Song", which is
        // later converted to ".../My Song.mp3".
        if (platform == MusicModel.Platform.YT) {
            downloadFileName = parentDir() + "/" + title;
        } else {
            downloadFileName = parentDir() + "/" + title + ".mp3";
        }

        // Returns before any task is created if the song's mp3 is already there (for YT, the
        // converted file). No callback fires in that case.
        if (FileUtil.isExist(platform == MusicModel.Platform.YT ? downloadFileName + ".mp3" : downloadFileName)) {
            XToast.info(context, "You have already downloaded this song").show();
            return;
        }

        //首先获取图片
        coverFetch = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any IOException from the URL or stream is caught, which leaves bitmap null
                    // so tagging continues without a cover.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        URL url = new URL(imageUrl);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        InputStream in = url.openConnection().getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs alongside the file download, not before it.
        coverFetch.start();

        BaseDownloadTask bt = FileDownloader.getImpl()
                .create(downloadUrl);
        bt.setPath(downloadFileName);
        bt.setListener(new FileDownloadListener() {

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes,
                                   int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes,
                                    int totalBytes) {

                // The argument order is swapped here to match the callback's (max, progress)
                // signature.
                onDownloading(totalBytes, soFarBytes);
                NotificationManager manager = getInitManager();
                // Reusing the same id replaces the previous progress notification instead of
                // adding a new one.
                manager.notify(id, getNotification(soFarBytes, totalBytes, false, title + " Downloading...").build());
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // A download that ends before its cover is fetched waits for it, so both branches
                // tag with the cover.
                try {
                    coverFetch.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                File file = new File(downloadFileName);
                if (platform == MusicModel.Platform.YT) {
                    // progress -1 skips the percentage and bar; finished=true makes the
                    // notification dismissible.
                    getInitManager().cancel(id);
                    getInitManager().notify(id, getNotification(-1, 1, true, "Saving..., please wait").build());
                    aacToMp3(downloadFileName, downloadFileName + ".mp3", bitmap);
                } else {
                    ID3Tags tags;
                    // Both builders set the same text fields; they differ only in whether a cover
                    // is attached.
                    if (bitmap == null) {
                        ID3Tags.Builder builder = new ID3Tags.Builder();
                        builder.setTitle(songName);
                        builder.setArtist(artist);
                        builder.setAlbum(album);
                        tags = builder.build();

                    } else {
                        ID3Tags.Builder builder = new ID3Tags.Builder();
                        builder.setCoverBitmap(bitmap);
                        builder.setTitle(songName);
                        builder.setArtist(artist);
                        builder.setAlbum(album);
                        tags = builder.build();
                    }
                    ID3TagUtils.setID3Tags(file, tags, false);
                    // Uses the application context, so the scan does not depend on the context
                    // given to setContex.
                    updateMedia(App.getContext(), downloadFileName);
                    onDownloadComplete(downloadFileName);
                    XToast.success(context, "Download Complete ").show();
                    getInitManager().cancel(id);
                    getInitManager().notify(id, getNotification(-1, 1, true, title + " Download Complete").build());
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes,
                                  int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Removes the progress notification; a partial file is not deleted here.
                getInitManager().cancel(id);
                onDownloadError();
                XToast.error(context, e.getMessage()).show();
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }

            @Override
            protected void started(BaseDownloadTask task) {
                onFileDownloadStarted();
                XToast.info(context, R.string.start_download).show();
            }
        });
        // The returned task id becomes the notification id used by the callbacks.
        id = bt.start();
    }

    private void aacToMp3(String path, String output, Bitmap bitmap) {
        // Overwrites the output, drops any video stream, and encodes 44.1 kHz stereo MP3 at 128
        // kbit/s.
        String[] commands = new String[]{
                "-y",
                "-i",
                path,
                "-vn",
                "-ar",
                "44100",
                "-ac",
                "2",
                "-b:a",
                "128k",
                "-f",
                "mp3",
                output
        };
        XToast.info(context, "Saving...,Please wait a moment").show();
        // Runs asynchronously; the result arrives in apply with FFmpeg's return code.
        FFmpeg.executeAsync(commands, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // 0: 成功, 255: 取消
                if (returnCode == 0) {
                    // The unconverted source is removed only on success; on cancel or failure it
                    // stays on disk.
                    new File(path).delete();
                    File file = new File(output);
                    ID3Tags tags;
                    if (bitmap == null) {
                        ID3Tags.Builder builder = new ID3Tags.Builder();
                        builder.setTitle(title);
                        builder.setArtist(artist);
                        builder.setAlbum(album);
                        tags = builder.build();
                    } else {
                        ID3Tags.Builder builder = new ID3Tags.Builder();
                        builder.setCoverBitmap(bitmap);
                        builder.setTitle(title);
                        builder.setArtist(artist);
                        builder.setAlbum(album);
                        tags = builder.build();
                    }
                    ID3TagUtils.setID3Tags(file, tags, false);
                    // Scans the converted file with an explicit audio/mpeg MIME type.
                    MediaScannerConnection.scanFile(context, new String[]{output}, new String[]{"audio/mpeg"}, null);

                    getInitManager().cancel(id);
                    getInitManager().notify(id, getNotification(-1, 1, true, title + " Download Complete").build());
                    // The callback gets the mp3's path, as in the non-YT branch.
                    onDownloadComplete(output);
                    XToast.success(context, "Download Complete ").show();
                } else if (returnCode == 255) {
                    // On cancel no callback fires and the "Saving..." notification is left in
                    // place.
                    XToast.info(context, "取消了").show();
                } else {
                    // CALLED WHEN THE EXECUTION FAILED WITH AN ERROR;
                    getInitManager().notify(id, getNotification(-1, 1, true, "Fail,please download again").build());
                    onDownloadError();
                }
            }

        });

    }

    private void updateMedia(Context context, String filePath) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, scans the single file, then broadcasts the URI the scanner
                // returned; older versions instead broadcast a media-mounted intent for the parent
                // directory. Any exception is swallowed.
                MediaScannerConnection.scanFile(context, new String[]{
                                filePath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            public void onScanCompleted(String path, Uri uri) {
                                Intent mediaScannerIntent = new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                mediaScannerIntent.setData(uri);
                                context.sendBroadcast(mediaScannerIntent);
                            }
                        });

            } else {
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.fromFile(new File(filePath).getParentFile())));
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取notification
     *
     * @param progress
     * @param max
     * @return
     */
    private NotificationCompat.Builder getNotification(int progress, int max, boolean finished, String title) {

        // Tapping the notification opens MainActivity.
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "DOWNLOAD_NOTIFICATION_CHANNEL_ID_JB");
        // Ongoing notifications cannot be swiped away, so finished ones are made dismissible.
        builder.setOngoing(!finished);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        // Progress of zero or below shows no text and no bar; example 512 of 2048 gives
        // 512/2048*100 = 25, shown as "25%", and the float cast avoids integer division to 0.
        if (progress > 0) {
            builder.setContentText(((int) (((float) progress) / max * 100)) + "%");
            builder.setProgress(max, progress, false);
        }
        return builder;
    }

    /**
     * Requires context to be set; a null context throws here.
     */
    NotificationManager getInitManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    }


    /**
     * These values go only into the ID3 tags, not the file name.
     */
    public MyDownloader setMsg(String album, String artist, String songName) {
        this.album = album;
        this.artist = artist;
        this.songName = songName;
        return this;
    }

    public MyDownloader setPlatform(MusicModel.Platform platform) {
        this.platform = platform;
        return this;
    }

    public MyDownloader setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public void checkParentIsExsit() {
        File parent = new File(parentDir());
        if (!parent.exists())
            parent.mkdirs();
    }


    /**
     * A null argument falls back to the application context, so context is non-null after this
     * call.
     */
    public MyDownloader setContex(Context context) {
        if (context == null) {
            this.context = App.getContext();
        } else {
            this.context = context;
        }
        return this;
    }

    /**
     * 将文件名中的非字母数字字符替换为空格
     *
     * @param name
     * @return
     */
    public MyDownloader setTitle(String name) {

        // Each run of non-word characters becomes one space, then the ends are trimmed; "Hello,
        // World!  (Live)" becomes "Hello World Live ", then "Hello World Live". A null name throws
        // NullPointerException.
        Matcher matcher = invalidCharacters.matcher(name);
        title = matcher.replaceAll(" ").trim();

        return this;
    }

    public MyDownloader setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }


    /**
     * Called on each progress event with total bytes as max and bytes received as progress.
     */
    public abstract void onDownloading(int max, int progress);

    /**
     * Receives the downloaded file's path, or for YT the converted ".mp3" path.
     */
    public abstract void onDownloadComplete(String path);

    /**
     * Called when the download fails or FFmpeg fails, but not when the conversion is cancelled.
     */
    public abstract void onDownloadError();

    /**
     * Called from the task's started event, before any progress events.
     */
    public abstract void onFileDownloadStarted();
}
