package zalnorix.bll.netUpdate.ActionItems;

import org.xml.sax.Attributes;

/**
 * &lt;perform-rpc uuid&gt; with &lt;rpc&gt; children: nothing of its own to do; ActionItem.perform runs
 * its RPCs.
 */
public class PerformRPCAction extends DataObjectActionItem {

	public PerformRPCAction(Attributes attr) {
		super(attr);
	}

	@Override
	public boolean doPerform() {
		return true;
	}
}
