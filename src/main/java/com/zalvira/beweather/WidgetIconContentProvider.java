package com.zalvira.beweather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

// Generates the bitmaps used by the widgets (skin slices, weather icons and
// rendered text) from the drawing instructions encoded in a URI, and caches
// them as PNG files in the app's files directory.
public class WidgetIconContentProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(final Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {
		return null;
	}

	@Override
	public int update(final Uri uri, final ContentValues values,
			final String selection, final String[] selectionArgs) {
		return 0;
	}

	// returns the cached PNG file for the drawing instructions in the URI,
	// creating it first if it doesn't exist yet
	public static File getOrCreateBitmapFile(final Context context,
			final Uri uri, final String prefix) {
		final long startTime=System.currentTimeMillis();
		
		// The file name is fully derived from prefix and query, so identical drawing instructions
		// always map to the same cached file.
		final String fileName = prefix + "_"
				+ URLEncoder.encode(uri.getQuery()) + ".png";
		final File dir = context.getFilesDir();
		final File file = new File(dir, fileName);

		// --- DISK CLEANUP ---------------------------------
		// delete older files which match the prefix but not the current reference
		for (final String existingFile : context.fileList()) {
			if (existingFile.startsWith(prefix + "_")
					&& !existingFile.equals(fileName)) {
				context.deleteFile(existingFile);
			}
		}

		// --- BITMAP EXTRACTION ---------------------------------
		// if this file doesn't yet exist, generate it from scratch
		if (!file.exists()) {
			Bitmap bitmap = null;
		
			String eventName="n/a";
			if (uri.getQueryParameter("slice") != null) {
				eventName="slice";
				final String slicePath = URLDecoder.decode(uri
						.getQueryParameter("slice"));
				// The x and y values are patch indices into the grid found by extractPatch, not
				// pixel coordinates. A missing value throws NumberFormatException.
				final int x = Integer.parseInt(uri.getQueryParameter("x"));
				final int y = Integer.parseInt(uri.getQueryParameter("y"));
	
				final Bitmap bitmapSlice = BitmapFactory.decodeFile(slicePath);
				if (bitmapSlice != null) {
					bitmap = WidgetIconContentProvider.extractPatch(
							bitmapSlice, x, y);
				}
			} else if (uri.getQueryParameter("icon") != null) {
				eventName="icon";
				final String icon = uri.getQueryParameter("icon");
				bitmap = Weather.getInstance().getWeatherIcons().getScaledBitmap(
						icon, 256);
			} else if (uri.getQueryParameter("text") != null) {
				// the text is drawn with the given style, color, typeface and
				// optional drop shadow, each passed as a separate URI parameter
				final String text = URLDecoder.decode(uri
						.getQueryParameter("text"));
				final int styleId = Integer.parseInt(uri
						.getQueryParameter("styleId"));
				final int color = Integer.parseInt(uri
						.getQueryParameter("textColor"));
				final String typefacePath = URLDecoder.decode(uri
						.getQueryParameter("typefacePath"));
				final String dropShadowOpt = uri.getQueryParameter("dropshadow");
				final boolean dropShadow = dropShadowOpt!=null && Integer.parseInt(dropShadowOpt)>0;
				final String isFittedOpt = uri.getQueryParameter("fitted");
				final boolean isFitted = isFittedOpt!=null && Integer.parseInt(isFittedOpt)>0;
								
				// draw a blank instead of empty text
				final String textToDraw=(text.length()==0 ? " " : text);
				
				final Typeface typeface = WidgetIconContentProvider.loadTypeface(context,typefacePath);
				
				// determine which paint parameters will get used to draw the text
				final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				final TextAppearanceSpan span = new TextAppearanceSpan(context, styleId);
				span.updateDrawState(paint);
				paint.setTextSize(paint.getTextSize() * 100 / 100);
				
				paint.setColor(color);
				paint.setTypeface(typeface);
				int wOverage=2;
				int hOverage=2;
				// The shadow is skipped for black text, where it would not be visible.
				if(dropShadow && color!=Color.BLACK) {
					// need to shift the text to the right and down, so add a little extra width and height
					paint.setShadowLayer(1f, 1f, 1f, Color.argb(255, 0, 0, 0));
					wOverage+=1;
					hOverage+=1;
				}
				
				if(isFitted) {
					final Rect bounds=new Rect();
					paint.getTextBounds(textToDraw, 0, textToDraw.length(), bounds);
					int wDelta=0;
					int extraWidth=0;
					int leftX=0;
					
					// a single digit is padded up to the widest of a few reference digits
					if(textToDraw.length()==1 && Character.isDigit(textToDraw.charAt(0))) {
						final Rect boundsTmp=new Rect();
						paint.getTextBounds("0", 0, 1, boundsTmp);
						// For example, a digit 6px wide against a widest reference digit of 10px
						// gives 4, split as 2 of left offset and 2 of extra width, which keeps
						// single digits centred at a steady width.
						extraWidth=Math.max(extraWidth,Math.max(0,boundsTmp.width()-bounds.width()));
						paint.getTextBounds("3", 0, 1, boundsTmp);
						extraWidth=Math.max(extraWidth,Math.max(0,boundsTmp.width()-bounds.width()));
						paint.getTextBounds("4", 0, 1, boundsTmp);
						extraWidth=Math.max(extraWidth,Math.max(0,boundsTmp.width()-bounds.width()));
						paint.getTextBounds("8", 0, 1, boundsTmp);
						extraWidth=Math.max(extraWidth,Math.max(0,boundsTmp.width()-bounds.width()));

						wDelta+=extraWidth/2;
						leftX+=extraWidth/2;
					}
					
					bitmap = Bitmap.createBitmap(bounds.width() + leftX + wDelta
							+ wOverage, bounds.height() + hOverage,
							Bitmap.Config.ARGB_8888);
					final Canvas canvas = new Canvas(bitmap);
					// Subtracting bounds.left and bounds.top moves the glyph box to the origin,
					// because top is negative above the baseline.
					canvas.drawText(textToDraw, -bounds.left+leftX, -bounds.top, paint);
				} else {
					// Calculate the width and height of the string based on the current paint
					final float textWidth = paint.measureText(textToDraw);
					final Paint.FontMetrics fm = paint.getFontMetrics();
					final float textHeight = (-fm.ascent + fm.descent) + fm.leading;

					// Create a new image of the right size and a graphics context for drawing
					final int wBox = (int) textWidth;
					final int hBox = (int) textHeight;
					int wBoxFixed = wBox + wOverage;
					int hBoxFixed = hBox + hOverage;

					// A zero or negative size would make createBitmap throw, so no bitmap is made.
					if (wBoxFixed <= 0 || hBoxFixed <= 0) {
						bitmap = null;
					} else {
						bitmap = Bitmap.createBitmap(wBoxFixed, hBoxFixed, Bitmap.Config.ARGB_8888);
						final Canvas canvas = new Canvas(bitmap);
						canvas.drawText(textToDraw, 0f, textHeight - paint.descent(),
								paint);
					}
				}
				eventName="text (" + text + ")";
			}			
			
			// write out the file, but fail silently - the bitmap just won't be cached
			if (bitmap != null) {
				Log.w("BeWeather", "WidgetIconContentProvider created bitmap of size "+bitmap.getWidth()+"px * "+bitmap.getHeight()+"px");

				try {
					final ByteArrayOutputStream bytes=new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
					bytes.close();
					
					// world-readable so that other processes can open the file
					try (final FileOutputStream fos=context.openFileOutput(fileName, Context.MODE_WORLD_READABLE)) {
						fos.write(bytes.toByteArray());
					}
				} catch (final Exception e) {
					//swallow it
				}
			}

			Log.w("BeWeather", "WidgetIconContentProvider.createBitmapFile took "+(System.currentTimeMillis()-startTime)+"ms for "+eventName);
			Log.w("BeWeather", "WidgetIconContentProvider.createBitmapFile wrote "+Uri
					.fromFile(file)
					.toString());
		}
		return file;
	}

	// serves the file for a URI built by WidgetBase: the last path segment
	// is the file prefix, the query the drawing instructions
	@Override
	public AssetFileDescriptor openAssetFile(final Uri uri,
			final String mode) throws FileNotFoundException {
		final File file = WidgetIconContentProvider.getOrCreateBitmapFile(
				getContext(), uri, uri.getLastPathSegment());
		return new AssetFileDescriptor(ParcelFileDescriptor.open(file,
				ParcelFileDescriptor.MODE_READ_ONLY), 0,
				AssetFileDescriptor.UNKNOWN_LENGTH);
	}

	private static Bitmap extractPatch(final Bitmap bitmap, final int x,
			final int y) {
		final int[] firstRow = new int[bitmap.getWidth()];
		final int[] firstColumn = new int[bitmap.getHeight()];
		Vector<Integer> xEdges, yEdges;

		// black pixels in the first row and the first column mark the patch
		// boundaries
		bitmap.getPixels(firstRow, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), 1);
		bitmap.getPixels(firstColumn, 0, 1, 0, 0, 1, bitmap.getHeight());

		xEdges = new Vector<Integer>();
		boolean blackX = firstRow[0] == Color.BLACK;
		// Boundaries start at 1 to skip the marker row or column itself. With n colour changes,
		// the list holds n+2 edges, giving n+1 patches.
		xEdges.add(Integer.valueOf(1));

		int pixel;
		for (int j = 0; j < firstRow.length; j++) {
			pixel = firstRow[j];

			if (pixel == Color.BLACK) {
				if (blackX == false) {
					blackX = true;
					xEdges.add(Integer.valueOf(j));
				}
			} else {
				if (blackX == true) {
					blackX = false;
					xEdges.add(Integer.valueOf(j));
				}
			}
		}
		xEdges.add(Integer.valueOf(firstRow.length));

		// vertical
		yEdges = new Vector<Integer>();
		boolean blackY = firstColumn[0] == Color.BLACK;
		yEdges.add(Integer.valueOf(1));

		for (int j = 0; j < firstColumn.length; j++) {
			pixel = firstColumn[j];

			if (pixel == Color.BLACK) {
				if (blackY == false) {
					blackY = true;
					yEdges.add(Integer.valueOf(j));
				}
			} else {
				if (blackY == true) {
					blackY = false;
					yEdges.add(Integer.valueOf(j));
				}
			}
		}
		yEdges.add(Integer.valueOf(firstColumn.length));

		// Patch indices must leave room for an end edge, so the valid index is below size-1.
		if (x >= xEdges.size() - 1 || y >= yEdges.size() - 1) {
			Log.e("BeWeather", "Requested patch " + x + ", " + y
					+ " but only have " + xEdges.size() + "x" + yEdges.size());
		} else {
			final int x1 = xEdges.elementAt(x).intValue();
			final int x2 = xEdges.elementAt(x + 1).intValue();
			final int y1 = yEdges.elementAt(y).intValue();
			final int y2 = yEdges.elementAt(y + 1).intValue();

			// create new bitmap of the right size
			final int wCell = x2 - x1;
			final int hCell = y2 - y1;

			final Bitmap newImage = Bitmap.createBitmap(bitmap, x1, y1, wCell,
					hCell);

			return newImage;
		}

		// out of range: fall back to the whole bitmap
		return bitmap;
	}
	
	// loads a typeface from an asset:// or file:// path, or returns null
	static Typeface loadTypeface(final Context context, final String typefacePath) {
		Typeface typeface=null;
		try {
			if (typefacePath.startsWith("asset://")) {
				// replace removes every occurrence, not just the prefix.
				final String actualTypefacePath = typefacePath.replace("asset://", "");
				typeface = Typeface.createFromAsset(context.getAssets(), actualTypefacePath);
			} else if (typefacePath.startsWith("file://")) {
				final String actualTypefacePath = typefacePath.replace("file://", "");
				typeface = Typeface.createFromFile(actualTypefacePath);
			}
		} catch(final Exception e) {
			// fall back to the default typeface
		}
		return typeface;
	}
}
