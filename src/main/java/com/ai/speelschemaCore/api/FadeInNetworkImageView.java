/*
 * Volley image view that shows each loaded bitmap through a two-layer transition lasting
 * FADE_IN_TIME_MS, while a null bitmap is set at once with no transition.
 */
package com.ai.speelschemaCore.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that fades a loaded bitmap in; null clears it at once.
 */
public class FadeInNetworkImageView extends NetworkImageView
{
	private static final int	FADE_IN_TIME_MS	= 250;

	public FadeInNetworkImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			super.setImageBitmap(null);
			return;
		}
		// Layer 0 is transparent and layer 1 the bitmap, so startTransition fades from nothing up
		// to the full image over 250 ms.
		TransitionDrawable fade = new TransitionDrawable(new Drawable[] {
				new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(getResources(), bitmap) });
		setImageDrawable(fade);
		fade.startTransition(FADE_IN_TIME_MS);
	}
}
