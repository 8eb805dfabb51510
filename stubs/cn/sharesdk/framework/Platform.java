/*
 * Stand-in for ShareSDK's platform (not on Maven Central). A platform is its app: isClientValid
 * tells whether one of the app's packages is installed, and share hands the content to that app
 * with a send Intent, then tells the listener: onComplete when the app took it, onError when it
 * can't (MobSDK not set up, the platform not configured, the app missing or taking no such
 * content). Cancelling happens in the other app; its listener hears of it from there.
 */
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.mob.MobSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String[] packages;
    private PlatformActionListener listener;

    protected Platform(String name, String... packages) {
        this.name = name;
        this.packages = packages;
    }

    public boolean isClientValid() {
        return installedPackage() != null;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        Context context = MobSDK.getContext();
        try {
            if (context == null || !MobSDK.isPolicyGranted()) {
                throw new IllegalStateException("MobSDK is not initialised or its policy not granted");
            }
            HashMap<String, Object> devInfo = ShareSDK.getDevInfo(name);
            if (devInfo == null || !"true".equals(String.valueOf(devInfo.get("Enable")))) {
                throw new IllegalStateException(name + " is not configured");
            }
            String app = installedPackage();
            if (app == null) throw new IllegalStateException(name + " is not installed");
            Intent intent = toIntent(context, params).setPackage(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                throw new ActivityNotFoundException(app + " takes no " + intent.getType());
            }
            context.startActivity(intent);
        } catch (Exception e) {
            if (listener != null) listener.onError(this, ACTION_SHARE, e);
            return;
        }
        // In this stub the listener hears back before share returns, on the caller's thread, and
        // onComplete only means the other app was started; ShareSDK's share runs asynchronously
        // and calls the listener from a thread of its own.
        if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<>());
    }

    private String installedPackage() {
        Context context = MobSDK.getContext();
        if (context == null) return null;
        for (String app : packages) {
            try {
                context.getPackageManager().getPackageInfo(app, 0);
                return app;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    private static Intent toIntent(Context context, ShareParams params) throws Exception {
        ArrayList<Uri> images = new ArrayList<>();
        if (params.shareType != SHARE_TEXT) {
            if (!TextUtils.isEmpty(params.imagePath)) images.add(Uri.fromFile(new File(params.imagePath)));
            if (params.imageArray != null) {
                for (String image : params.imageArray) {
                    if (TextUtils.isEmpty(image)) continue;
                    images.add(image.startsWith("http") ? Uri.parse(image) : Uri.fromFile(new File(image)));
                }
            }
            if (params.imageData != null) {
                File file = new File(context.getCacheDir(), "share_image.png");
                try (OutputStream out = new FileOutputStream(file)) {
                    params.imageData.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                images.add(Uri.fromFile(file));
            }
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{params.text, params.url != null ? params.url : params.titleUrl, params.imageUrl}) {
            if (TextUtils.isEmpty(part)) continue;
            if (text.length() > 0) text.append('\n');
            text.append(part);
        }
        Intent intent = new Intent(images.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (images.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        } else if (images.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, images.get(0));
        }
        intent.setType(images.isEmpty() ? "text/plain" : "image/*");
        if (text.length() > 0) intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (!TextUtils.isEmpty(params.title)) intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        return intent;
    }

    public static class ShareParams {
        private String text, title, url, titleUrl, site, siteUrl, hashtag, quote, imageUrl, imagePath;
        private String[] imageArray;
        private Bitmap imageData;
        private int shareType;

        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getTitleUrl() { return titleUrl; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public String getSite() { return site; }
        public void setSite(String site) { this.site = site; }
        public String getSiteUrl() { return siteUrl; }
        public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
        public String getHashtag() { return hashtag; }
        public void setHashtag(String hashtag) { this.hashtag = hashtag; }
        public String getQuote() { return quote; }
        public void setQuote(String quote) { this.quote = quote; }
        public String getImageUrl() { return imageUrl; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public String getImagePath() { return imagePath; }
        public void setImagePath(String imagePath) { this.imagePath = imagePath; }
        public String[] getImageArray() { return imageArray; }
        public void setImageArray(String[] imageArray) { this.imageArray = imageArray; }
        public Bitmap getImageData() { return imageData; }
        public void setImageData(Bitmap imageData) { this.imageData = imageData; }
        public int getShareType() { return shareType; }
        public void setShareType(int shareType) { this.shareType = shareType; }
    }
}
