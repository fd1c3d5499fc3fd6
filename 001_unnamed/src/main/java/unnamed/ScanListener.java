package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Follows a point-cache build: the last progress and speed it reported, and the scan files whose points are in. */
public class ScanListener {

    private volatile float progress;
    private volatile float speed;
    private volatile boolean active;
    private volatile String currentOutput;
    private final List<String> finished = new CopyOnWriteArrayList<>();

    /** @param progress the share of the points read, 0 to 1; @param speed the share of them written */
    public void accept(float progress, float speed) {
        this.progress = progress;
        this.speed = speed;
        active = true;
    }

    /** @return whether the build has reported */
    public boolean isActive() {
        return active;
    }

    /** @return the scan file read last, null before one is */
    public String getCurrentInput() {
        return finished.isEmpty() ? null : finished.get(finished.size() - 1);
    }

    /** @return the file written last, null before one is */
    public String getCurrentOutput() {
        return currentOutput;
    }

    public void setCurrentOutput(String file) {
        currentOutput = file;
    }

    public void onSourceFinished(String name) {
        finished.add(name);
    }

    public float getProgress() {
        return progress;
    }

    public List<String> getFinished() {
        return finished;
    }
}
