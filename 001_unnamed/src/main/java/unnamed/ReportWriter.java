package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/** Writes the validation result of each folder, one line a folder: path;faults. */
class ReportWriter {
	private final File target;

	ReportWriter(File target) {
		this.target = target;
	}

	boolean write(Map<File, ?> results) {
		try (PrintWriter out = new PrintWriter(target, "UTF-8")) {
			for (Map.Entry<File, ?> e : results.entrySet()) {
				Object v = e.getValue();
				String faults = v instanceof Object[]
						? Arrays.stream((Object[]) v).filter(Objects::nonNull).map(String::valueOf).collect(Collectors.joining(","))
						: String.valueOf(v);
				out.println(e.getKey().getAbsolutePath() + ";" + faults);
			}
			return true;
		} catch (IOException e) {
			AppLog.logger.error(e.toString());
			return false;
		}
	}
}
