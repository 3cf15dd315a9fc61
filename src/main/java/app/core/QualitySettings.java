/*
 * Turns a chosen quality level into fixed encoding parameters plus two display options read from
 * the app's default shared preferences. The constructor picks colour depth and quality from the
 * level, always enables adaptive encoding and progressive updates, and reads the cursor and
 * wallpaper flags. parseQualityLevel maps a localized label back to a level, so its result depends
 * on the current string resources.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

public class QualitySettings
{
    /**
     * Each constant carries an int code; the codes must be distinct and run from 0 to the number
     * of constants minus one, because the static block uses them as array indexes.
     */
    public enum QualityLevel
    {        
        Auto(0),
        
        Quality(1),
        
        Speed(2),
        
        Custom(3);
        
        private final int value;
        
        private final static int levelCount;
        private final static QualityLevel _items[];
                
        QualityLevel(int value) { this.value = value; }
        
        public int getValue() { return value; }
        
        static
        {
            levelCount = QualityLevel.values().length;
            
            _items = new QualityLevel[levelCount];
            
            for(QualityLevel level : QualityLevel.values())
            {
                // Builds a lookup from code to constant; for example, Speed has code 2, so
                // _items[2] is Speed.
                _items[level.value] = level;
            }
        }
    }
    
    public final QualityLevel level;   
    
    public final int colorDepth;
    public final int quality;
    public final boolean adaptiveEncoding;
    public final boolean progressiveUpdates;
    
    public boolean showRemoteCursor;
    public boolean removeWallpaper;
    
    public QualitySettings(QualityLevel level)
    {
        this.level = level;
        
        // Auto, Speed and Custom all give colour depth 8 and quality 80; only Quality differs,
        // with 16 and 100.
        switch (this.level)
        {
            case Auto:
            {
                colorDepth = 8;
                quality = 80;
                
                break;
            }
                
            case Quality:
            {
                colorDepth = 16;
                quality = 100;
                
                break;
            }
                
            case Speed:
            {
                colorDepth = 8;
                quality = 80;
                
                break;
            }
                
            case Custom:
            {
                colorDepth = 8;
                quality = 80;
                
                break;
            }
                
            // Reached only if a constant is added without its own case; it logs and falls back to
            // depth 32 and quality 50.
            default:
            {
                Logging.error("QualitySettings", "Unknown quality level: taking defaults");
                
                colorDepth = 32;
                quality = 50;
                
                break;
            }
        }
        
        Context theCtx = TVApplication.getInstance();
        SharedPreferences theSharedPreferences = PreferenceManager.getDefaultSharedPreferences(theCtx);
        
        adaptiveEncoding = true;
        progressiveUpdates = true;
        
        // Missing preferences default to hiding the remote cursor and removing the wallpaper; both
        // fields stay writable after construction.
        showRemoteCursor = theSharedPreferences.getBoolean("SHOW_REMOTE_CURSOR", false);
        removeWallpaper = theSharedPreferences.getBoolean("REMOVE_WALLPAPER", true);
    }
    
    public int getLevelValue() { return level.getValue(); }
    
    public static QualityLevel parseQualityLevel(String text)
    {
        // Null or unmatched text yields Auto, and no label maps to Custom, so this never returns
        // Custom.
        QualityLevel result = QualityLevel.Auto;
        
        if(text != null)
        {
            Resources res = TVApplication.getInstance().getResources();
            
            if(text.equals(res.getString(AppResources.Strings.options_Automatic)))
            {
                result = QualityLevel.Auto;
            }
            else if(text.equals(res.getString(AppResources.Strings.options_OptimizeQuality)))
            {
                result = QualityLevel.Quality;
            }
            else if(text.equals(res.getString(AppResources.Strings.options_OptimizeSpeed)))
            {
                result = QualityLevel.Speed;
            }
        }
        
        return result;
    }
}
