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
		// The view is cleared of its animation and hidden before onHide runs, so the listener sees
		// the final state.
		this.owner.view.setAnimation(null);
		this.owner.view.setVisibility(View.GONE);
		if (this.owner.listener != null)
			this.owner.listener.onHide();
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
