/*
 * Paints a two-pixel frame around the view in four near-black greys, one grey per side, using the
 * size captured at layout time.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

// draws a two pixel wide frame along the layout bounds
class BorderView extends View
{
  /**
   * One paint per side: the left edge is darkest, and the top, right and bottom get lighter in
   * that order. Anti-aliasing is off so each line lands on whole pixels.
   */
  private final Paint paintDark = new Paint();
  private final Paint paintMid;
  private final Paint paintLight;
  private final Paint paintLightest;

  private int left;
  private int top;
  private int right;
  private int bottom;

  public BorderView(Context context)
  {
    super(context);

    paintDark.setAntiAlias(false);
    paintDark.setColor(Color.rgb(4, 4, 4));

    paintMid = new Paint();
    paintMid.setAntiAlias(false);
    paintMid.setColor(Color.rgb(8, 8, 8));

    paintLight = new Paint();
    paintLight.setAntiAlias(false);
    paintLight.setColor(Color.rgb(12, 12, 12));

    paintLightest = new Paint();
    paintLightest.setAntiAlias(false);
    paintLightest.setColor(Color.rgb(16, 16, 16));
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Coordinates are local to the view, so the origin is 0,0 and the far edges are the last pixel
    // index; a layout from 10 to 110 gives right = 99.
    this.left = 0;
    this.top = 0;
    this.right = right - left - 1;
    this.bottom = bottom - top - 1;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // Each edge is drawn twice, the second time one pixel inward (left+1, top+1, right-1,
    // bottom-1), which makes it two pixels wide; where lines cross, the later one wins.
    for (int i = 0; i < 2; i++)
    {
      canvas.drawLine(left + i, top, left + i, bottom, paintDark);
      canvas.drawLine(left, top + i, right, top + i, paintMid);
      canvas.drawLine(right - i, top, right - i, bottom, paintLight);
      canvas.drawLine(left, bottom - i, right, bottom - i, paintLightest);
    }
  }
}
