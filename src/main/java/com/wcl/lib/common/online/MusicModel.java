package com.wcl.lib.common.online;

import android.graphics.Bitmap;

/**
 * One search result of an online platform. songUrl is the playable stream, set by the search
 * (VK) or resolved when the result is played or downloaded.
 */
public class MusicModel {
    public enum Platform {YT, SC, VK, KW, WY, YN, QQ, JMD, MG}

    public String id;
    public String songName;
    public String artistName;
    public String albumName;
    public String albumId;
    public String imageUrl;
    public String songUrl;
    public Platform platform;
    public Bitmap bitmap;

    public String getId() {
        return id;
    }

    public String getSongName() {
        return songName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public Platform getPlatform() {
        return platform;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
