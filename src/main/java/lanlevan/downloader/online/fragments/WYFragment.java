/*
 * Builds a keyword search request paged by result offset, takes the song array from result.songs
 * in the JSON answer, and turns each song object into a WY-platform MusicModel through the
 * inherited song helper.
 */
package lanlevan.downloader.online.fragments;

import com.wcl.lib.common.online.MusicModel;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WY (NetEase) search through the same mirror as its url requests.
 */
public class WYFragment extends BaseMusicFragment {

    @Override
    protected Request request(String keywords, int page) {
        // The page becomes an offset of page × SIZE results, so page 0 starts at 0 and page 2 at 2
        // × SIZE.
        return get("http://music.music-mirror.example/apiMix/search?keywords=" + encode(keywords) + "&offset=" + page * SIZE + "&limit=" + SIZE);
    }

    @Override
    protected JSONArray items(JSONObject answer) throws JSONException {
        // An answer lacking result or songs throws JSONException instead of giving an empty list.
        return answer.getJSONObject("result").getJSONArray("songs");
    }

    @Override
    protected MusicModel model(JSONObject o) throws JSONException {
        JSONObject album = o.getJSONObject("album");
        // Only the first artist is kept, and an empty artists array throws JSONException.
        return song(MusicModel.Platform.WY, o.getString("id"), o.getString("name"),
                o.getJSONArray("artists").getJSONObject(0).getString("name"), album.getString("name"), album.getString("picUrl"));
    }
}
