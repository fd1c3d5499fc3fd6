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

	/** @return the share mode name of the user: validation for the users the list names, else user */
	public String translate(String userId) {
		return hosts.stream().anyMatch(h -> h.equalsIgnoreCase(userId)) ? ShareMode.VALIDATION.name() : ShareMode.USER.name();
	}

	public List<String> getList() {
		return hosts;
	}
}
