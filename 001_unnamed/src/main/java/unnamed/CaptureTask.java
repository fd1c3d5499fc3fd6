package unnamed;

import annotations.NotNull;
import app.stitch.MatConverter;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.videoio.VideoWriter;

public class CaptureTask {

    private static final Path DEFAULT_PATH;
    private static final int FPS = 60;
    private Queue<Mat> frames = new ConcurrentLinkedQueue<>();

    @NotNull
    private Bundle source;
    private boolean recording;
    private ScheduledFuture<?> captureTask;
    private Mat lastFrame;
    private FrameListener frameListener;
    private ProgressListener progress;
    private int pendingFrames = -1;
    private int framesWritten = -1;
    private int framesAtStop = -1;
    private File file = null;
    private Dimension frameSize = new Dimension();

    public File getFile() {
        return file;
    }

    public CaptureTask(Bundle source, ProgressListener progress) {
        this(source);
        if (progress == null) {
            AppLog.logger.error(strings[11]); //$NON-NLS-1$
        }
        this.progress = progress;
    }

    public CaptureTask(Bundle source) {
        super();
        int config = SessionDialog.getConfig();
        this.source = source;
        this.frameListener = (stage) -> {
            if (stage == RenderStage.POST_RENDER) {
                lastFrame = null;
            }
            return false;
        };
        if (DebugSink.getDebugSink() != null) {
            SessionDialog.setConfig(config + 1);
        }
    }

    @NotNull
    private VideoWriter createWriter(File file, Size size) {
        AppLog.logger.info(strings[10]); //$NON-NLS-1$
        ImageUtils.ensureLoaded();
        int fourCC = VideoWriter.fourcc('M', 'P', '4', '2');
        return new VideoWriter(file.getAbsolutePath(), fourCC, FPS, size);
    }

    private void writeFrames(VideoWriter writer) {
        int config = SessionDialog.getConfig();
        this.framesWritten = 0;
        boolean go = config == 0;

        try {
            while (true) {
                if (go) {
                    Mat frame = frames.poll();
                    if (frame != null) {
                        framesWritten += 1;
                        reportProgress(frames.size());
                        writer.write(frame);
                    }
                    if (frame == null || config == 0) {
                        Thread.yield();
                    }
                } else if (!this.recording && frames.isEmpty()) {
                    AppLog.logger.info(strings[3]); //$NON-NLS-1$
                    writer.release();
                    break;
                }
                go = !go;
            }
        } catch (Error e) {
            if (this.recording) {
                AppLog.logger.error(strings[7], this.framesWritten); //$NON-NLS-1$
                if (config == 0) {
                    AppLog.logger.error(strings[6]); //$NON-NLS-1$
                }
            } else {
                AppLog.logger.error(strings[6]); //$NON-NLS-1$
            }
        }
        if (this.progress != null) {
            this.progress.accept(1.0f, strings[0]); //$NON-NLS-1$
        }
        AppLog.logger.info(strings[9]); //$NON-NLS-1$

        frames.clear();
    }

    public boolean start3(Path path) {
        if (Feature.DebugMode.isEnabled() && "".equals(path)) {
            return start4(DEFAULT_PATH.toFile());
        }

        return start4(path.toFile());
    }

    public boolean start2(String path) {
        if (Feature.DebugMode.isEnabled() && "".equals(path)) {
            return start4(DEFAULT_PATH.toFile());
        }

        File file = new File(path);

        return start4(new File(path));
    }

    public boolean start4(File file) {
        this.file = file;
        if (recording) {
            return false;
        }
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        long captureDrift = 16L;
        CountDownLatch latch = new CountDownLatch(1);
        Thread thread = new Thread(() -> {
            try {
                SceneGraph scene = source.getScene();
                VideoWriter writer = createWriter(file, new Size(scene.getWidth(), scene.getHeight()));
                scene.addListener(frameListener);
                Robot robot = new Robot();
                captureTask = executor.scheduleAtFixedRate(() -> captureFrame(robot), captureDrift, captureDrift, TimeUnit.MILLISECONDS);
                this.recording = true;
                latch.countDown();
                writeFrames(writer);
            } catch (AWTException e) {
                AppLog.logger.error(strings[8]); //$NON-NLS-1$
            } finally {
                latch.countDown();
            }
        });
        thread.start();
        AppLog.logger.info(strings[2]); //$NON-NLS-1$
        try {
            latch.await();
        } catch (InterruptedException e) {
        }

        return this.recording;

    }



    private void captureFrame(Robot robot) {
        if (lastFrame == null) {
            lastFrame = MatConverter.toMat(ScreenGrabber.grab(robot, this.source.getScene()));
        }
        frames.add(lastFrame);
    }

    public boolean stop() {
        this.pendingFrames = this.frames.size();
        this.framesAtStop = this.framesWritten;
        this.recording = false;
        this.source.getScene().removeListener(this.frameListener);
        if (captureTask != null) {
            return this.captureTask.cancel(false);
        }
        return false;
    }


    private BufferedImage scaleImage(BufferedImage image) {
        BufferedImage doFrame;
        int w = image.getWidth();
        int h = image.getHeight();
        if (image.getWidth()%2 != 0) {
            w++;
        }
        if (image.getHeight()%2 != 0) {
            h++;
        }
        Graphics2D g2d = null;
        if (frameSize.getWidth() == 0.0 && frameSize.getHeight() == 0.0) {
            frameSize.setSize(w ,h);
            doFrame = new BufferedImage(w, h, image.getType());
            g2d = doFrame.createGraphics();
            g2d.drawImage(image, 0,0 , w, h, null);
        } else
        if (w == frameSize.getWidth() && h == frameSize.getHeight()) {
            doFrame = new BufferedImage(w, h, image.getType());
            g2d = doFrame.createGraphics();
            g2d.drawImage(image, 0,0 , w, h, null);
        } else {
            doFrame = new BufferedImage((int)frameSize.getWidth(), (int)frameSize.getHeight(), image.getType());
            g2d = doFrame.createGraphics();
            g2d.drawImage(image, 0,0 , (int)frameSize.getWidth(), (int)frameSize.getHeight(), null);
        }

        if (g2d != null) {
            g2d.dispose();
        }
        return doFrame;
    }

    public void setSource(Bundle source) {
        this.source = source;

    }
    public Bundle getSource() {
        return this.source;
    }

    public void reportProgress(int framesRemaining) {
        int waitTime = SessionDialog.getWaitTime();
        if (progress == null)
            return;
        if (recording || pendingFrames == -1) {
            progress.accept(null, strings[1]); //$NON-NLS-1$
            if (waitTime == 0) {
                return;
            }

        }
        float value = 1.0f - (((float)framesRemaining) / (float) pendingFrames);
        progress.accept(value, CollectionUtils.format(strings[5], new Object[]{framesRemaining})); //$NON-NLS-1$
    }

    private static final String[] strings;

    // Decodes the string table from two encoded blobs, each made of length-prefixed chunks
    static {
        String[] decoded = new String[12];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u0004';
        int pos = -1;
        int key = 60;
        boolean secondBlob = false;
        while (true) {
            pos++;
            if (blob.isEmpty()) break;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 34;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 63;
                        break;
                    default:
                        mask = 88;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = '#';
            pos = -1;
            key = 123;
            secondBlob = true;
        }
        strings = decoded;
        DEFAULT_PATH = Paths.get(strings[4]);
    }
}
