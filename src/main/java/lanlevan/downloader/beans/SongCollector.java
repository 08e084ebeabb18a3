package lanlevan.downloader.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The one play list, shared by every screen and MusicService; "number" in the control broadcasts
 * is an index into it.
 */
public class SongCollector {
    private static final List<Song> songsList = new ArrayList<>();
    private static Song song;

    /**
     * Copies the given songs, so a caller that keeps changing its own list does not change the
     * play list.
     */
    public static void setSongsList(List<Song> songs) {
        songsList.clear();
        songsList.addAll(songs);
    }

    public static List<Song> getSongsList() {
        return songsList;
    }

    public static int size() {
        return songsList.size();
    }

    public static Song getSong(int position) {
        return songsList.get(position);
    }

    public static void addSong(Song song) {
        songsList.add(song);
    }

    /**
     * Drops every song whose file is at the given path.
     */
    public static void removeSong(String path) {
        for (int i = songsList.size() - 1; i >= 0; i--) {
            if (path.equals(songsList.get(i).getDataPath())) {
                songsList.remove(i);
            }
        }
    }

    public static void clear() {
        songsList.clear();
    }

    /**
     * The song chosen last from an online result.
     */
    public static void setSong(Song song) {
        SongCollector.song = song;
    }
}
