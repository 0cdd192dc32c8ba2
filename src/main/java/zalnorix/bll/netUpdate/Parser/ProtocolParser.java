package zalnorix.bll.netUpdate.Parser;

/**
 * A reply of the update server being read.
 */
public interface ProtocolParser {

	/** False, with getParserError() set, when the reply is not what the protocol expects. */
	boolean Parse() throws Exception;

	Exception getParserError();
}
