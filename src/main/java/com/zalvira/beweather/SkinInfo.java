/*
 * Plain holder for one skin's display text, file paths and loaded thumbnail bitmap.
 */
package com.zalvira.beweather;

import android.graphics.Bitmap;

final class SkinInfo
{
	public String name;
	public String description;
	public String subtitle;
	public String skinPath;
	public String thumbnailPath;
	public String skinFileNameBase;
	public Bitmap thumbnail;
}
