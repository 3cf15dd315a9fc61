/*
 * Makes the owner's view visible as soon as a show animation starts, so the animation plays on a
 * visible view; animation end and repeat do nothing.
 */
package app.core;

import android.view.View;
import android.view.animation.Animation;

class ShowAnimationListener implements Animation.AnimationListener
{
	final ToolbarWidget	owner;
	
	ShowAnimationListener(ToolbarWidget owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onAnimationStart(Animation animation)
	{
		this.owner.view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
