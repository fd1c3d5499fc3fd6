/*
 * Runs one action over each item on a fixed pool of the given number of threads. It then polls
 * every half second, updating MainWindow2's shared static progress bar and label until every task
 * is done. Failures inside a task go to the owner's logError, so a failed task still counts as
 * finished.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

class ParallelTask implements Runnable{
    private final int threads;
    private final Action action;
    final MainWindow2 owner;
    private final List items;
    private static final String[] STRINGS;

    // Decodes the message table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0011';
        int offset = -1;
        while (true) {
            offset++;
            if (packed.isEmpty()) break;
            // Chunk lengths are read from the packed string, and each char is XORed with 119 ^
            // mask, where mask cycles with pos % 7.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            boolean decodeFirst = chars.length <= 1;
            for (int pos = 0; decodeFirst || pos < chars.length; pos++) {
                decodeFirst = false;
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 111;
                        break;
                    case 4:
                        mask = 80;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (119 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        STRINGS = decoded;
    }


    ParallelTask(MainWindow2 mainWindow, int i, Action action, List items) {
        this.owner = mainWindow;
        this.threads = i;
        this.action = action;
        this.items = items;
    }

    @Override
    public void run() {
        // The bar's scale runs to 1000 (see the polling loop), so 5 marks the start before any
        // task is submitted.
        MainWindow2.progressBar.setValue(5);
        ExecutorService executor = Executors.newFixedThreadPool(threads);
        // The field is copied to a local that the task lambdas capture.
        var action = this.action;
        // The cast to PreviewExporter happens inside each task, so an item of another type fails
        // only that task, through exceptionally, and not this method.
        var tasks = (List<? extends Future>) items.stream()
                .map(item ->
                        CompletableFuture.
                                runAsync(() -> action.accept((PreviewExporter) item), executor)
                                .exceptionally(e ->
                                    owner.logError(e)
                                )
                )
                .collect(Collectors.toList());
        MainWindow2.progressLabel.setText(STRINGS[0] + items.size() + "");

        int all = items.size();
        do {
            tasks.removeIf(Future::isDone);
            int finished = all - tasks.size();
            // The first 10% is given to setup, and the rest grows with finished tasks: 3 of 6 done
            // gives 0.1 + 0.45 = 0.55, and the bar is set to 550. With no items, 0.0f/0 is NaN and
            // the int cast sets the bar to 0.
            float progress = 0.1f + (0.9f * finished / all);

            MainWindow2.progressLabel.setText(String.format(STRINGS[1], finished, all));
            MainWindow2.progressBar.setValue((int) (1000 * progress));
            MainWindow2.progressBar.repaint();

            try {
                // Polling every 500 ms sets how often the display refreshes.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                AppLog.logger.debug(AppLog.stackTraceOf(e));
                // Restores the interrupt flag and stops polling; tasks already submitted keep
                // running in the pool.
                Thread.currentThread().interrupt();
                return;
            }
        } while (!tasks.isEmpty());
    }

}
