/*
 * Builds the bitmap for a horizontal button bar: a scaled background, a logo and a separator, then
 * buttons added from left to right. The constructor draws the fixed parts and sets nextX to where
 * the first button goes. Each addButton call draws the next image, vertically centred at nextX,
 * moves nextX on, and returns the button's bounds. The bar height and the margins are read once
 * from dimension resources in the static initializer.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.ixnevan.teamviewerlib.TVApplication;

import app.core.AppResources.Dimens;
import app.core.AppResources.Drawables;

public class ButtonBar {
    public ButtonBar(int barWidth, int top, Bitmap.Config config){
        // The top argument is kept in the field width. addButton adds it to each returned
        // rectangle's y values, so the bounds are shifted down by that offset.
        width = top;
        bitmap = Bitmap.createBitmap(barWidth, barHeight, config);
        Bitmap barBackground = BitmapFactory.decodeResource(TVApplication.getInstance().getResources(), Drawables.buttonbar_background);
        barBackground = Bitmap.createScaledBitmap(barBackground, barWidth, barHeight, false);
        Bitmap logo = BitmapFactory.decodeResource(TVApplication.getInstance().getResources(), Drawables.buttonbar_logo);
        Bitmap separator = BitmapFactory.decodeResource(TVApplication.getInstance().getResources(), Drawables.buttonbar_separator);
        int logoLeft = logoMargin;
        int separatorLeft = logoLeft + logo.getWidth() + logoMargin;
        // Example: logoMargin 8, logo width 40, separator width 2, itemMargin 6 gives
        // separatorLeft 8+40+8=56 and a first button at nextX 56+2+6=64.
        nextX = separatorLeft + separator.getWidth() + itemMargin;
        // Integer division centres the image vertically. An image taller than barHeight gets a
        // negative top and is clipped.
        int logoTop = (barHeight - logo.getHeight()) / 2;
        int separatorTop = (barHeight - separator.getHeight()) / 2;
        Canvas canvas = new Canvas(bitmap);
        // DENSITY_NONE turns off density scaling when bitmaps are drawn, so every offset here is
        // in raw bitmap pixels.
        canvas.setDensity(Bitmap.DENSITY_NONE);
        canvas.drawBitmap(barBackground, 0, 0, null);
        canvas.drawBitmap(logo, logoLeft, logoTop, null);
        canvas.drawBitmap(separator, separatorLeft, separatorTop, null);
    }



    /**
     * The right edge is never checked against barWidth, so a button past it is clipped but still
     * returns a Rect. Example: nextX 64, a 32x32 button, barHeight 48, top 100 draws at (64,8),
     * sets nextX to 64+32+itemMargin, and returns Rect(64,108,96,140).
     */
    public final Rect addButton(int resIdButton){
        Bitmap button = BitmapFactory.decodeResource(TVApplication.getInstance().getResources(), resIdButton);
        int buttonX = nextX;
        int buttonY = (barHeight - button.getHeight()) / 2;
        nextX = buttonX + button.getWidth() + itemMargin;

        Canvas canvas = new Canvas(bitmap);
        canvas.setDensity(Bitmap.DENSITY_NONE);
        canvas.drawBitmap(button, buttonX, buttonY, null);
        Rect result = new Rect(buttonX,buttonY + width,buttonX + button.getWidth(),buttonY + width + button.getHeight());
        return result;
    }

    public final Bitmap getBitmap(){
        return this.bitmap;
    }

    public static final int getHeight(){
        return barHeight;
    }

    private final int width;
    private final Bitmap bitmap;
    /**
     * Left edge for the next button; it only grows.
     */
    private int nextX;

    private static final int barHeight;
    private static final int logoMargin;
    private static final int itemMargin;

    static{
        // Runs when the class first loads, so TVApplication must already have an instance.
        Resources resources = TVApplication.getInstance().getResources();
        barHeight = resources.getDimensionPixelSize(Dimens.qs_virtualbuttonbar_height);
        logoMargin = resources.getDimensionPixelSize(Dimens.qs_virtualbuttonbar_margin_logo);
        itemMargin = resources.getDimensionPixelSize(Dimens.qs_virtualbuttonbar_margin_items);

    }
}
