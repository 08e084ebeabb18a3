/*
 * Jamendo track search for the base fragment, paged by offset. Besides the common fields, it fills
 * each result's album id and direct audio URL.
 */
package lanlevan.downloader.online.fragments;

import com.wcl.lib.common.online.MusicModel;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jamendo search on the tracks API.
 */
public class JMDFragment extends BaseMusicFragment {

    @Override
    protected Request request(String keywords, int page) {
        // Offset counts results, not pages: page 2 with SIZE 10 gives offset=20&limit=10.
        return get("https://api.jamendo.com/v3.0/tracks/?client_id=YOUR_CLIENT_ID&format=json&search=" + encode(keywords) + "&offset=" + page * SIZE + "&limit=" + SIZE);
    }

    @Override
    protected JSONArray items(JSONObject answer) throws JSONException {
        return answer.getJSONArray("results");
    }

    @Override
    protected MusicModel model(JSONObject o) throws JSONException {
        MusicModel model = song(MusicModel.Platform.JMD, o.getString("id"), o.getString("name"), o.getString("artist_name"),
                o.getString("album_name"), o.getString("album_image"));
        model.albumId = o.getString("album_id");
        // The audio field is the stream itself, so these results carry a songUrl from the search.
        model.songUrl = o.getString("audio");
        return model;
    }
}
