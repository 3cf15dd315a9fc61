package app.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class NotificationHelper 
{
	/**
	 * Chosen once in the static block below, so every Builder.build() in the process uses the same
	 * implementation.
	 */
	private static NotificationImpl impl;

	// picks the implementation for the running platform
	static
	{
		int sdkVersion = Build.VERSION.SDK_INT;
		// Checks run from the newest platform level down and the first match wins; reordering them
		// would send newer devices to an older implementation.
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN)
		{
			impl = new ImplApi16();
		}
		else if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			impl = new ImplApi14();	
		}
		else if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) 
		{
			impl = new ImplApi11();
		} 
		else
		{
			// Fallback for every platform level below Honeycomb.
			impl = new ImplBase();
		}
	}

	/**
	 * Collects the values of a notification and builds it with the
	 * implementation for the running platform.
	 */
	public static class Builder 
	{
	    Context context;
	    /**
	     * Setters that write into this Notification (when, icon, ticker) reach every
	     * implementation through it, and the base implementation returns this very object.
	     */
	    Notification notification;
	    RemoteViews contentView;
	    CharSequence subText;
	    PendingIntent contentIntent;
	    PendingIntent fullScreenIntent;
	    Bitmap largeIcon;
	    int number;
	    boolean showWhen;
	    int priority;
	    boolean ongoing;
	    ArrayList<Action> actions = new ArrayList<Action>();
	    int progress;
	    Style style;
	    CharSequence contentTitle;
	    CharSequence contentText;
	    CharSequence contentInfo;
	    int color;
	    
	    @SuppressWarnings("deprecation")
		public Builder(Context context)
	    {
	        this.context = context;
	    	notification = new Notification(); 
	        // Construction time is the default timestamp until setWhen replaces it.
	        notification.when = System.currentTimeMillis();
	        notification.audioStreamType = Notification.STREAM_DEFAULT;
	        color = 0;
	    }
	    
	    public Builder setWhen(long when) 
	    {
	        notification.when = when;
	        return this;
	    }

	    public Builder setSmallIcon(int icon) 
	    {
	        notification.icon = icon;
	        return this;
	    }
	    

	    public Builder setContentTitle(CharSequence title) 
	    {
	        contentTitle = title;
	        return this;
	    }

	    public Builder setContentText(CharSequence text) 
	    {
	        contentText = text;
	        return this;
	    }

	    public Builder setContentIntent(PendingIntent intent) 
	    {
	        contentIntent = intent;
	        return this;
	    }

	    public Builder setSubText(CharSequence text) 
	    {
	        subText = text;
	        return this;
	    }
	    
	    @SuppressWarnings("deprecation")
		public Builder setTicker(CharSequence tickerText) 
	    {
	    	notification.tickerText = tickerText;
	        return this;
	    }
	    
	    /**
	     * ImplBase returns the Builder's own Notification, so on that path, setters called after
	     * build() still change the notification already returned.
	     */
	    public Notification build()
	    {
	        return impl.build(this);
	    }
	}
		
		/**
		 * Base of the expanded notification styles.
		 */
		public static abstract class Style {
		    CharSequence contentTitle;
		    CharSequence contentSummary;
		    /**
		     * The summary stays hidden unless a caller sets this to true.
		     */
		    boolean summaryShown = false;
		}

			/**
			 * Expanded style showing a big picture.
			 */
			public static class BigPictureStyle extends Style {
			    Bitmap bigLargeIcon;
			    boolean largeIconShown;
			    Bitmap bigPicture;
			}
			
			/**
			 * Expanded style showing a longer text.
			 */
			public static class BigTextStyle extends Style {
			    CharSequence bigText;
			}
			
			
			/**
			 * Expanded style showing a list of lines.
			 */
			public static class InboxStyle extends Style {
			    ArrayList<CharSequence> lines = new ArrayList<CharSequence>();
			}
			
			public static class Action
			{
				public int actionIcon;
				public CharSequence actionTitle;
				public PendingIntent actionIntent;				
			}
			
	    /**
	     * One implementation per platform level; each reads the Builder's package-private fields
	     * directly.
	     */
	    interface NotificationImpl 
	    {
	        public Notification build(Builder b);
	    }
	    
	    static class ImplApi16 implements NotificationImpl
	    {
	        @Override
	        public Notification build(Builder b) 
	        {
	            JellyBeanNotificationBuilder builder = new JellyBeanNotificationBuilder(
	                    b.context,
	                    b.notification,
	                    b.contentTitle,
	                    b.subText,
	                    b.contentInfo,
	                    b.contentView,
	                    b.number,
	                    b.fullScreenIntent,
	                    b.contentIntent,
	                    b.largeIcon,
	                    b.priority,
	                    b.progress,
	                    b.ongoing,
	                    b.showWhen,
	                    b.color,
	                    b.contentText);
	            
	            // Actions are added in list order.
	            for (Action a : b.actions) 
	            {
	                builder.addAction(a.actionIcon, a.actionTitle, a.actionIntent);
	            }
	            
	            // Without a style no expanded layout is added; Style subclasses other than the
	            // three below are ignored as well.
	            if (b.style != null) 
	            {
	            	if(b.style instanceof BigTextStyle )
	            	{
	            		BigTextStyle big = (BigTextStyle)b.style;	            		
	            		builder.addBigTextStyle(big.contentSummary , big.summaryShown , big.contentTitle , big.bigText);
	            	}
	            	else if(b.style instanceof InboxStyle)
	            	{
	            		InboxStyle inbox = (InboxStyle)b.style;	            		
	            		builder.addInboxStyle(inbox.contentSummary , inbox.summaryShown , inbox.contentTitle , inbox.lines);
	            	}
	            	else if(b.style instanceof BigPictureStyle)
	            	{
	            		BigPictureStyle pic = (BigPictureStyle)b.style;	 
	            		builder.addBigPictureStyle(pic.contentSummary , pic.summaryShown , pic.contentTitle , pic.bigLargeIcon , pic.bigPicture , pic.largeIconShown);
	            	}	            	
	            }
	
	            return builder.build();	
	        }
	    }
	    	        
		/**
		 * Passes neither showWhen, color, contentText, actions nor style, so those take effect
		 * only on Jelly Bean and later.
		 */
		static class ImplApi14 implements NotificationImpl
		{
			@Override
			public Notification build(Builder b) 
			{
			        	        
				return IcsNotification.build(b.context,
									b.notification, 
									b.contentTitle, 
									b.subText, 
									b.contentInfo, 
									b.contentView,  
									b.number, 
									b.fullScreenIntent,  
									b.contentIntent, 
									b.largeIcon,
									b.priority,
									b.progress,
									b.ongoing
								);
			}
		}
		
		/**
		 * This path also leaves out priority, progress and ongoing.
		 */
		static class ImplApi11 implements NotificationImpl
		{
			@Override
			public Notification build(Builder b) 
			{
	            return HoneycombNotification.build(	b.context,
	            				b.notification, 
	            				b.contentTitle, 
	            				b.subText, 
	            				b.contentInfo, 
	            				b.contentView,  
	            				b.number, 
	            				b.fullScreenIntent,  
	            				b.contentIntent, 
	            				b.largeIcon
	            				);
			}
		}
		
	    static class ImplBase implements NotificationImpl 
	    {
	        @Override
	        @SuppressWarnings("deprecation")
			public Notification build(Builder b) 
	        {
	            Notification n = b.notification;	            
	            // Fills in the classic title and text layout on the Builder's own Notification,
	            // which is then returned as is.
	            n.setLatestEventInfo(b.context, b.contentTitle, b.contentText , b.contentIntent);
	            
	            if (b.color > 0) 
	            {
	                n.flags |= 0x00000080;
	            }
            	
	            return n;
	        }
	    }	
}
