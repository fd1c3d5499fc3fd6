/*
 * Converts a locator between its legacy form (a plain loc file plus image files) and its packed
 * MSL form. Both pack and unpack first run prepareMslJob, which accepts only a plain locator file
 * and prepares the output path. pack then derives a concatenating serializer from a legacy one and
 * rewrites the loc file. unpack reads the pack's MSL data source, extracts each non-light image
 * payload into an IMG folder, builds any masks the MSL lacked from image plus depth buffer, then
 * rewrites the loc file. Each call replaces m_serDest, and non-fatal mask problems go to m_notif.
 */
package pov;

import unnamed.AppPaths;
import app.MslNode;
import app.MslPayload;
import app.RootMslPayload;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import notifications.IRvNotifProgress;
import notifications.IRvNotification;
import notifications.NullNotification;

import pov.panoramic.RvPanoResourcePack;

import resource.ImageResource;
import resource.MSLDataSource;
import resource.RvDepthBufferPano;

import rv3D.NotNull;

import util.RvUtilFile;
import util.gen.RvUtil;
import util.images.IRvFileExt;
import util.images.ImageFileExt;
import util.images.RvUtilImage;
import util.indexation.ImageResourcePayload;
import util.indexation.RvLocatorSerializer;
import util.indexation.RvSpatialIndexingPointGroupFormat;
import util.logging.Rvlog;

public class SerializeMSL {
    /**
     * Name of the image folder that getPathLocOutImg resolves next to a destination.
     */
    public static final String IMG_MSL = "IMG";
    /**
     * Serializer built by the latest pack or unpack call; each call overwrites it.
     */
    private RvLocatorSerializer m_serDest;


    /**
     * Negative codes are failures; ERROR_AT_LEAST_ONE_MASK is positive, so isError treats it as a
     * warning rather than a failure.
     */
    public enum Result {
        SUCCESS(0),
        ERROR_DATA_CREATION_FAILED(-1),
        ERROR_WRITING_TO_FILE_FAILED(-2),
        ERROR_INVALID_SOURCE(-3),
        ERROR_CREATE_OUT_DIR(-4),
        ERROR_PACK_UNAVAILABLE(-5),
        ERROR_AT_LEAST_ONE_MASK(1)
        ;
        public final int value;

        Result(int value) {
            this.value = value;
        }
        public String errorStr(){
            return switch (this) {
                case SUCCESS -> "no error";
                case ERROR_DATA_CREATION_FAILED -> "Could not create output files (ERROR_DATA_CREATION_FAILED)";
                case ERROR_WRITING_TO_FILE_FAILED -> "Could not write to the loc file (ERROR_WRITING_TO_FILE_FAILED)";
                case ERROR_INVALID_SOURCE -> "The source file is not a supported format (ERROR_INVALID_SOURCE)";
                case ERROR_CREATE_OUT_DIR -> "Could not create output directory (ERROR_CREATE_OUT_DIR)";
                case ERROR_PACK_UNAVAILABLE -> "Couldn't find the source pack";
                case ERROR_AT_LEAST_ONE_MASK -> "at least one mask gen failed (this is not a failure condition)";
                default -> throw new IllegalArgumentException("Unexpected value: " + this);
            };
        }

        /**
         * Only the sign decides: SUCCESS (0) and ERROR_AT_LEAST_ONE_MASK (1) give false,
         * ERROR_PACK_UNAVAILABLE (-5) gives true.
         */
        public boolean isError(){
            if(value < 0) return true;
            return false;
        }

    }

    /**
     * Receives the "missing source data" errors from generateMasks during unpack; starts as
     * NullNotification.NULL.
     */
    @NotNull
    private IRvNotifProgress m_notif = NullNotification.NULL;
    /**
     * Packs the loc file and images into msl files
     * @param locSrc            The loc to get the resource pack from
     * @param fileDest          the destination path
     * @return the error code
     */
    public Result pack(RvLocator locSrc, File fileDest) {
        // Validation runs before any serializer exists, so a bad source or output folder aborts
        // with nothing created.
        Result preworkResult = prepareMslJob(locSrc, fileDest);
        if(preworkResult != Result.SUCCESS) {
            return preworkResult;
        }
        Path pathLocFile =  locSrc.getPathLocFile();
        // Reads the legacy loc at the locator's own path in LOCATOR_LEGACY format, aimed at the
        // destination.
        RvLocatorSerializer serSrc = new RvLocatorSerializer(fileDest.toPath(), pathLocFile, null, true, RvSpatialIndexingPointGroupFormat.LOCATOR_LEGACY);
        m_serDest = RvLocatorSerializer.createConcatSerializerFromLegacy(serSrc, fileDest.toPath());

        // If the concatenation cannot start, the loc file is left untouched.
        if(!m_serDest.startConcat(null)) {
            return Result.ERROR_DATA_CREATION_FAILED;
        }

        // The loc file goes into the destination's parent folder; pack passes false here while
        // unpack passes true.
        if (!RvLocatorSerializer.writeLocFile(locSrc, fileDest.toPath().getParent(), false)) {
            return Result.ERROR_WRITING_TO_FILE_FAILED;
        }
        return Result.SUCCESS;
    }

