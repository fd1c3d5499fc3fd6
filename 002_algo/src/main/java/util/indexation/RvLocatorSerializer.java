package util.indexation;

import app.HeavyMslPayload;
import app.ITreeNode;
import app.MslNode;
import app.MslPayload;
import app.RootMslPayload;

import io.CountingDataInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import notifications.IRvNotifProgress;
import notifications.NullNotification;

import pov.LocImageType;
import pov.RvLocator;
import pov.panoramic.PanoLocParams;
import pov.panoramic.RvPanoResourcePack;

import tuples.Points;

import util.logging.Rvlog;

/**
 * Reads and writes the files of a station. Its loc file is a properties text (id, name,
 * position, packed, uhd, cols, rows, prefix). Legacy, its images are files of the folder IMG
 * beside it; concatenated, they lie in one MSL container "&lt;name&gt;.msl" beside it: the magic
 * number, the length of the tree, the tree (each node: its block type, its range, its payload,
 * its number of children, its children), then the bytes of the images, at the ranges of the
 * tree.
 */
public class RvLocatorSerializer
{
	private static final int MAGIC = 0x4D534C31;

	private final Path m_pathDest;
	private final RvSpatialIndexingPointGroupFormat m_format;
	private RvLocator m_locator;
	private MslNode m_root;
	private boolean m_bReady;

	/**
	 * @param pathDest where it writes
	 * @param pathSrc the loc file (legacy) or MSL container (concatenated) it reads
	 * @param locator the station; null: the one pathSrc describes
	 * @param bRead read pathSrc now
	 */
	public RvLocatorSerializer(Path pathDest, Path pathSrc, RvLocator locator, boolean bRead, RvSpatialIndexingPointGroupFormat format)
	{
		m_pathDest = pathDest;
		m_format = format;
		m_locator = locator;
		if (bRead && format == RvSpatialIndexingPointGroupFormat.LOCATOR_CONCAT)
			m_bReady = read(pathSrc);
		else
		{
			if (m_locator == null && bRead)
				m_locator = readLocFile(pathSrc);
			m_bReady = m_locator != null;
		}
	}

	/** A serializer that writes the station of serSrc as an MSL container beside dest */
	public static RvLocatorSerializer createConcatSerializerFromLegacy(RvLocatorSerializer serSrc, Path dest)
	{
		return new RvLocatorSerializer(dest, null, serSrc.m_locator, false, RvSpatialIndexingPointGroupFormat.LOCATOR_CONCAT);
	}

	/** A serializer of the station and the tree read by serSrc, for the legacy files at dest */
	public static RvLocatorSerializer createLegacySerializerFromConcat(RvLocatorSerializer serSrc, Path dest)
	{
		RvPanoResourcePack pack = serSrc.getPack();
		RvLocatorSerializer ser = new RvLocatorSerializer(dest, null, pack == null ? null : pack.getLocator(), false,
				RvSpatialIndexingPointGroupFormat.LOCATOR_LEGACY);
		ser.m_root = serSrc.m_root;
		return ser;
	}

	public boolean isReady()
	{
		return m_bReady;
	}

	public MslNode getRoot()
	{
		return m_root;
	}

	/** The images of the station: those of the tree, else of the station */
	public RvPanoResourcePack getPack()
	{
		PackMslPayload p = m_root == null ? null : MslNode.getLocNode(m_root, ITreeNode.SearchStyle.CHILD_DIRECT);
		return p != null ? p.getPack() : m_locator != null ? m_locator.getOrCreatePack(true) : null;
	}

