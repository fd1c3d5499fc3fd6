package unnamed;

import java.io.IOException;
import java.util.Arrays;

/**
 * Finds and starts processes of a command.
 */
public final class ProcessTools {

	private ProcessTools() {
	}

	/**
	 * @param argument an argument the process must have, or null for any
	 * @param command the process's command
	 * @return the command line of another running process of the command, or an empty text
	 */
	public static String query(String argument, String command) {
		long self = ProcessHandle.current().pid();
		return ProcessHandle.allProcesses()
				.filter(p -> p.pid() != self)
				.map(ProcessHandle::info)
				.filter(i -> i.command().map(command::equals).orElse(false))
				.filter(i -> argument == null || Arrays.asList(i.arguments().orElse(new String[0])).contains(argument))
				.map(i -> i.commandLine().orElse(command))
				.findFirst().orElse("");
	}

	/**
	 * Starts the command with the arguments as a process of its own.
	 */
	public static void register(String argument, String command, String value) throws IOException {
		new ProcessBuilder(command, argument, value).inheritIO().start();
	}
}
