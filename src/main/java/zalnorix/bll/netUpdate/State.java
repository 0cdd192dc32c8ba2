package zalnorix.bll.netUpdate;

/**
 * Where the update job stands, as UpdateFactory, UpdateActivity and DialogHelper see it.
 */
public enum State {
	UPDATE_NOT_CALL,
	UPDATE_CALLING,
	UPDATE_GET_COUNT,
	UPDATE_CONTINUE,
	UPDATE_CUNSEL,
	UPDATE_INSTALLING_PREPARE,
	UPDATE_INSTALLING,
	CONFIGURE_UPDATE
}
