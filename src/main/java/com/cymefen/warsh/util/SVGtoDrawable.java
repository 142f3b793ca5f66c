/*
 * Loads an SVG from the app's assets with AndroidSVG and wraps its rendered Picture in a
 * PictureDrawable. When parsing or reading fails, it logs the error and returns null.
 */
package com.cymefen.warsh.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.FileNotFoundException;
import java.io.IOException;

public class SVGtoDrawable {
   
   public static Drawable convert(Context context, String uri) {
      Drawable drawable = null;
      try {
         SVG svg = SVG.getFromAsset(context.getAssets(), uri);
         drawable = new PictureDrawable(svg.renderToPicture());
      }
      catch (SVGParseException e) {
         Log.e("SVGtoDrawable", "Error loading file " + uri + ": " + e.getMessage());
      }
      catch (FileNotFoundException e) {
         Log.e("SVGtoDrawable", "File not found: " + uri);
      }
      catch (IOException e) {
         Log.e("SVGtoDrawable", "Unable to load asset file: " + uri, e);
      }
      // Callers must handle null, which is returned after any of the three caught errors.
      return drawable;
   }
}
