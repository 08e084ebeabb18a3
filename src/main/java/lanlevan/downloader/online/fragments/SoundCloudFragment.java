/*
 * SoundCloud track search for the base fragment; each collection item becomes an SC MusicModel
 * keyed by the track id, with no songUrl.
 */
package lanlevan.downloader.online.fragments;

import com.wcl.lib.common.online.MusicModel;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SoundCloud track search.
 */
public class SoundCloudFragment extends BaseMusicFragment {

    @Override
    protected Request request(String keywords, int page) {
        // Paged by result offset: page 1 gives offset=10&limit=10.
        return get("https://api-v2.soundcloud.com/search/tracks?client_id=YOUR_CLIENT_ID&q=" + encode(keywords) + "&offset=" + page * SIZE + "&limit=" + SIZE);
    }

    @Override
    protected JSONArray items(JSONObject answer) throws JSONException {
        return answer.getJSONArray("collection");
    }

    @Override
    protected MusicModel model(JSONObject o) throws JSONException {
        // Artist and album come from the nested user and publisher_metadata objects. A track
        // without either throws, and the page ends at the tracks read before it.
        return song(MusicModel.Platform.SC, o.getString("id"), o.getString("title"), o.getJSONObject("user").getString("username"),
                o.getJSONObject("publisher_metadata").getString("album_title"), o.getString("artwork_url"));
    }
}
