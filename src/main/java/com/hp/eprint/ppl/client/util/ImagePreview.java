/*
 * Shows an image in a dialog on a zoomable TouchImageView with a black background, either from a
 * file path, rescaled to fit a square a little smaller than the screen, or from an in-memory
 * bitmap. Both constructors end in show, which builds and displays a separate AlertDialog through
 * a Builder.
 */
package com.hp.eprint.ppl.client.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.hp.eprint.ppl.client.common.R;

/** Class to handle dialog to display in memory pictures */

public class ImagePreview extends AlertDialog {
    /**
     * Its dialog is the one displayed; this AlertDialog instance itself is never shown.
     */
    private AlertDialog.Builder builder;
    private Context mcontext;


    /**
     * Constructor for preview a file (document preview)
     * 
     * @param filePath the file path
     * @param ctx Context to be used for inflate XML elements
     */
    public ImagePreview(String filePath, Context ctx) {
        super(ctx);
        this.mcontext = ctx;
        // A non-image path logs and returns before any dialog is built.
        if (!Util.isImageExtension(Util.getExtension(filePath))) {
            Log.e(Constants.LOG_TAG, "ImagePreview::constructor NOT an image: " + filePath);
            return;
        }

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        int size;
        // The square bound is the shorter screen side minus 40 pixels; a 480 by 800 screen gives
        // 440.
        if (screenHeight < screenWidth)
            size = screenHeight - 40;
        else
            size = screenWidth - 40;

        Bitmap bitmap = FileSystemTools.getRescaledImage(filePath, size, size); 
        
        // A null bitmap means the file could not be loaded, which also ends without a dialog.
        if (bitmap == null) {
            Log.e(Constants.LOG_TAG, "ImagePreview:: image not found");
            return;
        }

        // The file name becomes the dialog title; in-memory bitmaps get none.
        show(bitmap, Util.getFileName(filePath));
    }

	public ImagePreview(Bitmap bitmap, Context ctx) {
		super(ctx);
		this.mcontext = ctx;
		show(bitmap, null);
	}

	private void show(Bitmap bitmap, String title) {
        TouchImageView tiv = new TouchImageView(mcontext);
        tiv.setBackgroundColor(Color.BLACK);
        WindowManager wm = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int size;
        // The view's minimum size follows the same rule: shorter side of the display metrics,
        // minus 40.
        if (dm.heightPixels < dm.widthPixels)
            size = dm.heightPixels;
        else
            size = dm.widthPixels;

	    size -= 40;
	    tiv.setMinimumHeight(size);
	    tiv.setMinimumWidth(size);

	    tiv.setImageBitmap(bitmap);

	    builder = new AlertDialog.Builder(mcontext);
		builder.setView(tiv);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setIcon(mcontext.getResources().getDrawable(R.drawable.icon_preview));
		// If showing throws, the error is logged and no dialog appears.
		try {
			builder.show();
		} catch (Exception e) {
			Log.e(Constants.LOG_TAG, "UserMessage::UserMessage - Could not open message. ex: "
					+ e.getMessage());
		}

	}
}
