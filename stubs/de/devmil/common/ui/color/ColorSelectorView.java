// Stand-in for the colour picker library's ColorSelectorView, which no registry serves: a small
// picker with only what ColorPopupWindow and ColorMenu call.
package de.devmil.common.ui.color;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Colour picker: a title with a swatch of the current colour above a palette. The palette is the
 * image when one is given (a touch picks its pixel), else a hue spectrum running from white at
 * the top through the full colour to black at the bottom.
 */
public class ColorSelectorView extends LinearLayout {

	public interface OnColorChangedListener {
		/** fromUser is false while the finger moves, true when it is lifted. */
		void onColorChanged(int color, boolean fromUser);
	}

	private final TextView titleView;
	private final View swatchView;
	private int color;
	@Nullable
	private OnColorChangedListener onColorChangedListener;

	public ColorSelectorView(Context context, @Nullable Bitmap image) {
		super(context);
		setOrientation(VERTICAL);
		int px8 = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(px8, px8, px8, px8);

		LinearLayout header = new LinearLayout(context);
		titleView = new TextView(context);
		header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		swatchView = new View(context);
		header.addView(swatchView, new LayoutParams(4 * px8, 3 * px8));
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		PaletteView palette = new PaletteView(context, image);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		lp.topMargin = px8;
		addView(palette, lp);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		swatchView.setBackgroundColor(color);
	}

	public void setOnColorChangedListener(@Nullable OnColorChangedListener onColorChangedListener) {
		this.onColorChangedListener = onColorChangedListener;
	}

	private void onPicked(int color, boolean fromUser) {
		setColor(color);
		if (onColorChangedListener != null)
			onColorChangedListener.onColorChanged(color, fromUser);
	}

	private class PaletteView extends View {
		@Nullable
		private final Bitmap image;
		private final Paint paint = new Paint();

		PaletteView(Context context, @Nullable Bitmap image) {
			super(context);
			this.image = image;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth(), h = getHeight();
			if (w <= 0 || h <= 0)
				return;
			if (image != null) {
				canvas.drawBitmap(image, null, new Rect(0, 0, w, h), null);
				return;
			}
			int[] hues = new int[7];
			for (int i = 0; i < hues.length; i++)
				hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
			paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, paint);
			paint.setShader(new LinearGradient(0, 0, 0, h, new int[]{Color.WHITE, Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, paint);
		}

		int colorAt(float x, float y) {
			float fx = Math.max(0f, Math.min(1f, x / Math.max(1, getWidth())));
			float fy = Math.max(0f, Math.min(1f, y / Math.max(1, getHeight())));
			if (image != null)
				return image.getPixel(Math.min(image.getWidth() - 1, (int) (fx * image.getWidth())),
						Math.min(image.getHeight() - 1, (int) (fy * image.getHeight())));
			float hue = Math.min(fx * 360f, 359.9f);
			if (fy < 0.5f)
				return Color.HSVToColor(new float[]{hue, fy * 2f, 1f});
			return Color.HSVToColor(new float[]{hue, 1f, 1f - (fy - 0.5f) * 2f});
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					onPicked(colorAt(event.getX(), event.getY()), false);
					return true;
				case MotionEvent.ACTION_UP:
					onPicked(colorAt(event.getX(), event.getY()), true);
					return true;
			}
			return super.onTouchEvent(event);
		}
	}
}
