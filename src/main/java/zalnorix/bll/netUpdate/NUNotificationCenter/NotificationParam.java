package zalnorix.bll.netUpdate.NUNotificationCenter;

import java.util.Map;

/**
 * What a notification carries: its sender or subject, named values, and a name.
 */
public class NotificationParam {
	public Object obj;
	public Map<String, Object> userInfo;
	public String name;
}
