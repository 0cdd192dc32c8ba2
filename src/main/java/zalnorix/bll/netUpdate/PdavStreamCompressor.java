package zalnorix.bll.netUpdate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzips a stream into another. The caller closes both streams.
 */
public class PdavStreamCompressor {

	private final InputStream input;
	private final OutputStream output;

	public PdavStreamCompressor(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;
	}

	/** False when reading or writing failed. */
	public boolean compress() {
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(output);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				gzip.write(buffer, 0, n);
			}
			gzip.finish();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
