/*
 * Stand-in for the photo-selector library's picker screen (see com.ts.photoselector.model.
 * PhotoModel). It lists the device's images (MediaStore), newest first, in a grid; a tap selects
 * or clears one (at most "limit_select_count", default 1; paths in "select_paths" are already
 * taken and not listed), the OK button returns them as the "photos" extra (ArrayList of
 * PhotoModel) with the caller's "item_id"; back cancels.
 */
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.ts.photoselector.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorActivity extends Activity {

    public static final String KEY_PHOTOS = "photos";
    public static final String KEY_LIMIT = "limit_select_count";
    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_SELECTED_PATHS = "select_paths";

    private final List<String> paths = new ArrayList<>();
    private final List<String> picked = new ArrayList<>();
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageLoaderHelper.initImageLoader(this);
        limit = Math.max(1, getIntent().getIntExtra(KEY_LIMIT, 1));
        List<String> taken = getIntent().getStringArrayListExtra(KEY_SELECTED_PATHS);
        for (String path : images()) {
            if (taken == null || !taken.contains(path)) {
                paths.add(path);
            }
        }

        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setPadding(4, 4, 4, 4);
                String path = getItem(position);
                view.setBackgroundColor(picked.contains(path) ? Color.BLUE : Color.TRANSPARENT);
                ImageLoader.getInstance().displayImage("file://" + path, view);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                if (picked.contains(path)) {
                    picked.remove(path);
                } else if (picked.size() < limit) {
                    picked.add(path);
                }
                ((ArrayAdapter<?>) grid.getAdapter()).notifyDataSetChanged();
            }
        });

        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPicked();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void finishWithPicked() {
        ArrayList<PhotoModel> photos = new ArrayList<>();
        for (String path : picked) {
            photos.add(new PhotoModel(path));
        }
        Intent data = new Intent();
        data.putExtra(KEY_PHOTOS, photos);
        data.putExtra(KEY_ITEM_ID, getIntent().getStringExtra(KEY_ITEM_ID));
        setResult(RESULT_OK, data);
        finish();
    }

    private List<String> images() {
        List<String> found = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return found;
        }
        try {
            while (cursor.moveToNext()) {
                found.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return found;
    }
}
