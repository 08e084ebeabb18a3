package com.wcl.lib.common.youtube;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves a SoundCloud track id to its 128 kbit/s mp3 stream URL, as GetVideoStreamTask does
 * for YouTube.
 */
public class GetSoundCloudStreamTask extends GetVideoStreamTask {

    public GetSoundCloudStreamTask(String id, GetDesiredStreamListener listener, boolean flag) {
        super(id, listener, flag);
    }

    @Override
    protected String url() {
        return "https://api-v2.soundcloud.com/tracks/" + id + "/streams?client_id=YOUR_CLIENT_ID";
    }

    @Override
    protected String read(JSONObject answer) throws JSONException {
        return answer.getString("http_mp3_128_url");
    }
}
