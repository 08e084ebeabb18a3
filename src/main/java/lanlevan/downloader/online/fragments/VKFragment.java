/*
 * VK audio search for the base fragment; each item of response.items becomes a VK MusicModel whose
 * stream URL is already set.
 */
package lanlevan.downloader.online.fragments;

import com.wcl.lib.common.online.MusicModel;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VK audio search; its results carry their songUrl.
 */
public class VKFragment extends BaseMusicFragment {

    @Override
    protected Request request(String keywords, int page) {
        // Offset counts results: page 3 asks for offset=30&count=10.
        return get("https://api.vk.com/method/audio.search?access_token=YOUR_TOKEN&v=5.131&q=" + encode(keywords) + "&offset=" + page * SIZE + "&count=" + SIZE);
    }

    @Override
    protected JSONArray items(JSONObject answer) throws JSONException {
        return answer.getJSONObject("response").getJSONArray("items");
    }

    @Override
    protected MusicModel model(JSONObject o) throws JSONException {
        // Album and its thumb are read from nested objects. An item lacking either throws
        // JSONException, so the page keeps only the items read before it.
        JSONObject album = o.getJSONObject("album");
        MusicModel model = song(MusicModel.Platform.VK, o.getString("id"), o.getString("title"), o.getString("artist"),
                album.getString("title"), album.getJSONObject("thumb").getString("photo_300"));
        model.songUrl = o.getString("url");
        return model;
    }
}
