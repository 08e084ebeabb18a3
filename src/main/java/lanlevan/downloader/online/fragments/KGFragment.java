/*
 * Kugou search: each item of data.info becomes an MG MusicModel keyed by its hash.
 */
package lanlevan.downloader.online.fragments;

import com.wcl.lib.common.online.MusicModel;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kugou search. MusicModel has no Kugou platform, so results are MG, the one platform of no other
 * tab.
 */
public class KGFragment extends BaseMusicFragment {

    @Override
    protected Request request(String keywords, int page) {
        // Kugou pages start at 1, so the fragment's page 0 is sent as page=1 and page 2 as page=3.
        return get("http://mobilecdn.kugou.com/api/v3/search/song?format=json&keyword=" + encode(keywords) + "&page=" + (page + 1) + "&pagesize=" + SIZE);
    }

    @Override
    protected JSONArray items(JSONObject answer) throws JSONException {
        return answer.getJSONObject("data").getJSONArray("info");
    }

    @Override
    protected MusicModel model(JSONObject o) throws JSONException {
        // A missing field throws JSONException, which ends the page at the items read so far.
        return song(MusicModel.Platform.MG, o.getString("hash"), o.getString("songname"), o.getString("singername"),
                o.getString("album_name"), o.getString("imgurl"));
    }
}
