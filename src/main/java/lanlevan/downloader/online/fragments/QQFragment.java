/*
 * QQ Music search for the base fragment; each item of data.list becomes a QQ MusicModel keyed by
 * songmid.
 */
package lanlevan.downloader.online.fragments;

import com.wcl.lib.common.online.MusicModel;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ Music search through the same mirror as its url requests.
 */
public class QQFragment extends BaseMusicFragment {

    @Override
    protected Request request(String keywords, int page) {
        // pageNo is 1-based: the fragment's page 0 is sent as pageNo=1.
        return get("https://api.qq.music-mirror.example/search?key=" + encode(keywords) + "&pageNo=" + (page + 1) + "&pageSize=" + SIZE);
    }

    @Override
    protected JSONArray items(JSONObject answer) throws JSONException {
        return answer.getJSONObject("data").getJSONArray("list");
    }

    @Override
    protected MusicModel model(JSONObject o) throws JSONException {
        // Only the first singer is kept as the artist. An empty singer array throws and ends the
        // page at that item.
        return song(MusicModel.Platform.QQ, o.getString("songmid"), o.getString("songname"),
                o.getJSONArray("singer").getJSONObject(0).getString("name"), o.getString("albumname"), o.getString("cover"));
    }
}
