/*
 * Shows one programme entry, passed in the launching intent, as a locally built HTML page in a
 * WebView. buildPageHtml assembles the page from the entry's fields, the presenter and time
 * fragments and the image URL, and initViews loads it once. VideoChromeClient moves fullscreen
 * video from the WebView into a separate container and back. It shares customView and
 * customViewCallback with the activity. A non-null customView means fullscreen is showing, and the
 * back key and onStop check this first.
 */
package radio.gera.rock.app.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.Programme;
import androidx.appcompat.app.AppCompatActivity;
import androidx.ExtraKey;

import radio.gera.rock.app.R;

public class DetailsActivity extends AppCompatActivity {

    public View customView;
    public WebView webView;
    public ProgressBar progressBar;
    public FrameLayout videoContainer;
    public VideoChromeClient chromeClient;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public Programme item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Requires a Serializable Programme under ExtraKey.ID.key(); ListActivity supplies one
        // when a row is tapped.
        item = (Programme) getIntent().getExtras().getSerializable(ExtraKey.ID.key());

        initViews();
    }

    public final void initViews() {

        videoContainer = findViewById(R.id.customViewContainer);
        webView = findViewById(R.id.webView1);
        progressBar = findViewById(R.id.progressBar1);

        // Kept in a field so hideCustomView reaches the client that holds the fullscreen state.
        chromeClient = new VideoChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // The HTML is generated once here; with no base URL given, the stylesheet and icon font
        // are referenced by absolute URLs.
        webView.loadDataWithBaseURL(null, buildPageHtml(), "text/html", "utf-8", null);
        webView.clearCache(true);
        // Replaces the plain WebViewClient set earlier; only the last client set receives
        // callbacks.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("http://") || url != null && url.startsWith("https://")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public final String buildTimeHtml() {
        // Both the start and end values must be non-null and each is HTML-escaped; otherwise the
        // block is an empty string and the page omits it, as the presenter block also does.
        if (item.f != null && item.g != null)
            return "<p class='lead'><i style='font-size:16px; position: relative; top:3px;' class='material-icons'>query_builder</i> " + getString(R.string.inicio) + " " + TextUtils.htmlEncode(item.f) + " / " + getString(R.string.fim) + " " + TextUtils.htmlEncode(item.g) + "</p><hr/>";
        return "";
    }

    public final String buildPresenterHtml() {
        if (item.h != null)
            return "<p class='lead'>" + getString(R.string.locutor) + " " + TextUtils.htmlEncode(item.h) + "</p><hr/>";
        return "";
    }

    /**
     * Unlike the null-checked heading, presenter and time values, item.e must be non-null and is
     * inserted unescaped as markup. Escaped tags are decoded after the width and height rewrite,
     * and only then does each <iframe get border and scrolling attributes, so "&lt;iframe
     * src=v&gt;" becomes "<br/><br/><iframe frameborder='0' scrolling='auto'  src=v>".
     */
    public final String buildPageHtml() {
        return "<!DOCTYPE html>" +
                "<html lang='pt-br' xmlns='http://www.w3.org/1999/xhtml' >" +
                "<head>" +
                "<meta http-equiv='content-type' content='text/html;charset=utf-8'>" +
                "<link rel='stylesheet' href='https://fonts.googleapis.com/icon?family=Material+Icons'>" +
                "<meta http-equiv='X-UA-Compatible' content='IE=6,IE=7,IE=8,IE=9,IE=10,IE=edge,chrome=1'>" +
                "<meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1.0'>" +
                "<meta name='description' content=''>" +
                "<meta name='author' content=''>" +
                "<link href='file:///android_asset/css/bootstrap.min.css' rel='stylesheet'>" +
                "</head>" +
                "<body>" +
                "<div class='container'>" +
                "<div class='row'>" +
                "<div class='col-lg-8'>" +
                "<h3>" + (item.b != null ? TextUtils.htmlEncode(item.b) : "") + "</h3>" +
                "<hr/>" + buildPresenterHtml() + buildTimeHtml() +
                "<div align='center' ><img class='img-responsive' src='" + TextUtils.htmlEncode(getImageUrl()) + "' alt=''>" +
                "</div>" +
                "<hr/>" +
                "<div class='lead'>" +
                item.e.replace("width=", "width='100%'").replace("height=", "height='40%'")
                        .replace("&gt;", ">").replace("&lt;", "<")
                        .replace("<iframe", "<br/><br/><iframe frameborder='0' scrolling='auto' ") +
                "<br/><br/>" +
                "</div>" +
                "</div>" +
                "</body>" +
                "</html>";
    }

    /**
     * Uses the remote image only when a network is active and item.d is at least two characters
     * long, measured before trimming; otherwise it uses the bundled noimage asset. The URL is
     * trimmed and every space is removed, so " a b.jpg " becomes "ab.jpg".
     */
    public final String getImageUrl() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && item.d.length() != 0 && item.d.length() != 1) {
            Log.e("item", item.d);
            return item.d.trim().replace(" ", "");
        } else return "file:///android_asset/noimage.jpeg";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves fullscreen video, then steps back in WebView history, and only then
        // falls through to the default, which finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCustomViewShowing()) {
                hideCustomView();
                return true;
            } else if (customView == null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen exits fullscreen, so the video view is detached and the orientation
        // is back to portrait before the activity stops.
        if (isCustomViewShowing())
            hideCustomView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }

    public boolean isCustomViewShowing() {
        // customView is non-null exactly between an accepted onShowCustomView and the next
        // onHideCustomView.
        return customView != null;
    }

    /**
     * Handles fullscreen video and load progress for the WebView; the fullscreen state lives in
     * the activity's customView and customViewCallback fields.
     */
    public class VideoChromeClient extends WebChromeClient {

        public View progressView;

        public VideoChromeClient() {

        }

        @Override
        public View getVideoLoadingProgressView() {
            if (progressView == null) {
                LayoutInflater inflater = LayoutInflater.from(DetailsActivity.this);
                progressView = inflater.inflate(R.layout.content_video, null);
            }
            return progressView;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; both overloads share one path.
            onShowCustomView(view, callback);
        }

        @SuppressLint("NewApi")
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // Rotation is unlocked before the duplicate check, so even a refused request leaves
            // sensor orientation in effect.
            DetailsActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

            // Only one fullscreen view is allowed at a time: a second request is refused by
            // telling the WebView its view is already hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            webView.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            videoContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            progressBar.setProgress(newProgress);

            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            DetailsActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (customView == null) {
                return;
            } else {
                webView.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                customView.setVisibility(View.GONE);
                // Remove the custom view from its container.
                videoContainer.removeView(customView);
                // The WebView is told its view is gone before customView is cleared, which makes
                // isCustomViewShowing false again.
                customViewCallback.onCustomViewHidden();
                customView = null;
            }
        }

    }

}
