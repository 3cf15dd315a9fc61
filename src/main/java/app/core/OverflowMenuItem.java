package app.core;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;


public class OverflowMenuItem implements MenuItem
{
    private final int itemId;
    private final int order;
    private CharSequence title;
    private CharSequence condensedTitle;
    private Drawable icon;
    private int iconResId = 0;
    private boolean enabled = true;

    private MenuBuilder host;

    public OverflowMenuItem(MenuBuilder host, int itemId, int order, CharSequence title)
    {
        this.host = host;
        this.itemId = itemId;
        this.order = order;
        this.title = title;
    }

    @Override
    public int getItemId()
    {
        return this.itemId;
    }

    @Override
    public int getGroupId()
    {
        return 0;
    }

    @Override
    public int getOrder()
    {
        return this.order;
    }

    @Override
    public MenuItem setTitle(CharSequence title)
    {
        this.title = title;
        return this;
    }

    @Override
    public MenuItem setTitle(int title)
    {
        return setTitle(host.getContext().getString(title));
    }

    @Override
    public CharSequence getTitle()
    {
        return this.title;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title)
    {
        this.condensedTitle = title;
        return this;
    }

    @Override
    public CharSequence getTitleCondensed()
    {
        return (this.condensedTitle != null) ? condensedTitle : title;
    }

    @Override
    public MenuItem setIcon(Drawable icon)
    {
        iconResId = 0;
        this.icon = icon;
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes)
    {
        icon = null;
        this.iconResId = iconRes;
        return this;
    }

    @Override
    public Drawable getIcon()
    {
        if (icon != null)
        {
            return icon;
        }
        else
        {
            if (iconResId != 0)
            {
                return host.getContext().getDrawable(iconResId);
            }
        }
        return null;
    }

    public int getIconResId()
    {
        return iconResId;
    }

    @Override
    public MenuItem setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        return this;
    }

    @Override
    public boolean isEnabled()
    {
        return this.enabled;
    }

    @Override
    public boolean hasSubMenu()
    {
        return false;
    }

    @Override
    public SubMenu getSubMenu()
    {
        return null;
    }

    @Override
    public MenuItem setIntent(Intent intent)
    {
        return this;
    }

    @Override
    public Intent getIntent()
    {
        return null;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar)
    {
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar)
    {
        return this;
    }

    @Override
    public char getNumericShortcut()
    {
        return '\u0000';
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar)
    {
        return this;
    }

    @Override
    public char getAlphabeticShortcut()
    {
        return '\u0000';
    }

    @Override
    public MenuItem setCheckable(boolean checkable)
    {
        return this;
    }

    @Override
    public boolean isCheckable()
    {
        return false;
    }

    @Override
    public MenuItem setChecked(boolean checked)
    {
        return this;
    }

    @Override
    public boolean isChecked()
    {
        return false;
    }

    @Override
    public MenuItem setVisible(boolean visible)
    {
        return this;
    }

    @Override
    public boolean isVisible()
    {
        return true;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener menuItemClickListener)
    {
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo()
    {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum)
    {
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum)
    {
        return null;
    }

    @Override
    public MenuItem setActionView(View view)
    {
        return this;
    }

    @Override
    public MenuItem setActionView(int resId)
    {
        return this;
    }

    @Override
    public View getActionView()
    {
        return null;
    }

    @Override
    @TargetApi(14)
    public ActionProvider getActionProvider()
    {
        return null;
    }

    @Override
    @TargetApi(14)
    public MenuItem setActionProvider(ActionProvider actionProvider)
    {
        return null;
    }

    @Override
    @TargetApi(14)
    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener)
    {
        return null;
    }

    @Override
    public boolean expandActionView()
    {
        return false;
    }

    @Override
    public boolean collapseActionView()
    {
        return false;
    }

    @Override
    public boolean isActionViewExpanded()
    {
        return false;
    }
}
