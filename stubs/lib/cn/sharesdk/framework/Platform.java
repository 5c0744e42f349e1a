/*
 * Stand-in for Platform of ShareSDK (cn.sharesdk.framework, not served by any registry). share()
 * builds an ACTION_SEND intent from the params (a video or image file as a stream, or text with the
 * title, title URL and image URL), starts Android's chooser with it and, once handed off, reports
 * onComplete to the listener; a failure to hand off is reported as onError. Both on the main thread.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_VIDEO = 6;

    /** The action code passed to the listener. */
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public Context getContext() {
        return context;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub, share never calls onCancel and reports onComplete as soon as the chooser
     * starts, whether or not anything was shared. ShareSDK instead reports a share the user
     * abandons through onCancel.
     */
    public void share(ShareParams sp) {
        try {
            if (context == null) {
                throw new IllegalStateException("ShareSDK has no context");
            }
            Intent send = buildIntent(sp);
            Intent chooser = Intent.createChooser(send, sp.title != null ? sp.title : getName());
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(chooser);
        } catch (final Exception e) {
            report(new Runnable() {
                @Override
                public void run() {
                    listener.onError(Platform.this, ACTION_SHARE, e);
                }
            });
            return;
        }
        report(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    private void report(Runnable r) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    Intent buildIntent(ShareParams sp) throws IOException {
        Intent send = new Intent(Intent.ACTION_SEND);
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(sp.text)) {
            text.append(sp.text);
        }
        if (!TextUtils.isEmpty(sp.titleUrl)) {
            text.append(text.length() > 0 ? "\n" : "").append(sp.titleUrl);
        }
        if (!TextUtils.isEmpty(sp.imageUrl)) {
            text.append(text.length() > 0 ? "\n" : "").append(sp.imageUrl);
        }
        File stream = null;
        String type = "text/plain";
        if (sp.shareType == SHARE_VIDEO && !TextUtils.isEmpty(sp.filePath)) {
            stream = new File(sp.filePath);
            type = "video/*";
        } else if (sp.shareType == SHARE_VIDEO && !TextUtils.isEmpty(sp.imagePath)) {
            stream = new File(sp.imagePath);
            type = "video/*";
        } else if (!TextUtils.isEmpty(sp.imagePath)) {
            stream = new File(sp.imagePath);
            type = "image/*";
        } else if (sp.imageData != null) {
            stream = new File(context.getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
            OutputStream out = new FileOutputStream(stream);
            try {
                sp.imageData.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            type = "image/*";
        } else if (!TextUtils.isEmpty(sp.filePath)) {
            stream = new File(sp.filePath);
            type = "*/*";
        }
        if (stream != null) {
            if (!stream.exists()) {
                throw new IOException("no such file: " + stream);
            }
            send.putExtra(Intent.EXTRA_STREAM, uriFor(stream));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        send.setType(type);
        if (text.length() > 0) {
            send.putExtra(Intent.EXTRA_TEXT, text.toString());
        }
        if (!TextUtils.isEmpty(sp.title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, sp.title);
        }
        return send;
    }

    /** A content URI from the app's FileProvider where it covers the file, else a file URI. */
    private Uri uriFor(File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }

    public static class ShareParams {

        String text;
        String title;
        String titleUrl;
        String site;
        String imagePath;
        String imageUrl;
        String filePath;
        Bitmap imageData;
        int shareType = SHARE_TEXT;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setSite(String site) {
            // This stub stores site, but buildIntent never reads it, so it reaches no app.
            // ShareSDK passes it on as the name of the sharing website, which QZone shows.
            this.site = site;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
