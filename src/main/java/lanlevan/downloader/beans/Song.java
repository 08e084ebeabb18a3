/*
 * Mutable data holder for one play-list entry. Every field starts as null or zero and changes only
 * through its setter. The type field tells a local MediaStore song from an online result, and
 * platform names the online source.
 */
package lanlevan.downloader.beans;

import android.graphics.Bitmap;

import com.wcl.lib.common.online.MusicModel;

/**
 * One playable song: a MediaStore row (LOCAL) or a resolved online result (ONLINE).
 */
public class Song {
    /**
     * If setType is never called, getType returns null, so code that switches on it must handle
     * null.
     */
    public enum Type {LOCAL, ONLINE}

    private String id;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private long duration;
    /**
     * SongCollector.removeSong matches songs by this value with path.equals, so a song whose path
     * is null is never removed that way.
     */
    private String dataPath;
    private String imageUrl;
    private Type type;
    private MusicModel.Platform platform;
    /**
     * Decoded cover image kept in memory; the setter stores the Bitmap by reference.
     */
    private Bitmap album_icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public MusicModel.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(MusicModel.Platform platform) {
        this.platform = platform;
    }

    public Bitmap getAlbum_icon() {
        return album_icon;
    }

    public void setAlbum_icon(Bitmap album_icon) {
        this.album_icon = album_icon;
    }
}
