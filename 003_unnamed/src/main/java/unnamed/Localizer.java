package unnamed;

import java.util.List;

/**
 * The hosts a project may be opened on; an empty list allows every host.
 */
public class Localizer {

	private final List<String> hosts;

	public Localizer(List<String> hosts) {
		this.hosts = hosts;
	}

	public boolean accepts(String hostName) {
		return hosts.isEmpty() || hosts.stream().anyMatch(h -> h.equalsIgnoreCase(hostName));
	}

	public List<String> getList() {
		return hosts;
	}
}
