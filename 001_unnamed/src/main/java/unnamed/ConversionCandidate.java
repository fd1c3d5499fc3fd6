package unnamed;

import java.io.File;
import java.io.IOException;

/** A file of the folder that {@link ConversionTask2} converts: a PNG image becomes a JPG one and a JPG a PNG, as {@link FileConverter} does. */
class ConversionCandidate {

    final File file;
    boolean convertible;

    ConversionCandidate(File file) {
        this.file = file;
    }

    /** Sets {@link #convertible}: the file exists and is of a known image format. */
    void check() {
        convertible = file.isFile() && ImageFormat.fromFile(file) != ImageFormat.UNKNOWN;
    }

    /** Writes the image beside the file in the other format. */
    void convert() {
        ImageFormat format = ImageFormat.fromFile(file);
        format = format.isForward() ? format.forwardTarget() : format.reverseTarget();
        try {
            ImageUtils.convert(file, format.targetFile(file, true));
        } catch (IOException e) {
            AppLog.logger.error(AppLog.describe(e));
        }
    }
}
