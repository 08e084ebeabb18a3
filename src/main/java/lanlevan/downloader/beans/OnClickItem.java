/*
 * Callback for a tap on a song row and for its delete action.
 */
package lanlevan.downloader.beans;

public interface OnClickItem {
    void onClick(Song item);
    void onDelete(Song item);

}
