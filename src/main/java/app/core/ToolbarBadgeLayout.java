/*
 * Shrinks a toolbar badge made of an icon and a text to fit the width given through setSpaceLeft.
 * On each measure it keeps both views, the icon alone, or nothing, and narrows the width spec to
 * match before the normal measuring runs.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ToolbarBadgeLayout extends LinearLayout
{

	public ToolbarBadgeLayout(Context context)
	{
		super(context);
	}

	public ToolbarBadgeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ToolbarBadgeLayout(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setSpaceLeft(int spaceLeft)
	{
		this.spaceLeft = spaceLeft;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		View iconView = findViewById(AppResources.ViewIds.meeting_toolbar_free_session_badge);
		View textView = findViewById(AppResources.ViewIds.meeting_toolbar_free_session_text);

		// These widths come from the last layout pass, so they are 0 before the first one.
		int iconWidth = iconView.getWidth();
		int textWidth = textView.getWidth();

		// Only adjust once the layout and its views have been measured
		if (getWidth() > 0)
		{
			int viewsWidth = iconWidth + textWidth;

			if (viewsWidth > 0)
			{
				// Hide the text, or the whole badge, if there is not enough space left
				if (spaceLeft < viewsWidth)
				{
					// For example, with icon 40, text 100 and space 60, only the icon is kept at
					// width 40; with space 30, the whole layout is hidden at width 0.
					if (spaceLeft >= iconWidth)
					{
						textView.setVisibility(View.GONE);
						widthMeasureSpec = MeasureSpec.makeMeasureSpec(iconWidth,
								MeasureSpec.getMode(widthMeasureSpec));
					}
					else
					{
						this.setVisibility(View.GONE);
						widthMeasureSpec = MeasureSpec.makeMeasureSpec(0,
								MeasureSpec.getMode(widthMeasureSpec));
					}
				}
				else
				{
					this.setVisibility(View.VISIBLE);
					textView.setVisibility(View.VISIBLE);
				}
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	private int	spaceLeft	= 0;
}
