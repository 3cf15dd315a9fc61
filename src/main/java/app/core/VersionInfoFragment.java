package app.core;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppResources.Ids;
import app.core.AppResources.Layouts;
import app.core.AppResources.Menus;

public class VersionInfoFragment extends BaseFragment
{
  //////////////////////////////////////////////////////////////////////////////////////////////////
  //
  //  Fragment
  //
  //////////////////////////////////////////////////////////////////////////////////////////////////
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // configure the action bar
    ActionBarBaseActivity activity = (ActionBarBaseActivity)getActivity();
    // The helper may be null. Up navigation is then not enabled, but the rest of the setup still
    // runs.
    final CompatActionBarHelper actionBarHelper = activity.getActionBarHelper();
    if(actionBarHelper != null)
    { 
        actionBarHelper.setHomeAsUpEnabled(true); 
    } 
    
    activity.setTitle(AppResources.Strings.options_VersionInfo);
    activity.setMenuId(Menus.empty_menu);
    activity.setBackEnabled(true);
    // reloadMenu comes after setMenuId, so the reload uses the empty menu.
    activity.reloadMenu();
    
    // attachToRoot is false because the fragment framework adds the returned view to the
    // container.
    View v = inflater.inflate(Layouts.fragment_versioninfo, container, false);
    
    addVersionInfo(v);
    
    return v;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  //
  //  HELPER FUNCTIONS 
  //
  //////////////////////////////////////////////////////////////////////////////////////////////////

  private void addVersionInfo(View rootView)
  {
    LinearLayout mainLayout =  (LinearLayout)rootView.findViewById(Ids.versioninfo_layout);
    
    // version
    String Version = ClientInfo.getInstance().getVersionString();
    // The version string is escaped before it is shown.
    Version = ByteEncoder.escapeForDisplay(Version);
    addInfoRow(AppResources.Strings.options_Version, Version, mainLayout);
    
    // client id
    String clientId = String.valueOf(ClientInfo.getInstance().getClientId());
    // The ID goes through String and Long.parseLong only so formatLong receives it as a long.
    clientId = ByteEncoder.formatLong(Long.parseLong(clientId));
    addInfoRow(AppResources.Strings.teamViewerID, clientId, mainLayout);
    
    // copyrights
    TextView copyrights = new TextView(getActivity());
    copyrights.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
    copyrights.setTextColor(Color.WHITE);
    // setPadding takes raw pixels, so this 15 px gap is not scaled by screen density.
    copyrights.setPadding(0, 15, 0, 0);
    // A fixed literal, not a string resource, so this label is not localized.
    copyrights.setText("Copyrights");
    copyrights.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Clicks are handled by ShowFragmentClickListener, which is given this fragment.
    copyrights.setOnClickListener(new ShowFragmentClickListener(this));
    mainLayout.addView(copyrights);
  }
  
  /**
   * nameRes is a string resource ID that setText resolves. Each call adds two views to parent: a
   * large label and a medium value.
   */
  private void addInfoRow(int nameRes, String value, ViewGroup parent)
  {
    TextView nameView = new TextView(getActivity());
    nameView.setText(nameRes);
    // A 10 px top padding separates each row from the one above.
    nameView.setPadding(0, 10, 0, 0);
    nameView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
    nameView.setTextColor(Color.WHITE);
    nameView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    parent.addView(nameView);
    
    TextView valueView = new TextView(getActivity());
    valueView.setText(value);
    valueView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
    valueView.setTextColor(Color.WHITE);
    valueView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    parent.addView(valueView);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  //
  //  BaseFragment 
  //
  //////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public boolean onMenuItemSelected(MenuItem item) {
    // Every item, including the home/up button, closes the whole activity rather than only this
    // fragment.
    getActivity().finish();
    return true;
  }

}
