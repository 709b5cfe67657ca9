/*
 * Supplies weather-condition and moon-phase icons as Android bitmaps, either from built-in
 * drawables or from a custom icon set whose location is read from the "customiconset" preference.
 * getSizedHeight, getScaledBitmap and loadBitmap first call refreshIconSet. When the preference
 * has changed, refreshIconSet recycles and clears all cached bitmaps, then preloads the new set
 * from a .bwi zip archive or from a directory of fixed PNG file names. loadBitmap resolves a key
 * to a raw bitmap, preferring a preloaded custom image, then the built-in drawable, then the "na"
 * icon; getScaledBitmap scales that result and keeps it per requested size. getFallbackBitmap and
 * getDefaultHeight serve a separate built-in icon family that ignores the custom set.
 */
package com.zalvira.beweather.data;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalvira.beweather.Weather;
import com.zalvira.beweather.DrawableIds;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WeatherIcons {
	
	/**
	 * Maps each condition key to a built-in drawable id; keys ending in "n" are night variants and
	 * "moon0" to "moon30" are phase icons. loadBitmap consults it only when no custom bitmap is
	 * cached for the key.
	 */
	private static Hashtable iconResIds = new Hashtable();
	
	/**
	 * Separate built-in table used only by getFallbackBitmap; it has no moon keys, so those
	 * resolve to the fallbackSunny default there.
	 */
	private static Hashtable fallbackIconResIds = new Hashtable();
	
	/**
	 * Path last applied by refreshIconSet; the empty string means built-in icons only. Starting at
	 * "" means an unset preference, whose default is also "", triggers no reload on first use.
	 */
	private String iconSetPath = "";
	
	/**
	 * Height of the fallback "na" icon, measured lazily; 0 means not yet measured. It is not reset
	 * when the icon set changes because fallback icons never come from the custom set.
	 */
	private int defaultHeight;
	
	/**
	 * Dimensions of the current "na" icon, cached by getSizedHeight; refreshIconSet resets both to
	 * 0 so they are measured again from the new set.
	 */
	private int rawHeight;

	private int rawWidth;
	
	/**
	 * Key to BitmapCache entry. An entry may hold a custom raw bitmap, scaled copies, or both, and
	 * every bitmap reachable from here is recycled when the icon set changes.
	 */
	private Hashtable bitmapCache = new Hashtable();
	
	/**
	 * Per-key holder pairing the raw image with its scaled versions so both can be dropped
	 * together.
	 */
	private class BitmapCache {
		
		/**
		 * Set only when a custom icon was preloaded; for built-in icons it stays null and
		 * loadBitmap decodes the drawable on each call.
		 */
		private Bitmap bitmap;
		
		/**
		 * Scaled copies keyed by the Integer size passed to getScaledBitmap, e.g. requests for
		 * sizes 128 and 256 leave two entries.
		 */
		private Hashtable cache = new Hashtable();
		
	}
	
	private Resources resources;
	
	SharedPreferences prefs;
	
	/**
	 * Preferences come from the default shared preferences of Weather.getInstance(), so that
	 * instance must exist before construction; the icon set itself is not loaded until the first
	 * refreshIconSet call.
	 */
	public WeatherIcons(Resources res) {
		this.resources = res;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(Weather.getInstance());
	}
	
	static {
		// Day conditions. Several keys share one image: flurries, sleet and snow all use the snow
		// drawable, and mostlysunny, partlycloudy and partlysunny all use partlyCloudy.
		iconResIds.put("clear", new Integer(DrawableIds.sunny));
		iconResIds.put("cloudy", new Integer(DrawableIds.cloudy));
		iconResIds.put("flurries", new Integer(DrawableIds.snow));
		iconResIds.put("fog", new Integer(DrawableIds.fog));
		iconResIds.put("hazy", new Integer(DrawableIds.hazy));
		iconResIds.put("mostlycloudy", new Integer(DrawableIds.mostlyCloudy));
		iconResIds.put("mostlysunny", new Integer(DrawableIds.partlyCloudy));
		iconResIds.put("partlycloudy", new Integer(DrawableIds.partlyCloudy));
		iconResIds.put("partlysunny", new Integer(DrawableIds.partlyCloudy));
		iconResIds.put("rain", new Integer(DrawableIds.rain));
		iconResIds.put("sleet", new Integer(DrawableIds.snow));
		iconResIds.put("snow", new Integer(DrawableIds.snow));
		iconResIds.put("sunny", new Integer(DrawableIds.sunny));
		iconResIds.put("tstorms", new Integer(DrawableIds.thunderstorm));

		iconResIds.put("chanceflurries", new Integer(DrawableIds.chanceSnow));
		iconResIds.put("chancerain", new Integer(DrawableIds.chanceRain));
		iconResIds.put("chancesleet", new Integer(DrawableIds.chanceSnow));
		iconResIds.put("chancesnow", new Integer(DrawableIds.chanceSnow));
		iconResIds.put("chancetstorms", new Integer(DrawableIds.chanceThunderstorm));

		// Night variants, named by appending "n" to the day key. Conditions without a night
		// drawable, such as cloudy or rain, reuse the day image.
		iconResIds.put("clearn", new Integer(DrawableIds.sunnyNight));
		iconResIds.put("cloudyn", new Integer(DrawableIds.cloudy));
		iconResIds.put("flurriesn", new Integer(DrawableIds.snow));
		iconResIds.put("fogn", new Integer(DrawableIds.fogNight));
		iconResIds.put("hazyn", new Integer(DrawableIds.hazyNight));
		iconResIds.put("mostlycloudyn", new Integer(DrawableIds.mostlyCloudyNight));
		iconResIds.put("mostlysunnyn", new Integer(DrawableIds.partlyCloudyNight));
		iconResIds.put("partlycloudyn", new Integer(DrawableIds.partlyCloudyNight));
		iconResIds.put("partlysunnyn", new Integer(DrawableIds.partlyCloudyNight));
		iconResIds.put("rainn", new Integer(DrawableIds.rain));
		iconResIds.put("sleetn", new Integer(DrawableIds.snow));
		iconResIds.put("snown", new Integer(DrawableIds.snow));
		iconResIds.put("sunnyn", new Integer(DrawableIds.sunnyNight));
		iconResIds.put("tstormsn", new Integer(DrawableIds.thunderstorm));

		iconResIds.put("chanceflurriesn", new Integer(DrawableIds.chanceSnowNight));
		iconResIds.put("chancerainn", new Integer(DrawableIds.chanceRainNight));
		iconResIds.put("chancesleetn", new Integer(DrawableIds.chanceSnowNight));
		iconResIds.put("chancesnown", new Integer(DrawableIds.chanceSnowNight));
		iconResIds.put("chancetstormsn", new Integer(DrawableIds.chanceThunderstormNight));

		// Moon phases 0 to 30; phases without their own drawable reuse a neighbour, e.g. moon1
		// uses moon0, moon15 to moon17 use moon14, and moon30 uses moon29.
		iconResIds.put("moon0", new Integer(DrawableIds.moon0));
		iconResIds.put("moon1", new Integer(DrawableIds.moon0));

		iconResIds.put("moon2", new Integer(DrawableIds.moon2));
		iconResIds.put("moon3", new Integer(DrawableIds.moon3));
		iconResIds.put("moon4", new Integer(DrawableIds.moon4));
		iconResIds.put("moon5", new Integer(DrawableIds.moon5));
		iconResIds.put("moon6", new Integer(DrawableIds.moon6));
		iconResIds.put("moon7", new Integer(DrawableIds.moon7));
		iconResIds.put("moon8", new Integer(DrawableIds.moon8));
		iconResIds.put("moon9", new Integer(DrawableIds.moon9));
		iconResIds.put("moon10", new Integer(DrawableIds.moon10));
		iconResIds.put("moon11", new Integer(DrawableIds.moon11));
		iconResIds.put("moon12", new Integer(DrawableIds.moon12));
		iconResIds.put("moon13", new Integer(DrawableIds.moon13));
		iconResIds.put("moon14", new Integer(DrawableIds.moon14));
		iconResIds.put("moon15", new Integer(DrawableIds.moon14));
		iconResIds.put("moon16", new Integer(DrawableIds.moon14));
		iconResIds.put("moon17", new Integer(DrawableIds.moon14));
		iconResIds.put("moon18", new Integer(DrawableIds.moon18));
		iconResIds.put("moon19", new Integer(DrawableIds.moon19));
		iconResIds.put("moon20", new Integer(DrawableIds.moon20));
		iconResIds.put("moon21", new Integer(DrawableIds.moon21));
		iconResIds.put("moon22", new Integer(DrawableIds.moon22));
		iconResIds.put("moon23", new Integer(DrawableIds.moon23));
		iconResIds.put("moon24", new Integer(DrawableIds.moon24));
		iconResIds.put("moon25", new Integer(DrawableIds.moon25));
		iconResIds.put("moon26", new Integer(DrawableIds.moon26));
		iconResIds.put("moon27", new Integer(DrawableIds.moon27));
		iconResIds.put("moon28", new Integer(DrawableIds.moon28));
		iconResIds.put("moon29", new Integer(DrawableIds.moon29));
		iconResIds.put("moon30", new Integer(DrawableIds.moon29));
		
		// "na" is also the substitute loadBitmap uses for any key missing from this table or whose
		// decode returns null.
		iconResIds.put("unknown", new Integer(DrawableIds.notAvailable));
		iconResIds.put("na", new Integer(DrawableIds.notAvailable));

		// Fallback family: night keys map to the same image as their day key, and fog, hazy,
		// unknown and na all use fallbackSunny.
		fallbackIconResIds.put("clear", new Integer(DrawableIds.fallbackSunny));
		fallbackIconResIds.put("cloudy", new Integer(DrawableIds.fallbackCloudy));
		fallbackIconResIds.put("flurries", new Integer(DrawableIds.fallbackSnow));
		fallbackIconResIds.put("fog", new Integer(DrawableIds.fallbackSunny));
		fallbackIconResIds.put("hazy", new Integer(DrawableIds.fallbackSunny));
		fallbackIconResIds.put("mostlycloudy", new Integer(DrawableIds.fallbackCloudy));
		fallbackIconResIds.put("mostlysunny", new Integer(DrawableIds.fallbackPartlyCloudy));
		fallbackIconResIds.put("partlycloudy", new Integer(DrawableIds.fallbackPartlyCloudy));
		fallbackIconResIds.put("partlysunny", new Integer(DrawableIds.fallbackPartlyCloudy));
		fallbackIconResIds.put("rain", new Integer(DrawableIds.fallbackRain));
		fallbackIconResIds.put("sleet", new Integer(DrawableIds.fallbackSnow));
		fallbackIconResIds.put("snow", new Integer(DrawableIds.fallbackSnow));
		fallbackIconResIds.put("sunny", new Integer(DrawableIds.fallbackSunny));
		fallbackIconResIds.put("tstorms", new Integer(DrawableIds.fallbackThunderstorm));

		fallbackIconResIds.put("chanceflurries", new Integer(DrawableIds.fallbackChanceSnow));
		fallbackIconResIds.put("chancerain", new Integer(DrawableIds.fallbackChanceRain));
		fallbackIconResIds.put("chancesleet", new Integer(DrawableIds.fallbackChanceSnow));
		fallbackIconResIds.put("chancesnow", new Integer(DrawableIds.fallbackChanceSnow));
		fallbackIconResIds.put("chancetstorms", new Integer(DrawableIds.fallbackThunderstorm));

		fallbackIconResIds.put("clearn", new Integer(DrawableIds.fallbackSunny));
		fallbackIconResIds.put("cloudyn", new Integer(DrawableIds.fallbackCloudy));
		fallbackIconResIds.put("flurriesn", new Integer(DrawableIds.fallbackSnow));
		fallbackIconResIds.put("fogn", new Integer(DrawableIds.fallbackSunny));
		fallbackIconResIds.put("hazyn", new Integer(DrawableIds.fallbackSunny));
		fallbackIconResIds.put("mostlycloudyn", new Integer(DrawableIds.fallbackCloudy));
		fallbackIconResIds.put("mostlysunnyn", new Integer(DrawableIds.fallbackPartlyCloudy));
		fallbackIconResIds.put("partlycloudyn", new Integer(DrawableIds.fallbackPartlyCloudy));
		fallbackIconResIds.put("partlysunnyn", new Integer(DrawableIds.fallbackPartlyCloudy));
		fallbackIconResIds.put("rainn", new Integer(DrawableIds.fallbackRain));
		fallbackIconResIds.put("sleetn", new Integer(DrawableIds.fallbackSnow));
		fallbackIconResIds.put("snown", new Integer(DrawableIds.fallbackSnow));
		fallbackIconResIds.put("sunnyn", new Integer(DrawableIds.fallbackSunny));
		fallbackIconResIds.put("tstormsn", new Integer(DrawableIds.fallbackThunderstorm));

		fallbackIconResIds.put("chanceflurriesn", new Integer(DrawableIds.fallbackChanceSnow));
		fallbackIconResIds.put("chancerainn", new Integer(DrawableIds.fallbackChanceRain));
		fallbackIconResIds.put("chancesleetn", new Integer(DrawableIds.fallbackChanceSnow));
		fallbackIconResIds.put("chancesnown", new Integer(DrawableIds.fallbackChanceSnow));
		fallbackIconResIds.put("chancetstormsn", new Integer(DrawableIds.fallbackThunderstorm));
		
		fallbackIconResIds.put("unknown", new Integer(DrawableIds.fallbackSunny));
		fallbackIconResIds.put("na", new Integer(DrawableIds.fallbackSunny));
	}
	
	public final String getIconSetPath() {
		return this.iconSetPath;
	}
	
	/**
	 * Returns the height a getScaledBitmap result would have for the "na" icon at this size, using
	 * the same scale formula but without creating a bitmap. Example: a 100x80 icon at size 128
	 * gives scale 0.5 * 3.2 = 1.6 and height 128; the int cast truncates any fraction.
	 */
	public final int getSizedHeight(int size) {
		// Must run first so rawHeight and rawWidth reflect the current icon set rather than one
		// that was just replaced.
		refreshIconSet();
		if(this.rawHeight == 0) {
			this.rawHeight = loadBitmap("na").getHeight();
		}
		
		int h = this.rawHeight;
		int w = 0;
		int max = 0;
		if(this.rawWidth == 0) {
			this.rawWidth = loadBitmap("na").getWidth();
		}
		
		w = this.rawWidth;
		max = Math.max(w, h);
		
		// the larger side becomes 320px at size 256
		float scale = (size / 256.0f) * (320.0f / max);
		
		return (int)(h * scale);
	}
	
	/**
	 * Resolves a key to an unscaled bitmap. A cached entry with a bitmap, which only custom icons
	 * have, wins; otherwise the built-in drawable for the key is decoded, then "na" is tried, then
	 * the notAvailable drawable. A new entry without a bitmap is registered for the key so
	 * getScaledBitmap can attach scaled copies to it afterwards.
	 */
	private Bitmap loadBitmap(String key) {
		refreshIconSet();
		
		Bitmap bmp = null;
		boolean isNew = false;
		// An entry can exist without a bitmap when only scaled copies were stored for a built-in
		// icon, which is why both conditions are checked.
		BitmapCache bCache = (BitmapCache)this.bitmapCache.get(key);
		if((bCache == null) || (bCache.bitmap == null)) {
			if(bCache == null) {
				bCache = new BitmapCache();
				isNew = true;
			}
			
			// Keys absent from the table give null here and fall through to the "na" icon, so a
			// condition string the table lacks still yields an image.
			Integer id = (Integer)iconResIds.get(key);
			
			if(id != null) {
				bmp = BitmapFactory.decodeResource(this.resources, id.intValue());
			}
			
			if(bmp == null) {
				bmp = loadBitmap("na");
			}
			
			if(bmp == null) {
				bmp = BitmapFactory.decodeResource(this.resources, DrawableIds.notAvailable);
			}
			
			// Only a freshly created entry is stored; an existing entry without a bitmap already
			// sits in the map and keeps its scaled copies.
			if(isNew) {
				this.bitmapCache.put(key, bCache);
			}
		} else {
			bmp = bCache.bitmap;
		}
		
		return bmp;
	}
	
	/**
	 * Returns the icon for key scaled so its larger side is 320 * size / 256 pixels, building it
	 * at most once per key and size until the icon set changes. Example: a 160x120 icon at size
	 * 128 gives scale 0.5 * 2 = 1.0, so it stays 160x120; at size 256 it becomes 320x240. The
	 * returned bitmap belongs to the cache and is recycled by refreshIconSet when the preference
	 * changes.
	 */
	public final Bitmap getScaledBitmap(String key, int size) {
		refreshIconSet();
		
		BitmapCache bCache = (BitmapCache)this.bitmapCache.get(key);
		Bitmap bmp = null;
		
		if(bCache != null) {
			bmp = (Bitmap)bCache.cache.get(new Integer(size));
		}
		
		if(bmp == null) {
			bmp = loadBitmap(key);
			
			// Re-read after loadBitmap, which leaves an entry for key in the map, so bCache is
			// non-null here even on the first request.
			bCache = (BitmapCache)this.bitmapCache.get(key);
			
			int h;
			int w;
			int max;
			
			w = bmp.getWidth();
			h = bmp.getHeight();
			max = Math.max(w, h);
			
			float scale = (size / 256.0f) * (320.0f / max);
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			
			// Passing true requests filtering while scaling; the result is stored under this size
			// so later calls skip both the decode and the scale.
			bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
			bCache.cache.put(new Integer(size), bmp);
		}
		
		return bmp;
	}
	
	/**
	 * Height of the built-in fallback "na" icon, decoded once and then served from defaultHeight;
	 * the custom icon set is never consulted.
	 */
	public final int getDefaultHeight() {
		if(this.defaultHeight == 0) {
			this.defaultHeight = getFallbackBitmap("na").getHeight();
		}
		return this.defaultHeight;
	}
	
	/**
	 * Decodes a fallback icon on every call without caching; keys absent from the fallback table,
	 * including all moon keys, give fallbackSunny.
	 */
	public final Bitmap getFallbackBitmap(String key) {
		Bitmap bmp = null;
		
		Integer id = (Integer)fallbackIconResIds.get(key);
		
		if(id != null) {
			bmp = BitmapFactory.decodeResource(this.resources, id.intValue());
		} else {
			bmp = BitmapFactory.decodeResource(this.resources, DrawableIds.fallbackSunny);
		}
		
		return bmp;
	}
	
	/**
	 * Reapplies the "customiconset" preference when it differs from the path last applied and does
	 * nothing otherwise, so calling it at the start of each lookup costs one string comparison. On
	 * a change it recycles every raw and scaled bitmap, empties the cache and then preloads the
	 * new set; an empty path leaves only built-in icons.
	 */
	private void refreshIconSet() {
		String path = this.prefs.getString("customiconset", "");
		
		if(!path.equals(this.iconSetPath)) {
			// Recorded before loading, so a set that fails to load is not retried until the
			// preference changes again.
			this.iconSetPath = path;
			
			this.rawHeight = 0;
			this.rawWidth = 0;
			
			// Recycling before clearing frees native bitmap memory at once; any bitmap a caller
			// still holds from an earlier getScaledBitmap becomes unusable after this.
			Enumeration e = this.bitmapCache.elements();
			while(e.hasMoreElements()) {
				BitmapCache bCache = (BitmapCache)e.nextElement();
				
				if(bCache.bitmap != null) {
					bCache.bitmap.recycle();
				}
				
				Enumeration cacheElements = bCache.cache.elements();
				while(cacheElements.hasMoreElements()) {
					Bitmap cachedBitmap = (Bitmap)cacheElements.nextElement();
					cachedBitmap.recycle();
				}
				
				bCache.cache.clear();
			}
			this.bitmapCache.clear();
			
			// Requests a collection so the dropped bitmaps can be reclaimed before the new set is
			// decoded.
			System.gc();
			
			if(!this.iconSetPath.equals("")) {
				// A path ending in ".bwi" is read as a zip archive; any other non-empty path is
				// treated as a directory.
				if(this.iconSetPath.endsWith(".bwi")) {
					try {
						File zipFile = new File(this.iconSetPath);
						
						ZipFile zip = new ZipFile(zipFile);
						
						Enumeration entries = zip.entries();
						while(entries.hasMoreElements()) {
							ZipEntry entry = (ZipEntry)entries.nextElement();
							// Each PNG entry becomes a cache entry whose key is the full entry
							// name minus its last four characters, so "rain.png" serves the "rain"
							// key, while "set/rain.png" gives the key "set/rain".
							if(entry.getName().endsWith(".png")) {
								InputStream is = null;
								
								try {
									is = zip.getInputStream(entry);
									
									Bitmap bmp = BitmapFactory.decodeStream(is);
									if(bmp != null) {
										String key = entry.getName().substring(0, entry.getName().length() - 4);
										BitmapCache bCache = this.new BitmapCache();
										bCache.bitmap = bmp;
										
										this.bitmapCache.put(key, bCache);
									}
								} catch(Exception e1) {
									// A failing entry is logged and skipped so the rest of the
									// archive still loads.
									Log.w("BeWeather", "Failed loading custom icon " + entry.getName() + " " + e1.getMessage());
								} finally {
									if(is != null) {
										try {
											is.close();
										} catch(Exception ex) {}
									}
								}
							}
						}
						
						zip.close();
					} catch(Exception e1) {
					}
				} else {
				
					// Directory sets use fixed file names. Each day key loads its file, and each
					// night key loads the "_n" file when it exists or else the day file, e.g.
					// "rainn" uses weather_rain_n.png or weather_rain.png. Missing files leave no
					// entry, so that key falls back to the built-in drawable, and moon keys always
					// come from the built-in table.
					File f;
				
					f = new File(this.iconSetPath, "weather_chancesnow.png");
					loadIconFile("chanceflurries", f);
					f = new File(this.iconSetPath, "weather_chancesnow_n.png");
					loadIconFileOrFallback("chanceflurriesn", f, 
							new File(this.iconSetPath, "weather_chancesnow.png"));
					
					f = new File(this.iconSetPath, "weather_cloudyrain.png");
					loadIconFile("chancerain", f);
					f = new File(this.iconSetPath, "weather_cloudyrain_n.png");
					loadIconFileOrFallback("chancerainn", f,
							new File(this.iconSetPath, "weather_cloudyrain.png"));
				
					f = new File(this.iconSetPath, "weather_icyrain.png");
					loadIconFile("chancesleet", f);
					f = new File(this.iconSetPath, "weather_icyrain_n.png");
					loadIconFileOrFallback("chancesleetn", f,
							new File(this.iconSetPath, "weather_icyrain.png"));
				
					f = new File(this.iconSetPath, "weather_chancesnow.png");
					loadIconFile("chancesnow", f);
					f = new File(this.iconSetPath, "weather_chancesnow_n.png");
					loadIconFileOrFallback("chancesnown", f,
							new File(this.iconSetPath, "weather_chancesnow.png"));
				
					f = new File(this.iconSetPath, "weather_chancestorm.png");
					loadIconFile("chancetstorms", f);
					f = new File(this.iconSetPath, "weather_chancestorm_n.png");
					loadIconFileOrFallback("chancetstormsn", f,
							new File(this.iconSetPath, "weather_chancestorm.png"));
				
					f = new File(this.iconSetPath, "weather_sunny.png");
					loadIconFile("clear", f);
					f = new File(this.iconSetPath, "weather_sunny_n.png");
					loadIconFileOrFallback("clearn", f,
							new File(this.iconSetPath, "weather_sunny.png"));
				
					f = new File(this.iconSetPath, "weather_cloudy.png");
					loadIconFile("cloudy", f);
					f = new File(this.iconSetPath, "weather_cloudy_n.png");
					loadIconFileOrFallback("cloudyn", f,
							new File(this.iconSetPath, "weather_cloudy.png"));
				
					// Flurries share the chancesnow images, and hazy below shares the fog images;
					// each key decodes its own copy of the shared file.
					f = new File(this.iconSetPath, "weather_chancesnow.png");
					loadIconFile("flurries", f);
					f = new File(this.iconSetPath, "weather_chancesnow_n.png");
					loadIconFileOrFallback("flurriesn", f,
							new File(this.iconSetPath, "weather_chancesnow.png"));
				
					f = new File(this.iconSetPath, "weather_fog.png");
					loadIconFile("fog", f);
					f = new File(this.iconSetPath, "weather_fog_n.png");
					loadIconFileOrFallback("fogn", f,
							new File(this.iconSetPath, "weather_fog.png"));
				
					f = new File(this.iconSetPath, "weather_fog.png");
					loadIconFile("hazy", f);
					f = new File(this.iconSetPath, "weather_fog_n.png");
					loadIconFileOrFallback("hazyn", f,
							new File(this.iconSetPath, "weather_fog.png"));
				
					f = new File(this.iconSetPath, "weather_mostlycloudy.png");
					loadIconFile("mostlycloudy", f);
					f = new File(this.iconSetPath, "weather_mostlycloudy_n.png");
					loadIconFileOrFallback("mostlycloudyn", f,
							new File(this.iconSetPath, "weather_mostlycloudy.png"));
				
					f = new File(this.iconSetPath, "weather_mostlysunny.png");
					loadIconFile("mostlysunny", f);
					f = new File(this.iconSetPath, "weather_mostlysunny_n.png");
					loadIconFileOrFallback("mostlysunnyn", f,
							new File(this.iconSetPath, "weather_mostlysunny.png"));

					// The "na" key reuses the sunny image, which also makes it the icon
					// getSizedHeight measures for a directory set.
					f = new File(this.iconSetPath, "weather_sunny.png");
					loadIconFile("na", f);
				
					f = new File(this.iconSetPath, "weather_mostlysunny.png");
					loadIconFile("partlycloudy", f);
					f = new File(this.iconSetPath, "weather_mostlysunny_n.png");
					loadIconFileOrFallback("partlycloudyn", f,
							new File(this.iconSetPath, "weather_mostlysunny.png"));
				
					f = new File(this.iconSetPath, "weather_mostlysunny.png");
					loadIconFile("partlysunny", f);
					f = new File(this.iconSetPath, "weather_mostlysunny_n.png");
					loadIconFileOrFallback("partlysunnyn", f,
							new File(this.iconSetPath, "weather_mostlysunny.png"));
				
					f = new File(this.iconSetPath, "weather_rain.png");
					loadIconFile("rain", f);
					f = new File(this.iconSetPath, "weather_rain_n.png");
					loadIconFileOrFallback("rainn", f,
							new File(this.iconSetPath, "weather_rain.png"));
				
					f = new File(this.iconSetPath, "weather_icyrain.png");
					loadIconFile("sleet", f);
					f = new File(this.iconSetPath, "weather_icyrain_n.png");
					loadIconFileOrFallback("sleetn", f,
							new File(this.iconSetPath, "weather_icyrain.png"));
				
					f = new File(this.iconSetPath, "weather_snow.png");
					loadIconFile("snow", f);
					f = new File(this.iconSetPath, "weather_snow_n.png");
					loadIconFileOrFallback("snown", f,
							new File(this.iconSetPath, "weather_snow.png"));
				
					f = new File(this.iconSetPath, "weather_sunny.png");
					loadIconFile("sunny", f);
					f = new File(this.iconSetPath, "weather_sunny_n.png");
					loadIconFileOrFallback("sunnyn", f,
							new File(this.iconSetPath, "weather_sunny.png"));
				
					f = new File(this.iconSetPath, "weather_storm.png");
					loadIconFile("tstorms", f);
					f = new File(this.iconSetPath, "weather_storm_n.png");
					loadIconFileOrFallback("tstormsn", f,
							new File(this.iconSetPath, "weather_storm.png"));
				}
			}
		}
	}
	
	/**
	 * Registers a new entry with the decoded bitmap; a missing or undecodable file yields null and
	 * leaves the key uncached, so lookups use the built-in icon.
	 */
	private void loadIconFile(String key, File f) {
		Bitmap bmp = BitmapFactory.decodeFile(f.getPath());
		if(bmp != null) {
			BitmapCache bCache = this.new BitmapCache();
			bCache.bitmap = bmp;
			
			this.bitmapCache.put(key, bCache);
		}
	}

	/**
	 * Only the night file's existence is checked; if it exists but fails to decode, the day file
	 * is not tried and the key stays uncached.
	 */
	private void loadIconFileOrFallback(String key, File f, File fallback) {
		if(f.exists()) {
			loadIconFile(key, f);
		} else {
			loadIconFile(key, fallback);
		}
	}
}
