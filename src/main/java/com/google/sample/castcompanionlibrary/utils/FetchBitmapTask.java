/*
 * Downloads an image over HTTP on a background thread and decodes it into a Bitmap. When both
 * preferred dimensions are positive, it scales the image up or down to fit those bounds.
 * executeFetch starts the task, doInBackground hands the Uri to downloadBitmap, and downloadBitmap
 * calls scaleBitmap only after a successful decode. A bad URL, a non-200 reply or an I/O error
 * each yield a null result.
 */
package com.google.sample.castcompanionlibrary.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This task fetches a Bitmap for a provided URL on a background thread (not a UI thread) and will
 * optionally scale it.
 */
public abstract class FetchBitmapTask extends AsyncTask<Uri, Void, Bitmap> {

    /**
     * Target box for scaling; the no-argument constructor sets both to 0, which turns scaling off.
     */
    private final int preferredWidth;

    private final int preferredHeight;

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        return downloadBitmap(uris);
    }

    public FetchBitmapTask(int preferredWidth, int preferredHeight) {
        this.preferredWidth = preferredWidth;
        this.preferredHeight = preferredHeight;
    }

    public FetchBitmapTask() {
        this(0, 0);
    }

    protected Bitmap downloadBitmap(Uri... params) {
        Bitmap bitmap = null;

        // Exactly one non-null Uri is handled; zero or several Uris return null without touching
        // the network.
        if (params.length == 1 && params[0] != null) {
            URL url;
            try {
                url = new URL(params[0].toString());
            } catch (MalformedURLException e) {
                return bitmap;
            }
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                    bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap != null && preferredWidth > 0 && preferredHeight > 0) {
                        bitmap = scaleBitmap(bitmap);
                    }
                }
            } catch (IOException e) {
                bitmap = null;
            } finally {
                // Releases the connection on every path, including after an exception.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeFetch(Uri... params) {
        // Uses the shared thread pool so several fetches can run at once, since plain execute() on
        // these platform versions runs tasks one after another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }

    private Bitmap scaleBitmap(Bitmap bitmap) {
        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();
        int width = bmWidth - preferredWidth;
        int height = bmHeight - preferredHeight;

        if (width != 0 || height != 0) {

            // Ends up holding the single factor applied to both axes, the smaller of the two
            // ratios, so the result keeps its aspect ratio and fits inside the box: 400x200 into
            // 100x100 gives ratios 0.25 and 0.5, factor 0.25, result 100x50.
            float widthRatio;
            if (width <= 0 && height <= 0) {
                // A smaller bitmap is scaled up until it meets one bound.
                widthRatio = (float) preferredWidth / (float) bmWidth;
                float heightRatio = (float) preferredHeight / (float) bmHeight;
                widthRatio = Math.min(heightRatio, widthRatio);
            } else {
                widthRatio = (float) preferredWidth / (float) bmWidth;
                float heightRatio = (float) preferredHeight / (float) bmHeight;
                widthRatio = Math.min(heightRatio, widthRatio);
            }
            // Adding 0.5 before the cast rounds to the nearest pixel.
            int newWidth = (int) (0.5f + ((float) bmWidth * widthRatio));
            int newHeight = (int) (0.5f + ((float) bmHeight * widthRatio));
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        }
        return bitmap;
    }

}
