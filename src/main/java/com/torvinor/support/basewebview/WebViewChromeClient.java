/*
 * Holds the state of one pending file request: onShowFileChooser saves the page's callback and
 * params, then starts WebViewFileChooserActivity with this client inside a binder.
 * getFileChooserParams, setCameraPhotoUri, createImageFile and createImageUri are public for
 * whoever holds the client, and receivedFileValue answers the page and clears the request. One
 * full-screen video is shown at a time; it is added over a parent, and the web view stays hidden
 * until onHideCustomView.
 */
package com.torvinor.support.basewebview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.landaRen.support.utils.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * Reports the page's progress, shows its full-screen video over the web view's window (or the
 * parent given), and answers its file inputs through WebViewFileChooserActivity.
 */
public class WebViewChromeClient extends WebChromeClient {
    private final Activity activity;
    private final WebView webView;
    private ProgressCallback progressCallback;
    private ViewGroup videoShowParentView;
    private View videoView;
    private CustomViewCallback videoCallback;
    /**
     * Non-null only while a file request waits for its answer.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private FileChooserParams fileChooserParams;
    /**
     * Reset for each new request, so a photo from an earlier request is never returned.
     */
    private Uri cameraPhotoUri;

    public WebViewChromeClient(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setVideoShowParentView(ViewGroup parentView) {
        this.videoShowParentView = parentView;
    }

    /**
     * True between onShowCustomView and onHideCustomView.
     */
    public boolean isVideoFullscreen() {
        return videoView != null;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (progressCallback != null) {
            progressCallback.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Without a parent set, the web view's root view is used and cast to ViewGroup.
        ViewGroup parent = videoShowParentView != null ? videoShowParentView : (ViewGroup) webView.getRootView();
        // A second full-screen request first closes the current one, which also notifies the page.
        if (videoView != null) {
            onHideCustomView();
        }
        videoView = view;
        videoCallback = callback;
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // INVISIBLE rather than GONE, so the web view keeps its layout while the video covers it.
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (videoView == null) {
            return;
        }
        ((ViewGroup) videoView.getParent()).removeView(videoView);
        videoView = null;
        webView.setVisibility(View.VISIBLE);
        // Called after the view is removed, so the page can leave full-screen.
        videoCallback.onCustomViewHidden();
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // a chooser still open is answered with nothing
        receivedFileValue(null, false);
        filePathCallback = callback;
        fileChooserParams = params;
        cameraPhotoUri = null;
        Intent intent = new Intent(activity, WebViewFileChooserActivity.class);
        Bundle bundle = new Bundle();
        // A Binder in a Bundle passes this object by reference within the process, so the activity
        // can reach this same client.
        bundle.putBinder("chromeClient", new ObjectWrapperForBinder(this));
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Returning true means WebView waits for this callback; it must be answered exactly once,
        // even with null.
        return true;
    }

    public FileChooserParams getFileChooserParams() {
        return fileChooserParams;
    }

    public void setCameraPhotoUri(Uri uri) {
        this.cameraPhotoUri = uri;
    }

    /**
     * The chosen documents, or the camera's photo when the result names none; nothing when the
     * choice failed or was cancelled.
     */
    public void receivedFileValue(Intent data, boolean success) {
        if (filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        // Only a successful result yields files; otherwise the page receives null, which it treats
        // as a cancel.
        if (success) {
            // Several picked items come through ClipData, a single one through getData, and a
            // taken photo only through cameraPhotoUri. For example, three picked images give a
            // ClipData with 3 items and results of length 3.
            ClipData clipData = data == null ? null : data.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < results.length; i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data != null && data.getData() != null) {
                results = new Uri[]{data.getData()};
            } else if (cameraPhotoUri != null) {
                results = new Uri[]{cameraPhotoUri};
            }
        }
        LogUtils.d("file chooser result: " + (results == null ? "none" : results.length + " file(s)"));
        filePathCallback.onReceiveValue(results);
        // Cleared so that a repeated call, such as the reset in onShowFileChooser, does nothing.
        filePathCallback = null;
    }

    /**
     * A new photo file under the app's external Pictures, shared through the FileProvider.
     */
    public File createImageFile() throws IOException {
        // App-specific external storage needs no storage permission; the call returns null when
        // that storage is unavailable.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            throw new IOException("no external files dir");
        }
        // createTempFile adds random characters after the prefix, so two files made in the same
        // millisecond still get different names.
        return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
    }

    /**
     * A new image in the shared MediaStore (Android 10).
     */
    public Uri createImageUri() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The insert creates an empty image row for a camera to write into; the resolver may
        // return null instead of a Uri.
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
