package app.core;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener
{
	final ToolbarWidget	owner;
	
	HideAnimationListener(ToolbarWidget owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// The view is cleared of its animation and hidden before the listener runs, so it sees
		// the final state.
		this.owner.view.setAnimation(null);
		this.owner.view.setVisibility(View.GONE);
		if (this.owner.listener != null)
			this.owner.listener.onVisibilityChanged();
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
