/*
 * Applies a font from the app's assets to text, loading each font file once into a static LRU
 * cache of up to 18 entries keyed by asset name. The constructor and getTypeface share that cache,
 * and applyTypeface wraps a whole string in one span.
 */
package com.brivovex.mobile.android.sports120.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan
{
	public static final String DEMI_BOLD_FONT = "AvenirNext-DemiBold.ttf";
	public static final String REGULAR_FONT = "AvenirNext-Regular.ttf";
	public static final String MEDIUM_FONT = "AvenirNext-Medium.ttf";
	public static final String ULTRA_LIGHT_FONT = "AvenirNext-UltraLight.ttf";
	public static final String CONDENSED_DEMI_BOLD_FONT = "AvenirNextCondensed-DemiBold.ttf";
	public static final String LIGHT_FONT = "Avenir-Light.ttf";

	private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(18);

	private Typeface typeface;

    public TypefaceSpan(Context context, String typefaceName)
    {
    	typeface = typefaceCache.get(typefaceName);
    	
    	if (typeface == null)
    	{
            // On a cache miss the font is loaded and cached; createFromAsset throws for an unknown
            // asset name, so nothing is cached in that case.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), typefaceName);
            typefaceCache.put(typefaceName, typeface);
    	}
    }
    
    public static Typeface getTypeface(Context context, String typefaceName)
    {
    	Typeface typeface = typefaceCache.get(typefaceName);
    	
    	if (typeface == null)
    	{
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), typefaceName);
            typefaceCache.put(typefaceName, typeface);
    	}
    	
    	return typeface;
    }

    /**
     * Measuring and drawing set the same typeface and subpixel flag, so text is laid out with the
     * metrics it is drawn with.
     */
    @Override
    public void updateMeasureState(TextPaint p)
    {
    	p.setTypeface(typeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp)
    {
        tp.setTypeface(typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
    
    public static SpannableStringBuilder applyTypeface(Context context, String text, String typefaceName)
    {
    	SpannableStringBuilder builder = new SpannableStringBuilder(text);

    	// Flags of 0 and a range from 0 to the builder's length cover the full text.
    	builder.setSpan(new TypefaceSpan(context, typefaceName), 0, builder.length(), 0);

    	return builder;    
    }
}