	/**
	 * Builds the tree of the images of the station and writes it, with their bytes, into the MSL
	 * container beside the destination
	 * @param notif told of the images added and skipped (null: the log)
	 */
	public boolean startConcat(IRvNotifProgress notif)
	{
		if (m_locator == null || m_format != RvSpatialIndexingPointGroupFormat.LOCATOR_CONCAT)
			return false;
		MslNode root = new MslNode(new RootMslPayload(m_locator.isUHD()));
		PackMslPayload pPack = new PackMslPayload(m_locator.getOrCreatePack(true));
		root.addChild(pPack);
		MslNode nodeHeavy = root.addChild(new HeavyMslPayload());
		if (!pPack.createChildren(nodeHeavy, notif != null ? notif : NullNotification.NULL))
			return false;
		MslNode rootPrev = m_root;
		m_root = root;
		Path pathMsl = m_pathDest.toAbsolutePath().resolveSibling(m_locator.name() + ".msl");
		Path pathTmp = pathMsl.resolveSibling(pathMsl.getFileName() + ".tmp");
		try
		{
			if (write(pathTmp, nodeHeavy))
			{
				Files.move(pathTmp, pathMsl, StandardCopyOption.REPLACE_EXISTING);
				return true;
			}
		}
		catch (IOException | UncheckedIOException e)
		{
			Rvlog.logger.error(Rvlog.toString(e));
		}
		m_root = rootPrev;
		try
		{
			Files.deleteIfExists(pathTmp);
		}
		catch (IOException e)
		{
			Rvlog.logger.error(Rvlog.toString(e));
		}
		return false;
	}

	private static List<RawFilePayload> rawChildren(MslPayload view)
	{
		List<RawFilePayload> raws = new ArrayList<>();
		if (view != null)
			view.getNodeMsl().forAllChildren(n -> {
				if (n.getPayload() instanceof RawFilePayload raw)
					raws.add(raw);
			});
		return raws;
	}

