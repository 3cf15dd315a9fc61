/*
 * Base activity that adds a compatibility action bar and a pluggable back stack on top of
 * ActivityBase. A CompatActionBarHelper built with the activity receives the menu resource id,
 * title changes, the post-create call and menu-key presses, and supplies the menu inflater. Menus
 * are inflated from menuId and rebuilt through invalidateMenu. Navigation goes through a
 * BackStackHandler: a fragment is offered to it before a plain replace in the main container, and
 * a back press goes to it before the system default. The handler is stored in SessionHolder in
 * onDestroy and taken back in onCreate, so it outlives one activity instance.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;

import com.ixnevan.corelib.logging.Logging;

import app.core.FragmentTransaction;

public abstract class ActionBarBaseActivity extends ActivityBase
{
    /**
     * Last Menu passed to onCreateOptionsMenu. invalidateMenu does nothing while it is still null,
     * so a menu can only be rebuilt after it has been created once.
     */
    public Menu menu;
    public final String logTag = "ActionBarActivity";

    /**
     * Created during field initialisation with this activity. onDestroy sets it to null, and after
     * that the null checks below log an error instead of calling it.
     */
    private CompatActionBarHelper actionBarHelper = CompatActionBarHelper.create(this);
    /**
     * Menu resource to inflate. -1 makes onCreateOptionsMenu inflate nothing. While the field is
     * unset it stays 0, and inflating 0 ends in a logged Resources.NotFoundException.
     */
    protected int menuId;
    /**
     * Handler given to the constructor. onCreate replaces it with any handler held in
     * SessionHolder, and BackstackCallback reads it on each back stack change.
     */
    BackStackHandler backStack;

    private String titleText = "";
    private boolean backEnabled = true;

    public void setBackEnabled(boolean enabled)
    {
        this.backEnabled = enabled;
    }

    public boolean isBackEnabled()
    {
        return backEnabled;
    }

    public ActionBarBaseActivity(BackStackHandler backstackHandler)
    {
        super();
        this.backStack = backstackHandler;
    }

    public void setMenuId(int menuId)
    {
        this.menuId = menuId;
        // The id is copied to the helper because OverflowMenuPopup reads it from the helper, not
        // from this activity.
        if (actionBarHelper != null)
        {
            actionBarHelper.menuId = menuId;
        }
        else
        {
            Logging.error(logTag, "setMenuId: ActionbarHelper is NULL");
        }
    }

    public CompatActionBarHelper getActionBarHelper()
    {
        return actionBarHelper;
    }

    @Override
    public MenuInflater getMenuInflater()
    {
        if (actionBarHelper != null)
        {
            // The platform inflater is passed to the helper, and the helper's result is the
            // inflater used for every menu here. Without a helper, null is returned.
            return actionBarHelper.createMenuInflater(
                    super.getMenuInflater());
        }
        else
        {
            Logging.error(logTag, "getMenuInflater: ActionbarHelper is NULL");
        }

        return null;

    }

    public void reloadMenu()
    {
        invalidateMenu(menuId);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A handler left by a destroyed instance takes precedence over the one from the
        // constructor, so navigation state carries across recreation of the activity.
        BackStackHandler session = SessionHolder.getInstance().getSession();
        if (session != null)
        {
            backStack = session;
        }
        getBackstackHost().addBackstackListener(new BackstackCallback(this));
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        actionBarHelper = null;
        // The handler is handed to SessionHolder before the field is cleared, so the next
        // instance's onCreate can pick it up.
        SessionHolder.getInstance().setSession(backStack);
        backStack = null;
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        
        if (actionBarHelper != null)
        {
            // Run from onPostCreate so that the helper starts only after onCreate and any restore
            // of saved state have finished.
            actionBarHelper.onCreate(savedInstanceState);
        }
        else
        {
            Logging.error(logTag, "onPostCreate: ActionbarHelper is NULL");
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean shown = super.onCreateOptionsMenu(menu);
        
        // Kept so that invalidateMenu can clear this menu and refill it later.
        this.menu = menu;

        final MenuInflater inflater = getMenuInflater();
        try 
        { 
            if (menuId != -1) 
            { 
                inflater.inflate(menuId, menu); 
            } 
        }
        catch (Resources.NotFoundException e)
        {
            // A missing menu resource is only logged. The value from the superclass is returned
            // unchanged.
            Logging.warning(logTag
                    , "onCreateOptionsMenu: " + e.getMessage());
        }
        
        return shown;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        // Returning false keeps the framework's panel menu from opening. The menu key is handled
        // in onKeyUp instead.
        return false;
    }

    @SuppressLint("NewApi")
    public void invalidateMenu(int menuId)
    {
        if (this.menu != null)
        {
            // The menu is cleared first so that re-inflation doesn't append duplicate items. The
            // helper then rebuilds its bar from the refilled menu, and on Honeycomb and later the
            // platform is also asked to redraw its own menu.
            this.menu.clear();
            this.onCreateOptionsMenu(this.menu);
            getActionBarHelper().rebuild();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                invalidateOptionsMenu();
            }
        }
    }
    
    public void replaceFragment(BaseFragment fragment)
    {
        if(backStack != null)
        {
            // The handler gets the first chance to show the fragment. Only when it returns false
            // is the fragment put directly into the main container.
            if (!backStack.showFragment(this, fragment))
            {
                FragmentTransaction transaction = getBackstackHost().beginTransaction();
                transaction.replace(app.core.AppResources.Ids.main, fragment);
                transaction.commit();
            }
        }
        else
        {
            Logging.error(logTag, "onBackPressed: backstack is NULL");
        }

        
    }
    
    @Override
    protected void onTitleChanged(CharSequence title, int color)
    {
        if (actionBarHelper != null)
        {
            actionBarHelper.setTitle(title, color);
        }
        else
        {
            Logging.error(logTag, "onTitleChanged: Actionbarhelper is null");
        }
        super.onTitleChanged(title, color);
    }

    @Override
    public void onBackPressed()
    {
        if (backStack != null)
        {
            // Back is offered first to the handler and then as a fragment pop. Only when both
            // return false does the activity's default back behaviour run, which may finish the
            // activity.
            boolean done = backStack.handleBackPress(this);
            if (!done)
            {
                done = backStack.popFragment(this);
            }

            if (!done)
            {
                super.onBackPressed();
            }
        }
        else
        {
            Logging.error(logTag, "onBackPressed: backstack is NULL");
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The hardware menu key opens the helper's overflow list and is consumed. Other keys, and
        // the menu key once the helper is gone, go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU && actionBarHelper != null)
        {
            actionBarHelper.showOverflowMenu();
            return true;
        }
        
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        super.setTitle(title);
        // A null title is stored as null, so getTitleText can return null.
        titleText = title != null ? title.toString() : null;
    }

    public String getTitleText()
    {
        return titleText;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Only a fragment in the main container that implements BooleanCallback is told the new
        // focus state.
        BaseFragment f = getBackstackHost().findFragment(app.core.AppResources.Ids.main);
        if (f instanceof BooleanCallback)
        {
            ((BooleanCallback) f).onValue(hasFocus);
        }
    }
}
