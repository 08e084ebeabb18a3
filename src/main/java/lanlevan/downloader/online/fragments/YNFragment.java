/*
 * Builds a keyword search request by page number, takes the array under music from the JSON
 * answer, and turns each entry into a YN-platform MusicModel through the inherited song helper.
 */
package lanlevan.downloader.online.fragments;

import com.wcl.lib.common.online.MusicModel;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chiasenhac search (10 results a page).
 */
public class YNFragment extends BaseMusicFragment {

    @Override
    protected Request request(String keywords, int page) {
        // The service counts pages from 1, so page 0 is sent as page=1 and page 2 as page=3.
        return get("http://old.chiasenhac.vn/api/search.php?code=YOUR_API_CODE&return=json&q=" + encode(keywords) + "&page=" + (page + 1));
    }

    @Override
    protected JSONArray items(JSONObject answer) throws JSONException {
        // An answer without music throws JSONException rather than giving an empty list.
        return answer.getJSONArray("music");
    }

    @Override
    protected MusicModel model(JSONObject o) throws JSONException {
        return song(MusicModel.Platform.YN, o.getString("music_id"), o.getString("music_title"), o.getString("music_artist"),
                o.getString("music_album"), o.getString("cover_image"));
    }
}
