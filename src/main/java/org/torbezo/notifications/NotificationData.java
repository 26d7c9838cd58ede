/*
 * Holds the arguments of one showLocalNotification call so LocalNotificator can replay it later;
 * the constructor copies each argument into the matching public field.
 */
package org.torbezo.notifications;

public class NotificationData
{
	public String message;
	/**
	 * Seconds from scheduling time until the alarm fires.
	 */
	public int    interval;
	public int    tag;
	public String action;
	public String title;
	public String largeIcon;
	public String smallIcon;
	public String lollipopIcon;

	public NotificationData(String	aMessage, int	aInterval, int		aTag, String	aAction,
							String	aTitle,   String aLargeIcon,String	aSmallIcon,
							String	aLollipopIcon)
	{
		message		= aMessage;
		interval	= aInterval;
		tag			= aTag;
		action		= aAction;
		title		= aTitle;
		largeIcon	= aLargeIcon;
		smallIcon	= aSmallIcon;
		lollipopIcon= aLollipopIcon;
	}
}