	/** Places the bytes of the images of the heavy views one after the other, then writes the container */
	private boolean write(Path path, MslNode nodeHeavy) throws IOException
	{
		List<ViewMslPayload> views = new ArrayList<>();
		nodeHeavy.forAllChildren(n -> {
			if (n.getPayload() instanceof ViewMslPayload v)
				views.add(v);
		});
		List<RawFilePayload> placed = new ArrayList<>();
		long offset = 0;
		for (ViewMslPayload v : views)
		{
			List<RawFilePayload> raws = rawChildren(v), lights = rawChildren(v.getPayloadPartner());
			for (int k = 0; k < raws.size(); k++)
			{
				long size = raws.get(k).getFile().length();
				raws.get(k).setRange(offset, offset + size);
				placed.add(raws.get(k));
				if (k < lights.size())
				{
					lights.get(k).setRange(offset, offset + size);
					placed.add(lights.get(k));
				}
				offset += size;
			}
		}
		long dataStart = 8 + serializeTree(m_root).length;
		for (RawFilePayload raw : placed)
			raw.setRange(raw.getMin() + dataStart, raw.getMax() + dataStart);
		byte[] tree = serializeTree(m_root);
		try (DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path))))
		{
			dos.writeInt(MAGIC);
			dos.writeInt(tree.length);
			dos.write(tree);
			for (ViewMslPayload v : views)
				v.streamHeavyData(dos);
			dos.flush();
			return Files.size(path) == dataStart + offset;
		}
	}

	private static byte[] serializeTree(MslNode root) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		writeNode(dos, root);
		return bytes.toByteArray();
	}

	private static void writeNode(DataOutputStream dos, MslNode node) throws IOException
	{
		MslPayload p = node.getPayload();
		dos.writeUTF(p.getBlockType().name());
		dos.writeLong(p.getMin());
		dos.writeLong(p.getMax());
		if (!p.serializePayload(dos))
			throw new IOException("Could not write " + p);
		dos.writeInt(node.getChildren().size());
		for (MslNode child : node.getChildren())
			writeNode(dos, child);
	}

	/** Reads the tree of an MSL container, ties its images to their ranges and pairs its views */
	private boolean read(Path pathMsl)
	{
		try (CountingDataInputStream dis = new CountingDataInputStream(new BufferedInputStream(Files.newInputStream(pathMsl))))
		{
			if (dis.readInt() != MAGIC)
				return false;
			int length = dis.readInt();
			m_root = readNode(dis, null);
			if (dis.getCount() != 8L + length)
				return false;
		}
		catch (IOException | IllegalArgumentException e)
		{
			Rvlog.logger.error("Could not read " + pathMsl + ": " + e);
			return false;
		}
		PackMslPayload pPack = MslNode.getLocNode(m_root, ITreeNode.SearchStyle.CHILD_DIRECT);
		if (pPack == null)
			return false;
		m_root.forAllChildrenRecursive(n -> {
			MslPayload p = n.getPayload();
			if (p instanceof ImageResourcePayload img)
			{
				img.setContainer(pathMsl.toFile());
				if (!img.isLight())
					pPack.getPack().putPackedResource(img.getKeyLoc(), img.getResource());
			}
			if (p.isPartnerable() && !p.hasPartner())
				p.findThenSetPartner();
		});
		return true;
	}

	private MslNode readNode(CountingDataInputStream dis, MslNode parent) throws IOException
	{
		MslPayload p = switch (BlockType.valueOf(dis.readUTF()))
		{
			case ROOT -> new RootMslPayload(false);
			case HEAVY -> new HeavyMslPayload();
			case LOCATOR -> new PackMslPayload(m_locator != null ? m_locator.getOrCreatePack(true) : null);
			case VIEW -> new PanoViewMslPayload((LocImageType) null, null);
			case RAW_IMAGE -> new ImageResourcePayload(null, null, 0, 0);
		};
		p.setRange(dis.readLong(), dis.readLong());
		MslNode node = parent == null ? new MslNode(p) : parent.addChild(p);
		if (!p.serializePayload(dis))
			throw new IOException("Could not read " + p);
		int n = dis.readInt();
		for (int i = 0; i < n; i++)
			readNode(dis, node);
		return node;
	}

	/** Writes the loc file of loc into folder, packed unless bLegacy */
	public static boolean writeLocFile(RvLocator loc, Path folder, boolean bLegacy)
	{
		Properties props = new Properties();
		props.setProperty("id", String.valueOf(loc.id()));
		props.setProperty("name", loc.name());
		props.setProperty("position", loc.position().x + " " + loc.position().y + " " + loc.position().z);
		props.setProperty("packed", String.valueOf(!bLegacy));
		props.setProperty("uhd", String.valueOf(loc.isUHD()));
		props.setProperty("cols", String.valueOf(loc.getParams().getNumCols()));
		props.setProperty("rows", String.valueOf(loc.getParams().getNumRows()));
		props.setProperty("prefix", loc.getParams().getImageSlicePrefix() != null ? loc.getParams().getImageSlicePrefix() : loc.name());
		try (Writer w = Files.newBufferedWriter(folder.resolve(RvLocator.EXT_LOCATORPLAIN.ensureAppend(loc.name(), true))))
		{
			props.store(w, "station");
			return true;
		}
		catch (IOException e)
		{
			Rvlog.logger.error(Rvlog.toString(e));
			return false;
		}
	}

	/** The station a loc file describes, null when it cannot be read */
	public static RvLocator readLocFile(Path path)
	{
		Properties props = new Properties();
		try (Reader r = Files.newBufferedReader(path))
		{
			props.load(r);
			String[] xyz = props.getProperty("position", "0 0 0").trim().split("\\s+");
			RvLocator loc = new RvLocator(Integer.parseInt(props.getProperty("id", "0").trim()), props.getProperty("name", ""), null,
					new Points.Point3d(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2])));
			loc.setPathLocFile(path);
			loc.setPacked(Boolean.parseBoolean(props.getProperty("packed")));
			loc.setUHD(Boolean.parseBoolean(props.getProperty("uhd")));
			loc.setParams(new PanoLocParams(Integer.parseInt(props.getProperty("cols", "1").trim()), Integer.parseInt(props.getProperty("rows", "1").trim()),
					props.getProperty("prefix", loc.name())));
			return loc;
		}
		catch (IOException | RuntimeException e)
		{
			Rvlog.logger.error("Could not read " + path + ": " + e);
			return null;
		}
	}
}
