/*
 * Kuwo search for the base fragment. Each request carries the cookie from App.getMyMusic(), and
 * each item of data.list becomes a KW MusicModel keyed by rid.
 */
package lanlevan.downloader.online.fragments;

import com.wcl.lib.common.online.MusicModel;

import lanlevan.downloader.App;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kuwo search; the request carries the configured Kuwo cookie.
 */
public class KWFragment extends BaseMusicFragment {

    @Override
    protected Request request(String keywords, int page) {
        // pn is 1-based, so the fragment's page 0 is sent as pn=1; rn is the page size.
        String url = "http://www.kuwo.cn/api/www/search/searchMusicBykeyWord?key=" + encode(keywords) + "&pn=" + (page + 1) + "&rn=" + SIZE;
        // The cookie is read on every call, so a changed value applies from the next page or
        // search.
        return new Request.Builder().url(url).addHeader("Cookie", App.getMyMusic().kwCookie).build();
    }

    @Override
    protected JSONArray items(JSONObject answer) throws JSONException {
        return answer.getJSONObject("data").getJSONArray("list");
    }

    @Override
    protected MusicModel model(JSONObject o) throws JSONException {
        return song(MusicModel.Platform.KW, o.getString("rid"), o.getString("name"), o.getString("artist"), o.getString("album"), o.getString("pic"));
    }
}
