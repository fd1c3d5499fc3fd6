package unnamed;

@FunctionalInterface
public interface ProgressListener2 {
    void onProgress(final int current, final int total);
}
