/*
 * Performs a GET on the given URL on the loader's background thread, collects the whole body in
 * memory and parses it as one JSON object, which is delivered to the caller's LoaderCallbacks; an
 * IOException while reading or a malformed body yields null instead.
 */
package com.beltelix.android.wordwolfmaker;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loaderクラス
 * 非同期通信をシンプルにするクラス
 */
public class JsonLoader extends AsyncTaskLoader<JSONObject> {

    private String urlText;

    public JsonLoader(Context context, String text) {
        super(context);
        urlText = text;
    }

    @Override
    public JSONObject loadInBackground() {
        URL url = null;
        try {
            url = new URL(urlText);
        } catch (IOException e) {
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("GET");
            con.connect();
        } catch (IOException e) {
        }

        BufferedInputStream bis = null;
        JSONObject jsonObject = null;
        try {
            bis = new BufferedInputStream(con.getInputStream());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int size;
            // read returns -1 only at end of stream; each chunk of up to 1024 bytes is appended in
            // order.
            while ((size = bis.read(buf)) != -1) {
                if (size > 0) {
                    bos.write(buf, 0, size);
                }
            }
            // The bytes are decoded with the platform default charset.
            jsonObject = new JSONObject(new String(bos.toByteArray()));
        } catch (IOException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection whether or not the body parsed.
            if (con != null) con.disconnect();
        }

        return jsonObject;
    }
}
