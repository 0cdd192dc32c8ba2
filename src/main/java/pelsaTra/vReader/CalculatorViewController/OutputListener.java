package pelsaTra.vReader.CalculatorViewController;

/**
 * An output control that recomputes when one of its input controls changes.
 */
public interface OutputListener {
	void subjectChanged();
}
