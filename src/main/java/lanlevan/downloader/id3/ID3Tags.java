package lanlevan.downloader.id3;

import android.graphics.Bitmap;

/**
 * The tags ID3TagUtils writes: title, artist, album and an optional cover. A null value writes no
 * frame.
 */
public class ID3Tags {
    String title;
    String artist;
    String album;
    Bitmap cover;

    public static class Builder {
        private final ID3Tags tags = new ID3Tags();

        public Builder setTitle(String title) {
            tags.title = title;
            return this;
        }

        public Builder setArtist(String artist) {
            tags.artist = artist;
            return this;
        }

        public Builder setAlbum(String album) {
            tags.album = album;
            return this;
        }

        public Builder setCoverBitmap(Bitmap cover) {
            tags.cover = cover;
            return this;
        }

        public ID3Tags build() {
            return tags;
        }
    }
}
