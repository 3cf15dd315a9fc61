/*
 * Turns a preference XML resource into an ordered map from upper-cased category title to that
 * category's option rows. createGroups reads the parser's events once. Each PreferenceCategory tag
 * closes the group being collected and starts a new one. Each recognised preference tag builds the
 * matching option object from its attributes and appends it. The end of the document flushes the
 * last group. Unknown tags are skipped, so only document order matters, not nesting.
 */
package app.core;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.ixnevan.corelib.logging.Logging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds grouped option rows from a preference XML resource; the type argument is the XML resource
 * id passed to createGroups.
 */
public class PreferenceXmlLoader  extends GroupedListAdapter<Integer>
{
    public PreferenceXmlLoader(Context context, int layoutID) {
        super(context, layoutID);
    }

    @Override
    protected Map<String, List<OptionItem>> createGroups(Integer optionResId)
    {
        // A LinkedHashMap keeps categories in document order. A repeated title replaces the
        // earlier list but keeps its first position. For example, Preference A, then category
        // General with CheckBox B, then an empty category, then category Advanced with List C,
        // gives {"": [A], "GENERAL": [B], "ADVANCED": [C]}.
        Map<String, List<OptionItem>> prefs = new LinkedHashMap<String, List<OptionItem>>();

        XmlResourceParser parser = null;
        try
        {
            parser = this.getContext().getResources().getXml(optionResId);

            int eventType = parser.getEventType();
            boolean isDone = false;

            // Preferences that appear before any category are grouped under the empty title.
            String sectionTitle = "";
            List<OptionItem> vOptions = new ArrayList<OptionItem>();
            while (!isDone) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("PreferenceCategory"))
                        {
                            // A category that collected no rows is dropped instead of being stored
                            // as an empty group.
                            if (vOptions.size() > 0)
                            {
                                prefs.put(sectionTitle, vOptions);
                            }
                            vOptions = new ArrayList<OptionItem>();
                            int titleID = parser.getAttributeResourceValue(
                                    "http://schemas.android.com/apk/res/android", "title", 0);
                            // Titles are upper-cased with the device's default locale, for example
                            // General becomes GENERAL. A category without a title looks up
                            // resource 0, and the resulting Resources.NotFoundException is not
                            // caught in this method.
                            sectionTitle = getContext().getResources().getString(titleID).toUpperCase(Locale.getDefault());
                            vOptions = new ArrayList<OptionItem>();
                        }
                        else if (parser.getName().equals("CheckBoxPreference"))
                        {
                            int titleID = parser.getAttributeResourceValue(
                                    "http://schemas.android.com/apk/res/android", "title", 0);
                            // A checkbox without a defaultValue attribute starts checked.
                            boolean defaultValue = parser.getAttributeBooleanValue(
                                    "http://schemas.android.com/apk/res/android", "defaultValue", true);
                            String settingString = parser.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android", "key");

                            BooleanPreference checkBoxPreference = new BooleanPreference(this.getContext(), titleID, defaultValue, settingString);
                            vOptions.add(checkBoxPreference);
                        }
                        else if (parser.getName().equals("Preference"))
                        {
                            int titleID = parser.getAttributeResourceValue(
                                    "http://schemas.android.com/apk/res/android", "title", 0);
                            // The activity class name comes from the app's own XML namespace, not
                            // from the android one.
                            String className = parser.getAttributeValue(
                                    "http://ixnevan.com/android", "activity");


                            PreferenceWithActivity pref = PreferenceWithActivity.create(this.getContext(), titleID, className);
                            vOptions.add(pref);
                        }
                        else if (parser.getName().equals("EditTextPreference"))
                        {
                            int titleID = parser.getAttributeResourceValue(
                                    "http://schemas.android.com/apk/res/android", "title", 0);
                            String settingString = parser.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android", "key");
                            // Also read from the app's own namespace. It is false when absent.
                            boolean useEncryptedStorage = parser.getAttributeBooleanValue(
                                    "http://ixnevan.com/android", "useEncryptedStorage", false);

                            EditTextOptionsDialog pref = new EditTextOptionsDialog(this.getContext(), titleID, settingString, useEncryptedStorage);
                            vOptions.add(pref);
                        }
                        else if (parser.getName().equals("EditLicensePreference"))
                        {
                            int titleID = parser.getAttributeResourceValue(
                                    "http://schemas.android.com/apk/res/android", "title", 0);
                            String settingString = parser.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android", "key");

                            MoveLicensePreference pref = new MoveLicensePreference(this.getContext(), titleID, settingString);
                            vOptions.add(pref);
                        }
                        else if (parser.getName().equals("ListPreference"))
                        {
                            int titleID = parser.getAttributeResourceValue(
                                    "http://schemas.android.com/apk/res/android", "title", 0);
                            // Entry and value arrays default to 0 when the attributes are missing.
                            // The ids are passed on unresolved.
                            int entriesID = parser.getAttributeResourceValue(
                                    "http://schemas.android.com/apk/res/android", "entries", 0);
                            int entryValuesID = parser.getAttributeResourceValue(
                                    "http://schemas.android.com/apk/res/android", "entryValues", 0);
                            String settingString = parser.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android", "key");

                            OptionsListPreference pref = new OptionsListPreference(this.getContext(), titleID, entriesID, entryValuesID, settingString);
                            vOptions.add(pref);
                        }
                        else if (parser.getName().equals("InputMethodListPreference"))
                        {
                            int titleID = parser.getAttributeResourceValue(
                                    "http://schemas.android.com/apk/res/android", "title", 0);

                            InputMethodHost pref = new InputMethodHost(this.getContext(), titleID);
                            vOptions.add(pref);
                        }
                        else if (parser.getName().equals("DyngateIDPreference"))
                        {
                            int titleID = parser.getAttributeResourceValue(
                                    "http://schemas.android.com/apk/res/android", "title", 0);

                            DataSizePreference pref = new DataSizePreference(this.getContext(), titleID);
                            vOptions.add(pref);
                        }
                        else if (parser.getName().equals("LogoutPreference"))
                        {
                            int titleID = parser.getAttributeResourceValue(
                                    "http://schemas.android.com/apk/res/android", "title", 0);

                            LogoutPreference pref = new LogoutPreference(this.getContext(), titleID);
                            vOptions.add(pref);
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        // Flushes the last group, because no later category tag will close it.
                        if (vOptions.size() > 0)
                        {
                            prefs.put(sectionTitle, vOptions);
                        }
                        isDone = true;

                        break;
                }
                // The parser is advanced after every event, whether it was handled or ignored.
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            // On a parse or I/O failure, groups stored so far are kept, but rows in the group
            // still being collected are lost.
            Logging.error("OptionsXMLAdapter", "XML Error: " + e.getMessage());
        }
        catch (IOException e)
        {
            Logging.error("OptionsXMLAdapter", "XML Error: " + e.getMessage());
        }
        finally
        {
            if (parser != null)
            {
                // The parser is closed whether parsing finished or threw.
                parser.close();
            }
        }
        return prefs;
    }


}
