/*
 * Callbacks for the three outcomes of adding a contact, each with a string.
 */
package melriVo.controls;

public interface OnContactAdditionListener {

	public abstract void onErorr(String reason);

	public abstract void onExist(String reason);

	public abstract void onSuccess(String receiverIMSI);

}
