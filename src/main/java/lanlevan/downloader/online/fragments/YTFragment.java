package lanlevan.downloader.online.fragments;

import com.wcl.lib.common.online.MusicModel;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * YouTube video search; the page token is the offset. OnlineAdapter downloads YT results with
 * albumId as the album and albumName as the artist, so albumName holds the channel too and albumId
 * "YouTube".
 */
public class YTFragment extends BaseMusicFragment {

    @Override
    protected Request request(String keywords, int page) {
        return get("https://www.googleapis.com/youtube/v3/search?part=snippet&type=video&key=YOUR_API_KEY&q=" + encode(keywords) + "&pageToken=" + page * SIZE + "&maxResults=" + SIZE);
    }

    @Override
    protected JSONArray items(JSONObject answer) throws JSONException {
        return answer.getJSONArray("items");
    }

    @Override
    protected MusicModel model(JSONObject o) throws JSONException {
        JSONObject snippet = o.getJSONObject("snippet");
        String channel = snippet.getString("channelTitle");
        MusicModel model = song(MusicModel.Platform.YT, o.getJSONObject("id").getString("videoId"), snippet.getString("title"), channel,
                channel, snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url"));
        model.albumId = "YouTube";
        return model;
    }
}
