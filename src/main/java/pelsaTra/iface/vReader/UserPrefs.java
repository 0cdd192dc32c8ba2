/*
 * Holds the user's launch and link preferences as a serializable value that PrefsLoader reads and
 * writes whole.
 */
package pelsaTra.iface.vReader;

import java.io.Serializable;

public class UserPrefs implements Serializable{
/**
 * Keeping this value lets saved prefs deserialize after compatible field changes; a different
 * value makes PrefsLoader.Load fail and return defaults.
 */
private static final long serialVersionUID = -5330350616277347793L;
	public 
	boolean disable_epocrates_links_;
	public
	boolean launch_preference_set_;
	public
	boolean disable_http_links_;
	public
	boolean display_multiple_index_alert_;
	public
	boolean use_navstack_on_master_launch_;
	public 
	int last_used_navstack_entry_;
	public
	boolean display_disclaimer_at_launch_;
	public
	boolean display_license_at_launch_;

	
	/**
	 * The multiple-index alert and navstack use on launch start on, last_used_navstack_entry_
	 * starts at -1, and the other flags start false.
	 */
	public UserPrefs() {
		display_multiple_index_alert_ = true;
		use_navstack_on_master_launch_ = true;
		last_used_navstack_entry_ = -1;
	}
	
	/**
	 * Copies every field one by one; a new field must be added here too, or copies will reset it
	 * to its Java default.
	 */
	public UserPrefs(UserPrefs other) {
		disable_epocrates_links_ = other.disable_epocrates_links_;
		launch_preference_set_ = other.launch_preference_set_;
		disable_http_links_ = other.disable_http_links_;
		display_multiple_index_alert_ = other.display_multiple_index_alert_;
		use_navstack_on_master_launch_ = other.use_navstack_on_master_launch_;
		last_used_navstack_entry_ = other.last_used_navstack_entry_;
		display_disclaimer_at_launch_ = other.display_disclaimer_at_launch_;
		display_license_at_launch_ = other.display_license_at_launch_;
	}
	
}