    /**
     * Unpacks the msl files of the loc into a legacy loc file and images
     * @param locSrc            The loc to get the resource pack from
     * @param fileDest          the destination path
     * @return the error code
     */
    public Result unpack(RvLocator locSrc, File fileDest) {
        Result preworkResult = prepareMslJob(locSrc, fileDest);
        if(preworkResult != Result.SUCCESS) {
            return preworkResult;
        }
        RvPanoResourcePack pack = locSrc.getOrCreatePack(true);

        // ensure
        if(pack == null){
            return Result.ERROR_PACK_UNAVAILABLE;
        }
        // unpack only works on a pack already in MSL form; a legacy pack is rejected as an invalid
        // source.
        if(!pack.isPacked()){
            return Result.ERROR_INVALID_SOURCE;
        }

        // provide

        String orgFilename = pack.getParams().getImageSlicePrefix();
        Path pathMSL = pack.createMSLFileName(false);
        MSLDataSource msl = MSLDataSource.createAndRead(pathMSL, null);
        // Extracted and generated images land in the IMG folder beside fileDest, e.g.
        // /out/site.loc gives /out/IMG.
        Path pathTopDest = getPathLocOutImg(false, fileDest);


        // Safety Tests
        RvLocatorSerializer serSrc = msl.getSerSrc();
        if(!serSrc.isReady()){
            return Result.ERROR_DATA_CREATION_FAILED;
        }
        if(serSrc.getPack() == null){
            return Result.ERROR_PACK_UNAVAILABLE;
        }

        // Generation
        MslNode nodeRoot = serSrc.getRoot();
        Rvlog.logger.debug("{}", nodeRoot::toStringRecursive);

        // The destination serializer is only built once the source serializer is ready and has a
        // pack.
        m_serDest = RvLocatorSerializer.createLegacySerializerFromConcat(serSrc, fileDest.toPath());

        // Only an error result is reported here as ERROR_DATA_CREATION_FAILED. The non-error
        // ERROR_AT_LEAST_ONE_MASK still lets the loc file be written.
        if(generateFiles(pathTopDest, serSrc, nodeRoot, orgFilename, m_notif).isError()){
            return Result.ERROR_DATA_CREATION_FAILED;
        }

        if (!RvLocatorSerializer.writeLocFile(locSrc, fileDest.toPath().getParent(), true)) {
            return Result.ERROR_WRITING_TO_FILE_FAILED;
        }

        return Result.SUCCESS;    }



    /**
     * Shared precondition for pack and unpack: the locator's file must have the plain locator
     * extension, and a non-empty output path must be derived and prepared.
     */
    public static Result prepareMslJob(RvLocator locSrc, File fileDest) {
        File fileSource = locSrc.getPathLocFile().toFile();

        boolean bLocInput = RvLocator.EXT_LOCATORPLAIN.isFileExtension(fileSource);
        if (!bLocInput) {
            Rvlog.logger.error("An invalid source path was given must be an existing MSL/MSS file or a folder containing legacy .loc file(s) (searches recursively): {}\n", fileSource);

            return Result.ERROR_INVALID_SOURCE;
        }
        Path pathOut = determineDestPath(bLocInput, fileSource, fileDest);

        // A null or empty derived path, or a failed prepareTarget, both map to
        // ERROR_CREATE_OUT_DIR.
        if (RvUtil.isNullOrEmpty(pathOut) || !AppPaths.prepareTarget(pathOut, true)) {
            return Result.ERROR_CREATE_OUT_DIR;
        }

        Rvlog.logger.debug("\n    Input: {} \n    Output: {}", fileSource, fileDest);
        return Result.SUCCESS;
    }


    /**
     * With an empty destination and loc input, only the local fileDest is reassigned and the
     * result stays null, which prepareMslJob reports as ERROR_CREATE_OUT_DIR.
     */
    protected static Path determineDestPath(boolean bLocInput, File fileSource, File fileDest) {
        Path pathMslOut = null;
        if (RvUtil.isNullOrEmpty(fileDest)) {
            if (!bLocInput) {

                pathMslOut = getMslFileDest(pathMslOut, fileSource, fileDest);

            } else {

                fileDest = fileSource.toPath().getParent().toFile();

            }
        }
        else {
            // Source and destination share a parent folder (compared case-insensitively): the
            // source is backed up once and the destination itself becomes the output.
            if (bLocInput && (fileSource.getParent()).equalsIgnoreCase(fileDest.getParent())) {

                // produce next to
                RvUtilFile.ensureBackupExistsOnce(fileSource, true);

                pathMslOut = fileDest.toPath();

            }
            else if(!IRvFileExt.RvFileExt.EMPTY.isFileExtension(fileDest)) {

                pathMslOut = getPathLocOutImg(false, fileDest);

            }
            else {

                // A destination without an extension is used as the output path directly.
                pathMslOut = fileDest.toPath();

            }
        }

        return pathMslOut;
    }

