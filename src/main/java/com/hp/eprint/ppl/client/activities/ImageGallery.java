/*
 * Shows the device's images in a grid backed by the cursor from FileSystemTools.getImageCursor.
 * Each cell is a square ImageView sized from a density-independent thumbnail size. It is filled
 * with the MediaStore micro thumbnail for the row's id, or a generic image icon when none is
 * returned. Tapping a cell sends that image's content URI to Preview.
 */
package com.hp.eprint.ppl.client.activities;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.util.FileSystemTools;

/**
 * Pictures: the device's pictures, newest first, as thumbnails; a picture opens in the preview,
 * from which it prints.
 */
public class ImageGallery extends ActivityBase {

    public ImageGallery() {
        super(R.layout.image_gallery, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView grid = (GridView) findViewById(R.id.image_gallery_grid);
        grid.setEmptyView(findViewById(R.id.image_gallery_empty));
        grid.setAdapter(new CursorAdapter(this, FileSystemTools.getImageCursor(this), 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                ImageView thumbnail = new ImageView(context);
                // Converts density-independent units to pixels: for example, a thumbnail size of
                // 100 at density 2.0 gives a 200-pixel square.
                int size = (int) (FileSystemTools.IMAGE_SIZE_THUMBNAIL * getResources().getDisplayMetrics().density);
                thumbnail.setLayoutParams(new GridView.LayoutParams(size, size));
                // Cropping fills the square cell without distorting the picture.
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return thumbnail;
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Column 0 is read as the image id, so the cursor must have the id as its first
                // column. The thumbnail is fetched during binding on the UI thread.
                Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), cursor.getLong(0),
                        MediaStore.Images.Thumbnails.MICRO_KIND, null);
                if (bitmap != null) {
                    ((ImageView) view).setImageBitmap(bitmap);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.files_ico_image);
                }
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // CursorAdapter reports the row's _id as the item id, which is appended to the
                // external images URI to address that picture.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                intent.setClass(ImageGallery.this, Preview.class);
                startActivity(intent);
            }
        });
    }
}
