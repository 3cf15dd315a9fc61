/*
 * Keeps a meeting code field in the form 'm', two characters, a dash, three characters, a dash,
 * and so on as it is typed: the leading 'm' can't be deleted and dashes land at indices 3 and 7.
 */
package app.core;

import android.text.InputFilter;
import android.text.Spanned;

import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentLogin;

public class MeetingCodeInputFilter implements InputFilter
{

    public MeetingCodeInputFilter(MeetingFragmentLogin login) {
        this.login = login;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
		
        //Make sure that the 'm' is not deleted
        if (source.length() == 0) {
            // An empty source is a deletion; deleting just index 0 restores the 'm'.
            if(dstart == 0 && dend == 1) return "m"; // re-insert the 'm' if removed
            else return null;
        }
        
        if(dstart==2 || dstart==6) {
            return source + "-";
        }
            
        if(dstart==3 || dstart==7) {
            return "-" + source;
        }
            
			
		return null;

    }
	
	final MeetingFragmentLogin	login;
}
