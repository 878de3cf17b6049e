/*
 * Shows a list of twenty rows, each labelled "Image n" and showing the app's icon, which an
 * AsyncTask decodes off the UI thread. getView reuses a recycled row when it gets one, clears the
 * row's old image, tags the ImageView with the row's current position and starts one task per
 * call. The task compares that tag in onPostExecute before it sets the bitmap. A row recycled for
 * another position in the meantime therefore keeps its newer image.
 */
package com.bravadex.askedasynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Demo list whose row images are decoded off the UI thread by an AsyncTask.
 */
public class DemoImageAdapter extends BaseAdapter {

    /**
     * The row count is fixed. Positions run from 0 to 19.
     */
    private static final int COUNT = 20;

    private final Context context;

    public DemoImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public Object getItem(int position) {
        // The label is one-based, so position 0 reads "Image 1" and position 19 reads "Image 20".
        return "Image " + (position + 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.activity_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getItem(position));
        ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
        // Clearing first keeps a recycled row from showing the previous position's bitmap until
        // the new decode finishes.
        icon.setImageDrawable(null);
        // The tag records the position this row now shows. Each task checks it against its own
        // position before it draws.
        icon.setTag(position);
        // A new task starts on every getView call, including repeat calls for the same row.
        // Nothing is cached, so the icon is decoded again each time.
        new ImageTask(icon, position).execute();
        return convertView;
    }

    private class ImageTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView view;
        private final int position;

        ImageTask(ImageView view, int position) {
            this.view = view;
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // This decodes the application's own icon resource. It runs on a background thread, so
            // the UI thread never blocks on decoding.
            return BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // a recycled row may show another position by now
            if (Integer.valueOf(position).equals(view.getTag())) {
                // The bitmap is applied only when the tag still equals the position this task was
                // created for.
                view.setImageBitmap(bitmap);
            }
        }
    }
}
