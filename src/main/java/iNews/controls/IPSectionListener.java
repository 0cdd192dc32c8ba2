/*
 * Single no-argument callback raised whenever section data has changed.
 */
package iNews.controls;

public interface IPSectionListener {
	public void IPSectionChanged();
}
