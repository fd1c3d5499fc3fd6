package unnamed;

import java.io.DataOutputStream;

/** The binary stream a shape writes its state to, for the project file that owns it. */
public class Owner {

	private final DataOutputStream stream;

	public Owner(DataOutputStream stream) {
		this.stream = stream;
	}

	public DataOutputStream getStream() {
		return stream;
	}
}
