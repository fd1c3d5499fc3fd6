package unnamed;

import java.math.BigInteger;

/** One feature of a licence and the count it allows. */
class LicenseEntry {
	private final String name;
	private final BigInteger limit;

	LicenseEntry(String name, BigInteger limit) {
		this.name = name;
		this.limit = limit;
	}

	String getName() {
		return name;
	}

	BigInteger getLimit() {
		return limit;
	}
}
