/*
 * Carries one loaded image as either a Drawable or a Bitmap, plus an optional rotation and two
 * type flags. Each constructor sets exactly one of the two image fields and leaves the other null,
 * so callers check which getter is non-null. Every constructor except the four-argument one fixes
 * isImage to true and isPdf to false, so a PDF result can only be built through that one.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class DrawableBitmapResult
{
  private final Bitmap          bitmap;
  private final Drawable        drawable;
  /**
   * Boxed so that null means no rotation was given; only the two constructors that take a rotation
   * set it.
   */
  private final Float           rotation;
  private final boolean         isImage;
  private final boolean         isPdf;

  public DrawableBitmapResult (Drawable drawable)
  {
    this.drawable = drawable;
    this.bitmap   = null;
    this.rotation = null;
    this.isImage  = true;
    this.isPdf    = false;
  }

  public DrawableBitmapResult (Bitmap bitmap)
  {
    this.drawable = null;
    this.bitmap = bitmap;
    this.rotation = null;
    this.isImage  = true;
    this.isPdf    = false;
  }

  public DrawableBitmapResult (Bitmap bitmap, Float rotation)
  {
    this.drawable = null;
    this.bitmap = bitmap;
    this.rotation = rotation;
    this.isImage  = true;
    this.isPdf    = false;
  }

  public DrawableBitmapResult (Bitmap bitmap, Float rotation, boolean isImage, boolean isPdf) {
    this.drawable = null;
    this.bitmap = bitmap;
    this.rotation = rotation;
    this.isImage  = isImage;
    this.isPdf    = isPdf;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public Drawable getDrawable() {
    return drawable;
  }

  public Float getRotation()
  {
    return rotation;
  }

  public boolean isImage ()
  {
    return isImage;
  }

  public boolean isPdf ()
  {
    return isPdf;
  }
}
