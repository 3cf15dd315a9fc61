/*
 * Builds a hand-made action bar inside the activity's own bar view: a title area, an optional home
 * button, buttons for menu items marked to show as actions, and one overflow button when any other
 * items exist. The menu inflater it hands out parses the menu XML first, sorting item ids into
 * action and overflow sets, and then inflates normally. Setup later rebuilds the menu through the
 * activity and checks those sets to decide which items become bar buttons. The title layout is
 * always added before the action items, so the home button sits leftmost and the stretching title
 * pushes the buttons to the right end. Home-as-up and the drop-down arrow only appear after the
 * next onCreate or rebuild.
 */
package app.core;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class CompatActionBarHelper
{
  /**
   * Resource id of the last menu passed to the inflater; -1 until one is inflated.
   */
  public int menuId = -1;
  String logTag = "ActionBarHelperBase";
  protected ActionBarBaseActivity activity;
  /**
   * Filled by the inflater from the menu XML. Ids whose showAsAction is ifRoom, always or
   * ifRoom|withText go to actionItemIds, each with a flag saying whether its title is shown. Every
   * other id that has an android:id goes to overflowItemIds.
   */
  protected Set<Integer> actionItemIds = new HashSet();
  protected List<Boolean> showAsActionFlags = new ArrayList();
  protected Set<Integer> overflowItemIds = new HashSet();
  DropDownPopup dropDownHelper;
  boolean dropDownEnabled = false;
  private ActionBarStyle style = new ActionBarStyle(R.drawable.actionbar_bg_clear, R.attr.actionbarCompatTitleStyle);
  
  /**
   * Null until a build finds overflow items, and reset to null by any build that finds none;
   * showOverflowMenu then does nothing.
   */
  OverflowMenuPopup overflowMenu = null;
  private boolean darkTheme = false;
  private boolean homeAsUpEnabled = false;
  
  /**
   * Pairs the bar's background drawable with the theme attribute used to style the title text.
   */
  static class ActionBarStyle
  {
    private int backgroundResId;
    private int titleStyleRes;
    
    public ActionBarStyle(int backgroundResId, int titleStyleRes)
    {
      this.backgroundResId = backgroundResId;
      this.titleStyleRes = titleStyleRes;
    }
    
    public int getBackgroundResId() {
      return this.backgroundResId;
    }
    
    public int getTitleStyleRes() {
      return this.titleStyleRes;
    }
  }
  
  public static CompatActionBarHelper create(ActionBarBaseActivity activity) {
    return new CompatActionBarHelper(activity);
  }
  
  protected CompatActionBarHelper(ActionBarBaseActivity act) { this.activity = act; }
  
  public void onCreate(Bundle savedInstanceState)
  {
    setup();
  }
  
  /**
   * Does nothing while the activity layout has no title view, for example before setup has created
   * it.
   */
  protected void setTitle(CharSequence title, int subTitleId) {
    TextView t = (TextView)this.activity.findViewById(R.id.actionbar_compat_title);
    if (t != null) {
      t.setText(title);
    }
  }
  
  /**
   * Wraps the platform inflater so that each inflate also records which items belong on the bar
   * and which belong in the overflow.
   */
  public MenuInflater createMenuInflater(MenuInflater menuInflater) {
    return new ActionBarMenuInflater(this.activity, menuInflater);
  }
  
  final ViewGroup getActionBarView() {
    return (ViewGroup)this.activity.findViewById(R.id.actionbar_compat);
  }
  
  /**
   * Removes every child of the bar and runs the same setup as onCreate, so the menu is requested
   * from the activity again and the current settings take effect.
   */
  public void rebuild() {
    getActionBarView().removeAllViews();
    setup();
    getActionBarView().invalidate();
  }
  
  public void setHomeAsUpEnabled(boolean b) { this.homeAsUpEnabled = b; }
  

  public View getTitleView()
  {
    return getActionBarView().findViewById(R.id.actionbar_compat_title);
  }
  
  public void showOverflowMenu() { if (this.overflowMenu != null) {
      this.overflowMenu.showAt(getActionBarView());
    }
  }
  
  /**
   * Enabling creates the popup at once, but the title arrow and click listener are only added by
   * createTitleLayout, so the bar must be set up or rebuilt after this call.
   */
  public void setDropDownEnabled(boolean enabled) {
    this.dropDownEnabled = enabled;
    if (enabled)
    {
      this.dropDownHelper = new DropDownPopup(this.activity);
    }
    else {
      // Disabling clears any listener on the title text view. If setup has not run yet, there is
      // no title view and only a log entry results.
      View v = getTitleView();
      if (v != null) {
        v.setOnClickListener(null);
      }
      else {
        Logging.info(this.logTag, "setDropDownEnabled(): title is NULL");
      }
    }
  }
  
  /**
   * Children are added to the bar in call order, so the home button and title come before the
   * action buttons.
   */
  private void setup() {
    createTitleLayout();
    buildActionItems();
  }
  
  private void buildActionItems() {
    // A fresh menu is built through the activity's own callbacks with feature id 0, the options
    // panel, so its items match what the activity would put in a system menu.
    MenuBuilder mb = new MenuBuilder(this.activity);
    this.activity.onCreatePanelMenu(0, mb);
    this.activity.onPrepareOptionsMenu(mb);
    for (int i = 0; i < mb.size(); i++) {
      MenuItem item = mb.getItem(i);
      // Only ids found as action items in the XML get a button; the flag at the same position
      // decides whether the button shows its title as text.
      if (this.actionItemIds.contains(Integer.valueOf(item.getItemId()))) {
        try {
          createMenuItemView(item, this.showAsActionFlags.get(i));
        }
        catch (ArrayIndexOutOfBoundsException e) {
          Logging.info(this.logTag, "arrayindexoutofbounds in menu creation ");
        }
      }
    }
    
    // All overflow items share one button; the popup it opens is created here and replaced on each
    // build.
    if (this.overflowItemIds.size() > 0)
    {
      ImageButton ib = new ImageButton(this.activity, null, R.attr.actionbarCompatItemStyle);
      // -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so the button is as wide as its icon and
      // fills the bar's height.
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-2, -1);
      ib.setLayoutParams(lp);
      int imageId = R.drawable.actionbar_overflow;
      if (this.darkTheme) {
        imageId = R.drawable.actionbar_icon_actionoverflow_dark;
      }
      ib.setImageDrawable(this.activity.getResources().getDrawable(imageId));
      
      this.overflowMenu = new OverflowMenuPopup(this.activity);
      ib.setOnClickListener(new MenuClickListener(this));
      
      getActionBarView().addView(ib);
    } else {
      this.overflowMenu = null;
    }
  }
  
  private void createTitleLayout()
  {
    ViewGroup ab = getActionBarView();
    // Without the bar view in the layout, no title is built.
    if (ab == null) {
      return;
    }
    ab.setBackgroundResource(this.style.getBackgroundResId());
    
    // With back enabled, a synthetic home item using the platform home id is added as the first
    // button; its title is the app name, but the button shows no text.
    if (this.activity.isBackEnabled()) {
      MenuBuilder mb = new MenuBuilder(TVApplication.getInstance());
      OverflowMenuItem homeItem = new OverflowMenuItem(mb, android.R.id.home, 0, TVApplication.getInstance().getString(R.string.app_name));
      
      int logoResId = R.drawable.actionbar_compat_logo;
      // The up-arrow logo is used only when home-as-up is enabled, and its dark variant also needs
      // the dark theme.
      if (this.homeAsUpEnabled) {
        logoResId = R.drawable.actionbar_compat_logo_up;
        if (this.darkTheme)
          logoResId = R.drawable.actionbar_compat_logo_up_dark;
      }
      homeItem.setIcon(logoResId);
      createMenuItemView(homeItem, false);
    }
    // Full width with weight 1, so the title area takes all the space left between the home button
    // and the action buttons added later.
    LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(-1, -1);
    lpTitle.weight = 1.0F;
    // Both margins come from dimension resources, with a separate pair used when no home icon
    // comes before the title.
    if (this.activity.isBackEnabled()) {
      lpTitle.setMargins((int)TVApplication.getInstance().getResources().getDimension(R.dimen.actionbar_title_margin_left), 
        0, (int)TVApplication.getInstance().getResources().getDimension(R.dimen.actionbar_title_margin_right), 
        0);
    }
    else {
      lpTitle.setMargins((int)TVApplication.getInstance().getResources().getDimension(R.dimen.actionbar_title_margin_left_without_icon), 
        0, (int)TVApplication.getInstance().getResources().getDimension(R.dimen.actionbar_title_margin_right_without_icon), 
        0);
    }
    
    LinearLayout titleWrapper = new LinearLayout(this.activity);
    titleWrapper.setId(R.id.actionbar_compat_title_layout);
    titleWrapper.setLayoutParams(lpTitle);
    
    ViewGroup.LayoutParams lpTitleView = new ViewGroup.LayoutParams(-2, -1);
    TextView t = new TextView(this.activity, null, this.style.getTitleStyleRes());
    t.setId(R.id.actionbar_compat_title);
    t.setLayoutParams(lpTitleView);
    t.setText(this.activity.getTitleText());
    t.setBackgroundResource(R.drawable.listitem_selector);
    // The text and arrow copy the wrapper's pressed state, so touching anywhere in the title area
    // highlights both.
    t.setDuplicateParentStateEnabled(true);
    
    ViewGroup.LayoutParams lpSel = new ViewGroup.LayoutParams(-2, -1);
    ImageView tr = new ImageView(this.activity);
    tr.setId(R.id.actionbar_compat_title_arrow);
    tr.setScaleType(ImageView.ScaleType.FIT_START);
    tr.setDuplicateParentStateEnabled(true);
    // The arrow image is only set in drop-down mode; otherwise the arrow view stays empty.
    if (this.dropDownEnabled) {
      int resId = R.drawable.actionbar_dropdown_icon_down;
      if (this.darkTheme) {
        resId = R.drawable.actionbar_dropdown_icon_down_dark;
      }
      titleWrapper.setClickable(true);
      tr.setImageResource(resId);
      t.setPadding(0, 0, 0, 0);
      tr.setBackgroundResource(R.drawable.listitem_selector);
    }
    tr.setLayoutParams(lpSel);
    if (this.dropDownEnabled) {
      // Ellipsizing at the start keeps the end of a long title visible on its single line.
      t.setEllipsize(TextUtils.TruncateAt.START);
      t.setSingleLine(true);
      t.setHorizontalFadingEdgeEnabled(false);
      // The listener is attached to the wrapper, so taps on the text and taps on the arrow both
      // reach it.
      titleWrapper.setOnClickListener(new ListClickListener(this, t));
    } else {
      titleWrapper.setClickable(false);
    }
    titleWrapper.addView(t);
    titleWrapper.addView(tr);
    
    ab.addView(titleWrapper);
  }
  
  /**
   * Adds a text button for one menu item to the end of the bar and returns it. Returns null
   * without adding anything when the bar view is missing.
   */
  private View createMenuItemView(MenuItem item, boolean showText)
  {
    int itemId = item.getItemId();
    ViewGroup bar = getActionBarView();
    if (bar == null) {
      return null;
    }
    // The home item gets its own style attribute; all other items share the item style.
    TextView btn = new TextView(this.activity, null, itemId == android.R.id.home ? R.attr.actionbarCompatItemHomeStyle : R.attr.actionbarCompatItemStyle);
    
    if (itemId == R.id.menu_refresh) {
      btn.setId(R.id.actionbar_compat_item_refresh);
    }
    
    // The item icon is drawn to the left of any text.
    btn.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
    btn.setId(item.getItemId());
    btn.setGravity(Gravity.CENTER_VERTICAL);
    if (itemId == android.R.id.home) {
      btn.setId(android.R.id.home);
      // Home keeps its pressed background only with an up logo; with the plain logo it has none,
      // and separators have none either.
      if (((OverflowMenuItem)item).getIconResId() == R.drawable.actionbar_compat_logo) {
        btn.setBackgroundDrawable(null);
      }
    } else if (itemId == R.id.separator) {
      btn.setBackgroundDrawable(null);
    }
    // Title text appears only for items flagged as withText; the others show just their icon.
    if (showText) {
      btn.setText(item.getTitle());
    }
    btn.setOnClickListener(new MenuItemClickListener(this, item));
    
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-2, -1);
    btn.setLayoutParams(lp);
    bar.addView(btn);
    
    return btn; }
  
  /**
   * As an inner class, it writes the outer helper's menu id and item sets directly.
   */
  class ActionBarMenuInflater extends MenuInflater { MenuInflater inflater;
    
    public ActionBarMenuInflater(Context context, MenuInflater inflater) { super(context);
      this.inflater = inflater;
    }
    
    @Override
    public void inflate(int menuRes, Menu menu)
    {
      try {
        // The metadata is read before the real inflate, so the item sets reflect this menu even if
        // platform inflating then fails.
        loadActionBarMetadata(menuRes);
        CompatActionBarHelper.this.menuId = menuRes;
        if (CompatActionBarHelper.this.menuId != -1) {
          this.inflater.inflate(menuRes, menu);
        }
        else
          Logging.warning(CompatActionBarHelper.this.logTag, "inflate(): m_MenuId is -1");
      }
      catch (InflateException e) {
        // An inflate failure is logged and not rethrown to the caller.
        Logging.info(CompatActionBarHelper.this.logTag, "inflate(): error inflating menu");
      }
    }
    
    private void loadActionBarMetadata(int menuResId) {
      // New sets on every call drop the ids of any earlier menu, so only the latest inflated menu
      // decides the bar's layout.
      CompatActionBarHelper.this.overflowItemIds = new HashSet();
      CompatActionBarHelper.this.actionItemIds = new HashSet();
      CompatActionBarHelper.this.showAsActionFlags = new ArrayList();
      
      XmlResourceParser parser = null;
      try {
        parser = CompatActionBarHelper.this.activity.getResources().getXml(menuResId);
        if (menuResId != -1) {
          CompatActionBarHelper.this.menuId = menuResId;
        }
        // Walks the parsed XML by pull events: 1 is END_DOCUMENT and ends the loop, 2 is
        // START_TAG, and all other events are skipped.
        int eventType = parser.getEventType();
        
        boolean eof = false;
        while (!eof) {
          switch (eventType) {
          case 1: 
            eof = true;
            break;
          
          case 2: 
            // Only item tags count, matched by name at any depth; items without an android:id are
            // ignored.
            if (parser.getName().equals("item")) {
              String ns = "http://schemas.android.com/apk/res/android";
              int id = parser.getAttributeResourceValue(ns, "id", 0);
              if (id != 0) {
                // A missing showAsAction yields -1, so such items go to the overflow set, as does
                // never (0) and any value other than the three checked.
                int flags = parser.getAttributeIntValue(ns, "showAsAction", -1);
                // 1 = ifRoom, 2 = always, 5 = ifRoom|withText (title is shown too)
                if ((flags == 2) || (flags == 1) || (flags == 5))
                {
                  CompatActionBarHelper.this.showAsActionFlags.add(Boolean.valueOf(flags == 5));
                  CompatActionBarHelper.this.actionItemIds.add(Integer.valueOf(id));
                }
                else
                {
                  CompatActionBarHelper.this.overflowItemIds.add(Integer.valueOf(id));
                }
              }
            }
            break;
          case 0: default: 
            break;
          }
          eventType = parser.next();
        }
      } catch (XmlPullParserException e) {
        Logging.error(CompatActionBarHelper.this.logTag, "loadActionBarMetadata(): XmlPullParserException");
      }
      catch (IOException e) {
        Logging.error(CompatActionBarHelper.this.logTag, "loadActionBarMetadata(): IOException");
      }
      finally
      {
        // The parser is closed even when reading fails.
        if (parser != null) {
          parser.close();
        }
      }
    }
  }
}
