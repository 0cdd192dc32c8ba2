/*
 * Reads a whole input stream into memory once, at construction, so getCopy can hand out any number
 * of independent streams over the same bytes.
 */
package melriVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyStream {

    private ByteArrayOutputStream _copy = new ByteArrayOutputStream();
    private InputStream _is;
    
    public CopyStream(InputStream is){
        _is = is;
        // A read failure is rethrown unchecked, so no truncated copy is handed out.
        try {
            copy();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Reads 1024-byte chunks until read returns -1 and returns the total byte count, which the
     * constructor does not use.
     */
    private int copy() throws IOException {   

        int read = 0;
        byte[] bytes = new byte[1024];

        while (true) {
            int chunk = _is.read(bytes);
            if (chunk == -1) {
                return read;
            }
            read += chunk;
            _copy.write(bytes, 0, chunk);
        }
    }
    
    public InputStream getCopy(){
        return new ByteArrayInputStream(_copy.toByteArray());
    }
}
