/*
 * Page transformer that ViewPager calls for each page while scrolling, where position 0 is the
 * centred page and 1 is one page to the right.
 */
package com.ai.speelschemaCore.pager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page leaving to the right sinks back: it fades and shrinks as the next page slides over it.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer
{
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position)
	{
		if (position <= 0 || position >= 1)
		{
			// Hidden once a whole page or more off centre, otherwise fully shown.
			page.setAlpha(position <= -1 || position >= 1 ? 0 : 1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		}
		else
		{
			// Scale falls from 1 at position 0 to MIN_SCALE at 1: at 0.5 it is 0.75 + 0.25 × 0.5 =
			// 0.875, with alpha 0.5.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setAlpha(1 - position);
			// Cancels the slide, so the page stays in place while it sinks.
			page.setTranslationX(page.getWidth() * -position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
