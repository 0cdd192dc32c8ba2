package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class TimeboxController extends NumericController {

	private long currentTime;

	public TimeboxController(Activity main, CalculatorDocument.Control control, final iCalculatorBuildListener l) {
		super(main, control, l);
		// Marked valid before setDefaultValue, because updateValue notifies observers.
		valid_ = true;
		view = new ControlView(main, new CalculatorButtonView(main, control, l), l);
		
		setDefaultValue();
		
		TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Today's date with the picked hour and minute. updateValue drops the seconds.
				Date tmp = new Date();
				tmp.setHours(hourOfDay);
				tmp.setMinutes(minute);
				updateValue(tmp.getTime());
			}
		};
		
		((CalculatorButtonView)view.view).but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimePickerDialog(main, mTimeSetListener,
						new Date(currentTime).getHours(), (new Date(currentTime)).getMinutes(),
						false).show();
			}
		});
	}
	
	public void updateValue(long l) {
		// seconds since local midnight, truncated to whole minutes
		int i = (int)(l/1000);
		i %= (24*3600);
		i -= (i % 60);
		// getTimezoneOffset is in minutes and positive west of UTC, so a UTC-5 zone gives 300 and
		// tzOffs is 18000.
		int tzOffs = 60*new Date(l).getTimezoneOffset();
		// Example: 03:00 UTC is 10800 seconds. In a UTC-5 zone that gives 10800 - 18000 = -7200,
		// which wraps to 79200, or 22:00 local.
		i -= tzOffs;
		if (i < 0) {i+=24*3600;}
		value_ = i;

		// currentTime feeds the picker and the label. It is shifted by the difference between the
		// zone offset on its own date and the offset used above, so it shows the same local time.
		currentTime = (i + tzOffs) * 1000;
		currentTime += 1000L * (60 * new Date(currentTime).getTimezoneOffset() - tzOffs);
		
		((CalculatorButtonView)view.view).setText(new SimpleDateFormat("h:mm aa").format(Long.valueOf(currentTime)));
		notifyObservers();
	}
	
	public void setDefaultValue() {
		updateValue(new Date().getTime());
	}
}
