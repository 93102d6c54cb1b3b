/*
 * Draws a looping animation in a plain View: a background bitmap stretched to the screen width,
 * and a jellyfish bitmap whose scale pulses between about 0.8 and 1.0. The constructor decodes
 * both resources once and scales them by the screen width over 480, and onMeasure then sizes the
 * view to the scaled background. Each draw call paints, advances the scale and posts the
 * invalidator back through the handler, so frames keep coming about every 40 ms while the view is
 * drawn. Releasing a touch opens a market listing.
 */
package com.obrofen.livewallpaper.jellyfishlite;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class JellyfishView extends View implements View.OnTouchListener {

	private Bitmap background;
	private Bitmap jellyfish;
	private Matrix matrix = new Matrix();
	private Paint paint = new Paint();
	private float scale = 1.0F;
	private float scaleStep = -0.005F;

	private final Handler handler = new Handler();
	private final Runnable invalidator = new Runnable() {
		@Override
		public void run() {
			postInvalidate();
		}
	};

	private int width;
	private int height;

	private float sratio;

	/**
	 * Constructor
	 */
	public JellyfishView(Context context, int resIdBackground,
			int resIdJellyfish) {
		super(context);
		paint.setAntiAlias(true);
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		// For example, a 720-pixel-wide screen gives 1.5, so a 100-pixel jellyfish is drawn 150
		// pixels wide.
		sratio = width / 480.0F;
		background = BitmapFactory.decodeResource(getContext().getResources(),
				resIdBackground);
		jellyfish = BitmapFactory.decodeResource(getContext().getResources(),
				resIdJellyfish);
		// height is replaced by the scaled background height, so draw centers the jellyfish
		// vertically in the background rather than on the screen.
		height = (int) (background.getHeight() * sratio);
		background = Bitmap.createScaledBitmap(background, width, height, true);
		jellyfish = Bitmap.createScaledBitmap(jellyfish,
				(int) (jellyfish.getWidth() * sratio),
				(int) (jellyfish.getHeight() * sratio), true);
		setOnTouchListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Set the dimension of the view to match the background image.
		setMeasuredDimension(background.getWidth(), background.getHeight());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Every event returns true, so the view keeps the whole gesture, but only the release
		// starts the market activity.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Uri uri = Uri.parse("market://details?id=" + "com.example.promoapp");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app on the device opens the market link; the touch is consumed all the same.
			}
			return true;
		} else {
			return true;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		long frameStart = System.currentTimeMillis();

		// Paint the background
		canvas.drawBitmap(background, 0.0F, 0.0F, paint);

		// Paint the jellyfish
		matrix.reset();
		matrix.postScale(scale, scale);
		// The x offset keeps the sprite's center at width minus half its unscaled width. With
		// width 480, a 200-pixel sprite and scale 0.8, x is 480-100-80=300, and the 160-pixel
		// image ends at 460.
		matrix.postTranslate(
				width - jellyfish.getWidth() / 2.0F - jellyfish.getWidth()
						* scale / 2.0F,
				(height - jellyfish.getHeight() * scale) / 2.0F);
		canvas.drawBitmap(jellyfish, matrix, paint);

		// Scale up and down
		scale = scale + scaleStep;
		// The check runs after the step, so the scale overshoots by one step, to about 0.795 or
		// 1.005, before the step flips sign.
		if (scale < 0.80F || scale > 1.0F) {
			scaleStep = -scaleStep;
		}

		// Delay
		long frameDuration = System.currentTimeMillis() - frameStart;
		// A frame that took 15 ms waits 25 ms more, while a frame of 40 ms or longer queues the
		// next one at once.
		if (frameDuration < 40L) {
			handler.postDelayed(invalidator, 40L - frameDuration);
		} else {
			handler.post(invalidator);
		}
	}

}
