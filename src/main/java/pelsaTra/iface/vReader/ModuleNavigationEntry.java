package pelsaTra.iface.vReader;

/**
 * A module screen, with the id of the index it shows.
 */
public class ModuleNavigationEntry extends NavigationEntry {

	private static final long serialVersionUID = 1L;

	public int module_id_;
	public int current_index_;

	public ModuleNavigationEntry(int module, int index) {
		super(EntryType.etModule);
		module_id_ = module;
		current_index_ = index;
	}
}
