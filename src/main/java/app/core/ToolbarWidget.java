/*
 * Base for a toolbar widget tied to a FeatureType that holds two views. view is attached to the
 * session container and slid in or out with animations. widgetView gets its visibility changes and
 * the auto-hide task posted to its queue. Enabled, visible, shown and created flags are tracked,
 * and subclasses supply update, attach, destroy and hide behaviour.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.core.AppResources.AnimIds;

import com.ixnevan.corelib.logging.Logging;

public abstract class ToolbarWidget {

    public interface VisibilityListener {

        void onVisibilityChanged();
    }
    
    public abstract void onUpdate();
    public abstract void onAttach(Activity activity);
    public abstract void onDestroy();
    public abstract void onHide();
    
    private final FeatureType host;
	
	private boolean enabled;
    
	private boolean visible;
	
	private boolean shown;
	
	private boolean created;
	
	VisibilityListener listener;
	
	private Animation.AnimationListener showListener;
	
	private Animation.AnimationListener hideListener;
	
	public Runnable autoHideTask; 

	View widgetView;
	
	View view;

	public final void setListener(VisibilityListener listener) {
		this.listener = listener;
	}

    protected ToolbarWidget(FeatureType clazz) {
    	enabled = true;
    	visible = true;
    	shown = false;
    	created = false;
    	listener = null;
    	host = clazz;
		
    	showListener = new HideAnimationListener(this);
    	hideListener = new ShowAnimationListener(this);
		autoHideTask = new BlinkTask(this);
	}
	
	public boolean animateVisibility(boolean newVisible) {
		boolean changed = false;
		// Acts only when view exists and its visible state differs; GONE and INVISIBLE both count
		// as hidden. E.g. a view left GONE by attachView, asked to show, slides down and returns
		// true.
		if (view != null && (view.getVisibility() == View.VISIBLE) != newVisible){
			Animation a;
            if (newVisible) {
                a = AnimationUtils.loadAnimation(view.getContext(), AnimIds.slide_extra_toolbar_down);
                a.setAnimationListener(hideListener);
                view.setVisibility(View.VISIBLE);
            }
            else {
                a = AnimationUtils.loadAnimation(view.getContext(), AnimIds.slide_extra_toolbar_up);
                a.setAnimationListener(showListener);
                // Visibility changes at once and the animation plays over it; hiding uses
                // INVISIBLE rather than GONE, so the view keeps its layout space.
                view.setVisibility(View.INVISIBLE);
            }
            view.setAnimation(a);
			changed = true;
		}
		return changed;
	}
    
    public final boolean isCreated() {
        return created;
    }

    protected void setCreated(boolean isCreated) {
    	if(isCreated) Logging.info("Widget", "widget created: " + host);
        this.created = isCreated;
    }

	public final boolean isViewVisible() {
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	public boolean setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			return true;
		}
        return false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public final FeatureType getHost() {
		return host;
	}
    
    protected void attachView(View view) {
    	this.view = view;
    	// A null view marks the widget not created and skips attaching.
    	if (this.view == null) {
    		setCreated(false);
    		return;
    	}
    	
        ViewGroup container = SessionListeners.getInstance().getContainer();
        // Without a container the view is kept but not added; once added it starts GONE until
        // animateVisibility shows it.
        if (container != null){
        	container.addView(view);
        	view.setVisibility(View.GONE);
        }
	}
    
    protected final boolean isVisible(){
    	return visible;
	}
    
    protected final void setVisible(boolean isVisible){
    	visible = isVisible;
    	
    	if(widgetView != null && isVisible != (widgetView.getVisibility() == View.VISIBLE)){
    		int visibilityFlag = isVisible ? View.VISIBLE : View.GONE;
    		// Posted so the change runs through the view's queue; hidden maps to GONE.
    		widgetView.post(new SetVisibilityRunnable(this, visibilityFlag));
    	}
	}
	
	public final void setWidgetView(View widgetView){
		this.widgetView = widgetView;
		setVisible(isVisible());// apply state to internal widget view
	}
	
	public final boolean isShown(){
		return shown;
	}
	
	/**
	 * With doSchedule true, autoHideTask is posted to run after 1000 ms and shown is set;
	 * otherwise any pending run is removed and shown is cleared. Without a widgetView nothing
	 * changes and false is returned, even for doSchedule true.
	 */
	public final boolean scheduleAutoHide(boolean doSchedule) {
		boolean changed = false;
		if(doSchedule && widgetView != null){
			widgetView.postDelayed(autoHideTask, 1000);
			shown = true;
			changed = true;
		}
		else {
			if (widgetView != null) {
				widgetView.removeCallbacks(autoHideTask);
				shown = false;
				changed = true;
			}
		}
		return changed;
	}
}
