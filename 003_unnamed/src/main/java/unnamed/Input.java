package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/** The stream a loader ({@link BaseLoader#load}) reads a file from. */
public class Input extends DataInputStream {

	public Input(InputStream in) {
		super(in);
	}
}
