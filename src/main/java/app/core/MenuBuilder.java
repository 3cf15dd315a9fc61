package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain menu of OverflowMenuItems that the compat action bar lets the activity fill through its
 * menu callbacks.
 */
public class MenuBuilder implements Menu
{
	private final Context context;
	private final List<MenuItem> items = new ArrayList<MenuItem>();

	public MenuBuilder(Context context)
	{
		this.context = context;
	}

	public Context getContext()
	{
		return context;
	}

	@Override
	public MenuItem add(CharSequence title)
	{
		return add(0, 0, 0, title);
	}

	@Override
	public MenuItem add(int titleRes)
	{
		return add(0, 0, 0, titleRes);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title)
	{
		OverflowMenuItem item = new OverflowMenuItem(this, itemId, order, title);
		items.add(item);
		return item;
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes)
	{
		return add(groupId, itemId, order, context.getString(titleRes));
	}

	@Override
	public SubMenu addSubMenu(CharSequence title)
	{
		return null;
	}

	@Override
	public SubMenu addSubMenu(int titleRes)
	{
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title)
	{
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes)
	{
		return null;
	}

	@Override
	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
			Intent intent, int flags, MenuItem[] outSpecificItems)
	{
		return 0;
	}

	@Override
	public void removeItem(int id)
	{
		MenuItem item = findItem(id);
		if (item != null)
		{
			items.remove(item);
		}
	}

	@Override
	public void removeGroup(int groupId)
	{
	}

	@Override
	public void clear()
	{
		items.clear();
	}

	@Override
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive)
	{
	}

	@Override
	public void setGroupVisible(int group, boolean visible)
	{
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled)
	{
	}

	@Override
	public boolean hasVisibleItems()
	{
		return !items.isEmpty();
	}

	@Override
	public MenuItem findItem(int id)
	{
		for (MenuItem item : items)
		{
			if (item.getItemId() == id)
			{
				return item;
			}
		}
		return null;
	}

	@Override
	public int size()
	{
		return items.size();
	}

	@Override
	public MenuItem getItem(int index)
	{
		return items.get(index);
	}

	@Override
	public void close()
	{
	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags)
	{
		return false;
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean performIdentifierAction(int id, int flags)
	{
		return false;
	}

	@Override
	public void setQwertyMode(boolean isQwerty)
	{
	}
}
