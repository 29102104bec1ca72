/*
 * Image view with one-finger pan, two-finger pinch zoom and tap-to-click, all done through an
 * image matrix. The touch listener tracks a NONE/DRAG/ZOOM mode; on each gesture start the current
 * matrix is copied to savedMatrix, and every move rebuilds the transform from that copy. The scale
 * is kept between 10 and the smallest value that still fills both view sides. The translation is
 * clamped so no image edge moves inside the view. Each measure pass with a non-zero size refits
 * the image through setImage, and the code assumes the drawable is a BitmapDrawable.
 */
package com.hp.eprint.ppl.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	/**
	 * matrix is the transform on screen; savedMatrix holds it as it was when the current gesture
	 * began, so each move applies the total delta once instead of piling up.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	int mode = NONE;

	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger went down; newDist/oldDist gives the zoom factor.
	 */
	float oldDist = 1f;
	Context context;
	private static final int MAX_ZOOM = 10;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	public TouchImageView(Context context) {
		super(context);
		super.setClickable(true);
		this.context = context;
		matrix.setTranslate(1f, 1f);
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent rawEvent) {

				WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);
				// Masking drops the pointer index bits, so pointer down and up events from any
				// finger reach these cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					Log.d(Constants.LOG_TAG, "TouchImageView::onTouch(): mode=DRAG" );
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					Log.d(Constants.LOG_TAG, "TouchImageView::onTouch(): oldDist=" + oldDist);
					// A spacing of 10 px or less does not start zoom, which keeps the ratio from
					// being taken over a tiny distance.
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
						Log.d(Constants.LOG_TAG, "TouchImageView::onTouch(): mode=ZOOM" );
					}
					break;
				
				case MotionEvent.ACTION_UP:
					
					// a short tap counts as a click
					int xDiff = (int) Math.abs(event.getX() - start.x);
					int yDiff = (int) Math.abs(event.getY() - start.y);
					// Both axes must move under 8 px from the ACTION_DOWN point; for example, a 5
					// px by 3 px move clicks.
					if (xDiff < 8 && yDiff < 8)
						performClick();
				// ACTION_UP has no break and falls through here, so both cases reset mode to NONE.
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					Log.d(Constants.LOG_TAG, "TouchImageView::onTouch(): mode=NONE" );
					break;
				case MotionEvent.ACTION_MOVE:
					
					if (mode == DRAG) 
					{
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - start.x, event.getY()
								- start.y); 
						
						// limit translation if image out of bounds
						float[] values = new float[9];
						matrix.getValues(values);
						
						Bitmap bitmap = ((BitmapDrawable)getDrawable()).getBitmap();
						// A positive translation means the left or top edge sits inside the view,
						// so it is moved back to 0.
						if( values[Matrix.MTRANS_X] > 0){
							matrix.postTranslate(-values[Matrix.MTRANS_X], 0);
							matrix.getValues(values); //update matrix values
						}
						if( values[Matrix.MTRANS_Y] > 0){
							matrix.postTranslate(0, -values[Matrix.MTRANS_Y]);
							matrix.getValues(values);
						}
						
						// This tests whether the right edge lies left of the view edge; with view
						// width 500, a 400 px bitmap at scale 2 and tx -900, it shifts by 100 to
						// tx -300. The height test reuses MSCALE_X because scaling is always
						// uniform.
						if( (values[Matrix.MTRANS_X]-getWidth()) < -(bitmap.getWidth()*values[Matrix.MSCALE_X]) ){
							matrix.postTranslate(-(bitmap.getWidth()*values[Matrix.MSCALE_X]) - (values[Matrix.MTRANS_X]-getWidth()), 0);
							matrix.getValues(values);
						}
						if( (values[Matrix.MTRANS_Y]-getHeight()) < -(bitmap.getHeight()*values[Matrix.MSCALE_X]) ){
							matrix.postTranslate(0, -(bitmap.getHeight()*values[Matrix.MSCALE_X]) - (values[Matrix.MTRANS_Y]-getHeight()) );
							matrix.getValues(values);
						}
						
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						Log.d(Constants.LOG_TAG, "TouchImageView::onTouch(): newDist=" + newDist);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// For example, spacing going from 100 to 150 scales the snapshot by
							// 1.5 about the midpoint.
							float tScale = newDist / oldDist;
							matrix.postScale(tScale, tScale, mid.x, mid.y);
							
							// limit zoom between max and min
							float[] values = new float[9];
	    					matrix.getValues(values);
	    					
	    					Bitmap bitmap = ((BitmapDrawable)getDrawable()).getBitmap();
	    					
	    					//fix zoom if out of bounds of MAX factor
	    					if( values[Matrix.MSCALE_X] >= MAX_ZOOM){
	    						matrix.postScale(MAX_ZOOM/values[Matrix.MSCALE_X], MAX_ZOOM/values[Matrix.MSCALE_X], mid.x, mid.y);
	    						matrix.getValues(values);
	    					}
	    					
	    					//fix zoom if out of bounds of MIN factor of width
	    					if( values[Matrix.MSCALE_X]*bitmap.getWidth() <= getWidth() ){
	    						matrix.postScale(getWidth()/(values[Matrix.MSCALE_X]*bitmap.getWidth()), getWidth()/(values[Matrix.MSCALE_X]*bitmap.getWidth()), mid.x, mid.y);
	    						matrix.getValues(values);
	    					}
	    					
	    					//fix zoom if out of bounds of MIN factor of height
	    					if( values[Matrix.MSCALE_X]*bitmap.getHeight() <= getHeight() ){
	    						matrix.postScale(getHeight()/(values[Matrix.MSCALE_X]*bitmap.getHeight()), getHeight()/(values[Matrix.MSCALE_X]*bitmap.getHeight()), mid.x, mid.y);
	    						matrix.getValues(values);
	    					}
	    					
	    					// limit translation if image out of bounds
	    					if( values[Matrix.MTRANS_X] > 0){
	    						matrix.postTranslate(-values[Matrix.MTRANS_X], 0);
	    						matrix.getValues(values); //update matrix values
	    					}
	    					if( values[Matrix.MTRANS_Y] > 0){
	    						matrix.postTranslate(0, -values[Matrix.MTRANS_Y]);
	    						matrix.getValues(values);
	    					}
	    					
	    					if( (values[Matrix.MTRANS_X]-getWidth()) < -(bitmap.getWidth()*values[Matrix.MSCALE_X]) ){
	    						matrix.postTranslate(-(bitmap.getWidth()*values[Matrix.MSCALE_X]) - (values[Matrix.MTRANS_X]-getWidth()), 0);
	    						matrix.getValues(values);
	    					}
	    					if( (values[Matrix.MTRANS_Y]-getHeight()) < -(bitmap.getHeight()*values[Matrix.MSCALE_X]) ){
	    						matrix.postTranslate(0, -(bitmap.getHeight()*values[Matrix.MSCALE_X]) - (values[Matrix.MTRANS_Y]-getHeight()));
	    						matrix.getValues(values);
	    					}
						}
					}
					break;
				}
				// Applied on every event, including ones that leave the matrix unchanged.
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// After super, getWidth and getHeight give the last layout size, which is zero before the
		// first layout, so that case is skipped; any later pass resets pan and zoom.
		int mScaleTypeWidth = this.getWidth();
		int mScaleTypeHeight = this.getHeight();
		if(mScaleTypeWidth != 0 && mScaleTypeHeight != 0){
			Bitmap mImage = ((BitmapDrawable)this.getDrawable()).getBitmap();
		    setImage(mImage, mScaleTypeWidth, mScaleTypeHeight);
		}
	}

	
	/**
	 * Scales by the larger of the two view-to-bitmap ratios so the image covers the view, then
	 * centres it; a 1000x1000 bitmap in 500x300 gets scale 0.5 and offsets 0 and -100. mid is
	 * reset to the origin and is the scale pivot.
	 */
	public void setImage(Bitmap bit, int scaleTypeWidth, int scaleTypeHeight ){
		super.setImageBitmap(bit);
		
		//reset matrix
		matrix.reset();
		matrix.setTranslate(1f, 1f);
		start = new PointF(); 
		mid = new PointF();
		oldDist = 1f;

		//scale image to fill container by the larger of width or height rate
		float widthRate = scaleTypeWidth/(float)bit.getWidth();
		float heightRate = scaleTypeHeight/(float)bit.getHeight();
		float scale = heightRate>=widthRate?heightRate:widthRate;
		
		savedMatrix.set(matrix);
		matrix.set(savedMatrix);
		matrix.postScale(scale, scale, mid.x, mid.y);
		setImageMatrix(matrix);
		
		//center image inside container
		float height = scaleTypeHeight - bit.getHeight()*scale;
		float width = scaleTypeWidth - bit.getWidth()*scale;
		
		savedMatrix.set(matrix);
		matrix.set(savedMatrix);
		matrix.postTranslate(width /2, height /2);
		setImageMatrix(matrix);
	}
	
	
	
	/**
	 * Distance between the first two pointers; points (0,0) and (30,40) give 50.
	 */
	private float spacing(WrapMotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Average of the first two pointers, used as the zoom pivot.
	 */
	private void midPoint(PointF point, WrapMotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

}
