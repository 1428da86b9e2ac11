/*
 * Runs the now-playing request off the main thread and pushes the result to MediaPlayerService.
 * post is the shared blocking HTTP helper that StreamStatus and UpdateCheck also use: it sends a
 * fixed form to the devapi base plus an endpoint and parses the body as one JSON object. b cancels
 * any earlier Task before starting a new one, so task tracks at most one fetch. onPostExecute runs
 * on the main thread, where it calls into the service.
 */
package androidx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import radio.gera.rock.app.R;
import radio.gera.rock.app.services.MediaPlayerService;

/**
 * Now playing: asks the radio's server (tocando.php, answering "album", "interprete" and "capa", the
 * cover's address) in the background and hands the song to the service's UI callback and notification.
 */
public class NowPlayingUpdater {

    public Task task;

    /** Posts the app's form, the fields the programme list sends, to devapi + endpoint; reads the JSON answer. */
    public static JSONObject post(Context context, String endpoint) throws Exception {
        FormBody form = new FormBody.Builder()
                .add("cliente", context.getString(R.string.radApp))
                .add("APPID", context.getString(R.string.idApp))
                .add("bundle_id", "YOUR_BUNDLE_ID")
                .add("token", context.getString(R.string.token))
                .add("plataforma", "android")
                .build();
        Request request = new Request.Builder().url(context.getString(R.string.devapi) + endpoint).post(form).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Turning non-2xx answers into an IOException means callers see every failure as an
            // exception. try-with-resources closes the response either way.
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            return new JSONObject(response.body().string());
        }
    }

    /** Fetches the song now playing for the service. */
    public void b(MediaPlayerService service) {
        a();
        task = new Task(service);
        task.execute();
    }

    /** Stops a fetch under way; its answer is dropped. */
    public void a() {
        // cancel(true) interrupts the worker thread and makes AsyncTask skip onPostExecute, which
        // is how a stale answer is dropped.
        if (task != null) task.cancel(true);
        task = null;
    }

    public static class Task extends AsyncTask<Void, Void, JSONObject> {
        private final MediaPlayerService service;
        private Bitmap cover;

        Task(MediaPlayerService service) {
            this.service = service;
        }

        @Override
        protected JSONObject doInBackground(Void... none) {
            try {
                JSONObject answer = post(service, "tocando.php");
                String coverUrl = answer.optString("capa");
                // A missing "capa" gives an empty string from optString, so the cover request is
                // skipped and cover stays null.
                if (!coverUrl.isEmpty()) {
                    // A failure while fetching the cover falls to the outer catch and drops the
                    // whole answer, not just the image.
                    try (Response image = new OkHttpClient().newCall(new Request.Builder().url(coverUrl).build()).execute()) {
                        // decodeStream gives null for data it cannot decode, so cover can be null
                        // even when an address was sent.
                        cover = BitmapFactory.decodeStream(image.body().byteStream());
                    }
                }
                return answer;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject answer) {
            if (answer == null) return;
            String album = answer.optString("album");
            String interpreter = answer.optString("interprete");
            // The callback gets the cover's address, while the service gets the bitmap decoded in
            // the background.
            if (service.uiCallback != null) service.uiCallback.a(album, interpreter, answer.optString("capa"));
            service.updateTrackInfo(album, interpreter, cover);
        }
    }
}
