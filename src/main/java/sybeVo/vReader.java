/*
 * A test activity that loads the sybevo_andr native library when the class initializes. In
 * onCreate it creates a Database with a fixed path string and mode 111, queries record 0, and
 * shows an empty TextView.
 */
package sybeVo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import zalnorix.lancher.activity.BaseAppletActivity;

@SuppressLint("Registered")
public class vReader extends BaseAppletActivity {
	 static {
		 System.loadLibrary("sybevo_andr");
	 }
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Super Test" , "super test");
		super.onCreate(savedInstanceState);
        TextView  tv = new TextView(this);  
        
        Database data = new Database();
        data.CreateDatabase("Test Parameter" , 111);
        
        data.QueryRecord(0);
        setContentView(tv);
	}
}
