package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The point sources of the open project that the GPU projection stages run over. */
public class ScanProject {

	private static final ScanProject INSTANCE = new ScanProject();

	private final List<PipelineNode> nodes = new ArrayList<>();

	public static ScanProject getInstance() {
		return INSTANCE;
	}

	public List<PipelineNode> getNodes() {
		return nodes;
	}

	/** @return the projects the sources come from, each once */
	public List<GlobalConfig> getSources() {
		return nodes.stream().map(PipelineNode::getConfig).distinct().toList();
	}
}
