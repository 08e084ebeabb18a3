package com.wcl.lib.common.youtube;

import android.net.Uri;
import android.os.AsyncTask;

import com.wcl.lib.common.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Resolves a YouTube video id to its audio stream URL (the first adaptive format of the video's
 * info) off the main thread, and reports the stream or the error to the listener on the main
 * thread.
 */
public class GetVideoStreamTask extends AsyncTask<Void, Void, String> {
    protected final String id;
    private final GetDesiredStreamListener listener;
    private String error;

    /**
     * The flag is what callers pass (false); it is not read.
     */
    public GetVideoStreamTask(String id, GetDesiredStreamListener listener, boolean flag) {
        this.id = id;
        this.listener = listener;
    }

    public void executeInParallel() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    protected String url() {
        return "https://www.youtube.com/get_video_info?video_id=" + id + "&format=json";
    }

    protected String read(JSONObject answer) throws JSONException {
        return answer.getJSONObject("streamingData").getJSONArray("adaptiveFormats").getJSONObject(0).getString("url");
    }

    @Override
    protected String doInBackground(Void... voids) {
        try (Response response = HttpUtils.getOkhttpClient().newCall(new Request.Builder().url(url()).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return read(new JSONObject(response.body().string()));
        } catch (IOException | JSONException e) {
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String url) {
        if (url == null) {
            listener.onGetDesiredStreamError(error);
        } else {
            listener.onGetDesiredStream(new StreamMetaData(Uri.parse(url)));
        }
    }
}