    /**
     * For a directory source the incoming pathMslOut is returned unchanged; for a file it is the
     * IMG folder under the source's grandparent, e.g. /data/site/x.loc gives /data/IMG.
     */
    protected static Path getMslFileDest(Path pathMslOut, File fileSource, File fileDest) {
        if (fileSource.isDirectory()) {
            fileDest = fileSource.toPath().resolve(fileSource.getName() + RvLocator.EXT_LOCATORPLAIN.getDotExt()).toFile();

        } else {

            fileDest = fileSource;

            pathMslOut = getPathLocOutImg(true, fileDest);
            fileDest = pathMslOut.toFile();
        }

        return pathMslOut;
    }


    public static Path getPathLocOutImg(boolean bGrandparent, File fileDest) {

        Path path = fileDest.toPath().getParent();
        if(bGrandparent) {
            path = path.getParent();
        }
        return path.resolve(IMG_MSL);
    }

    private static Result generateFiles(@NotNull Path pathTopDest, @NotNull RvLocatorSerializer serSrc, @NotNull MslNode nodeRoot, String orgFilename,
                                        @NotNull IRvNotification notif) {
        RvPanoResourcePack packPano = serSrc.getPack();
        if(packPano == null){
            return Result.ERROR_PACK_UNAVAILABLE;
        }

        // The root payload is cast directly, so this relies on the root node carrying a
        // RootMslPayload.
        RootMslPayload rootPayload = (RootMslPayload) nodeRoot.getPayload();
        boolean bUHD = rootPayload.isUHD();

        // UHD packs generate no masks; otherwise all four mask types start as candidates and any
        // found in the MSL are struck off below.
        List<LocImageType> masksToGen = bUHD ? RvUtil.listOf() : RvUtil.listOf(LocImageType.Z_RES_BW_MASK, LocImageType.HIGH_RES_BW_MASK,
                                                                               LocImageType.HIGH_RES_COLOR_MASK, LocImageType.Z_RES_COLOR_MASK);

        nodeRoot.forAllChildrenRecursive(n -> {
            MslPayload mslPayload = n.getPayload();
            if (mslPayload instanceof ImageResourcePayload imagePayload) {
                // Light payloads are neither extracted nor struck off the mask list.
                if (imagePayload.isLight()) return;
                LocImageType key = imagePayload.getKeyLoc();
                // A mask already stored in the MSL is extracted as-is instead of regenerated.
                masksToGen.remove(key);
                String sFileName = imagePayload.getFile().getName();
                File fileDest = pathTopDest.resolve(sFileName).toFile();
                imagePayload.extractToFile(fileDest);
            }
        });

        return generateMasks(serSrc, masksToGen, pathTopDest, orgFilename, notif);
    }

    private static Result generateMasks(@NotNull RvLocatorSerializer serSrc, @NotNull List<LocImageType> masksToGen, Path pathTopDest, String orgFilename,
                                        @NotNull IRvNotification notif) {
        RvPanoResourcePack packPano = serSrc.getPack();
        if(packPano == null){
            return Result.ERROR_PACK_UNAVAILABLE;
        }

        if (masksToGen.isEmpty()) return Result.SUCCESS;

        Result res = Result.SUCCESS;
        for (LocImageType keyMask : masksToGen) {

            // noinspection ConstantConditions The null is impossible for the program to know, with the precondition that this is not a mask
            LocImageType keyNonMask = keyMask.setMask(false);

            ImageResource resImg = packPano.getResource(keyNonMask);
            // The depth buffer is looked up under the same key switched to DEPTH mode.
            RvDepthBufferPano depthBuffer = packPano.getDepthBufferNow(keyNonMask.setMode(RvLocator.ImageMode.DEPTH));
            // A missing image or depth buffer only posts a notification error; the returned result
            // is left unchanged.
            if (resImg.exists() && depthBuffer != null) {

                BufferedImage imMask = RvPanoResourcePack.createImageMask(keyMask, resImg.tryToLoadNow(), depthBuffer, ImageFileExt.JPG);
                // One failed mask marks ERROR_AT_LEAST_ONE_MASK, but the loop continues with the
                // remaining masks.
                if (imMask == null) {
                    Rvlog.logger.error("Could not generate: " + keyMask);
                    res = Result.ERROR_AT_LEAST_ONE_MASK;
                    continue;
                }

                // Named from the original slice prefix and saved as JPG into the IMG folder.
                String fileName = packPano.getParams().generateImageFileOriginalName(keyMask, orgFilename, ImageFileExt.JPG);
                RvUtilImage.saveImage(imMask, pathTopDest.resolve(fileName));

            } else {
                notif.addError("Missing source data to generate missing masks.");
            }
        }
        return res;

    }


}
