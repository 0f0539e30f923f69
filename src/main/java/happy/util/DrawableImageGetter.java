/*
 * Resolves the image sources of Html.fromHtml text as decimal drawable resource ids, sizing each
 * drawable to its intrinsic width and height.
 */
package happy.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

public class DrawableImageGetter implements Html.ImageGetter {
	 
	 private Context context;
	 
	 public DrawableImageGetter(Context context) {
	  this.context = context;
	 }
	 
	 @Override
	 public Drawable getDrawable(String source) {
	  // A source that is not a decimal integer throws NumberFormatException.
	  int resId = Integer.parseInt(source);
	  Drawable drawable = context.getResources().getDrawable(resId); 
	  drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	  return drawable;
	 }
	}
