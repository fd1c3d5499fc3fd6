package view.gen;

import algo.detection.RvAlgoFerraillage;
import algo.detection.RvAlgoRail;
import algo.detection.RvAlgoSnakeDetection;
import algo.detection.RvDetectionFactory;
import algo.detection.RvDetectionFactory.RvDetectionJob;

import beltatra.ContextualMenuMultiDEElements;

import app.appstate.RvAppState;
import app.appstate.RvSelectionManager;
import app.de.RvDEElement;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemGroup;
import app.project.MySurveyProject;
import app.project.RvProject;
import app.project.RvProjectManager;
import app.site.RvSiteStructureNode;

import campaign.RvAcquisitionCampaign;

import demolition.ClippingContainer;

import event.RvContextMenuEvent;

import geometry.Point32;

import io.files.CloudFileFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import main.MySurveyAppState;
import main.launch.MySurvey_ProjectLaunchFile;

import object.misc.RvDEMultiElements;
import object.obj3d.points.RvPhotoItem;
import object.obj3d.volumes.RvGenericBoxItem;
import object.obj3d.volumes.RvGenericTubeItem;

import pov.LocImageType;
import pov.PovRepresentation;
import pov.PovSphereRepresentation;
import pov.RvLocator;

import properties.PM_RvDEElements;
import properties.PM_RvPhotoItem;

import tag.object.RvSegmentationItemHelper;

import tasks.RvPanelFade;
import tasks.RvTask;
import tasks.RvTaskAutodetectCylinders;
import tasks.RvTaskAutodetectPlanes;

import tuples.Points;
import tuples.Vectors;

import unnamed.BatchTransferTask;
import unnamed.BuildOptions;
import unnamed.Config;
import unnamed.RenderResultListener;
import unnamed.ReportTask;
import unnamed.Tool;
import unnamed.Waypoint;

import util.gen.RvBoundingBox;
import util.gen.RvTriplet;
import util.components.popup.IRvMenuItem;
import util.components.properties.RvPropertyComponent;
import util.indexation.RvLocatorSerializer;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.picking.RvPickPointInfo;
import util.pointcloud.RvPointCloudNormalCalculator;
import util.pointcloud.RvUtilPointCloud;
import util.sequential.RvRailRailSelector;

import view.pov.RvPovHistoryPoint;
import unnamed.DeviationResults;

/**
 * The window of a point cloud opened from the main window (its project, in a folder beside it,
 * is described by its launch file): the view of the cloud (drag to turn,
 * wheel to zoom) and, on its context menu, the detections, the export and the photo points (their
 * viewer attaches photos and videos) that work on the point under the cursor, and the detection of
 * the levels (from the key plans placed at the altitude of points). Detected items are
 * listed on the right, where selecting one selects it in the program (the tools of the toolbar,
 * such as the rail pair selector, work on the selection);
 * several selected items show their common properties below the list and, on its context menu,
 * their views and their deletion. The context menu also looks from a station (its panorama) and runs
 * the rebar analyses (as-built cylinders and pipes, elbows, fusion, curves, textures, voxel grid).
 */
public class RvPointCloudWindow extends JFrame implements RenderResultListener
{
	private final RvProject m_project;
	private final RvOctreeSpatialIndexingHelper m_sih;
	private final RvCanvas3D m_canvas = new RvCanvas3D();
	private final JLabel m_status = new JLabel(" ");
	/** The progress of the plane detections and the rebar analyses; the items are listed again at their end */
	private final Config m_progress = new Config(false);
	private final DefaultListModel<RvDEItem> m_items = new DefaultListModel<>();
	private final RvPropertyComponent m_properties = new RvPropertyComponent();
	private final List<Points.Point3d> m_seeds = new ArrayList<>();
	private final Points.Point3d m_target;
	private double m_yaw = -Math.PI / 2, m_pitch = 0.5, m_distance;
	private Point m_drag;

	/** Asks for a cloud file (XYZ or PTS), indexes it in a folder beside it and opens its window */
	public static void open(Component parent)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("XYZ, PTS", "xyz", "pts"));
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		Path folder = file.toPath().resolveSibling(file.getName() + "_project");
		if (RvAppState.getCurrent() == null)
			RvAppState.setCurrent(new MySurveyAppState(JOptionPane.getFrameForComponent(parent), null));
		new RvTask(null)
		{
			@Override
			public Integer doInBackground()
			{
				boolean ok = RvUtilPointCloud.createOctreeFromFile(folder.resolve("ws"), file.toPath(), folder.resolve("sioc"), this, 100);
				SwingUtilities.invokeLater(() -> {
					if (!ok)
						JOptionPane.showMessageDialog(parent, file.getName(), "?", JOptionPane.ERROR_MESSAGE);
					else
						new RvPointCloudWindow(openProject(file.getName(), folder)).setVisible(true);
				});
				return null;
			}
		}.execute();
	}

	/** The project of folder, as its launch file describes it (a new one without), its launch file written again */
	static MySurveyProject openProject(String name, Path folder)
	{
		File launch = MySurvey_ProjectLaunchFile.getLaunchFileFromPath(folder.toFile(), false);
		MySurveyProject project = launch.exists() ? MySurveyProject.readProjectAt(folder, true) : new MySurveyProject(name, "", folder);
		new MySurvey_ProjectLaunchFile(launch, true, false).writeMySurveyProjectLaunchFile(project, launch, MySurvey_ProjectLaunchFile.OutputFormat.MYP);
		return project;
	}

	public RvPointCloudWindow(RvProject project)
	{
		super(project.getName());
		m_project = project;
		m_sih = new RvOctreeSpatialIndexingHelper(project, project.getFolder().resolve("sioc"), "scan", ".oc", true);
		project.addAcquisitionCampaign(new RvAcquisitionCampaign("scan", m_sih));
		RvProjectManager.getCurrent().addProject(project);
		RvProjectManager.getCurrent().setActiveProject(project);
		RvAppState.getCurrent().addCanvas(m_canvas);
		RvBoundingBox bb = m_sih.getOctree().getOctreeBoundingBox(true);
		m_target = bb.center();
		m_distance = 2 * Math.max(bb.lengthX(), Math.max(bb.lengthY(), bb.lengthZ())) + 1;
		placeCamera();

		add(new RvPanel(m_canvas, project.getName()), BorderLayout.CENTER);
		JList<RvDEItem> list = new JList<>(m_items);
		list.addListSelectionListener(e -> {
			if (e.getValueIsAdjusting())
				return;
			RvSelectionManager.getCurrent().selectElement(list.getSelectedValue());
			List<RvDEElement> selection = new ArrayList<>(list.getSelectedValuesList());
			if (selection.size() == 1 && selection.get(0) instanceof RvPhotoItem photo)
				m_properties.showProperties(new PM_RvPhotoItem(), photo);
			else
				m_properties.showProperties(new PM_RvDEElements(), selection.size() > 1 ? new RvDEMultiElements(selection) : null);
		});
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				listMenu(list, e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				listMenu(list, e);
			}
		});
		add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(list), m_properties), BorderLayout.EAST);
		JToolBar toolbar = new JToolBar();
		new RvRailRailSelector(toolbar, 24);
		add(toolbar, BorderLayout.NORTH);
		JPanel foot = new JPanel(new BorderLayout());
		foot.add(m_status, BorderLayout.CENTER);
		foot.add(m_progress, BorderLayout.EAST);
		m_progress.setVisible(false);
		m_progress.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentHidden(ComponentEvent e)
			{
				refresh();
			}
		});
		add(foot, BorderLayout.SOUTH);
		MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				m_drag = e.getPoint();
				if (e.isPopupTrigger())
					menu(e.getX(), e.getY());
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				if (e.isPopupTrigger())
					menu(e.getX(), e.getY());
			}

			/** A click hands the point of the cloud under it to the pick tool chosen on the tool bar of the main window */
			@Override
			public void mouseClicked(MouseEvent e)
			{
				Tool tool = Tool.getActive();
				RvPickPointInfo picked = tool != null && SwingUtilities.isLeftMouseButton(e) ? m_canvas.pick(e.getX(), e.getY(), false, 0) : null;
				if (picked != null && picked.getPoint() != null)
				{
					tool.pick(new Waypoint(new Point32(picked.getPoint()), null, null));
					refresh();
				}
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				m_yaw += (e.getX() - m_drag.x) * 0.01;
				m_pitch = Math.max(-1.5, Math.min(1.5, m_pitch + (e.getY() - m_drag.y) * 0.01));
				m_drag = e.getPoint();
				placeCamera();
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e)
			{
				m_distance *= Math.pow(1.1, e.getWheelRotation());
				placeCamera();
			}
		};
		m_canvas.addMouseListener(mouse);
		m_canvas.addMouseMotionListener(mouse);
		m_canvas.addMouseWheelListener(mouse);
		RvDetectionFactory.addDetectionListener(this);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(1000, 700);
	}

	private void placeCamera()
	{
		m_canvas.lookAt(new Points.Point3d(m_target.x + m_distance * Math.cos(m_pitch) * Math.cos(m_yaw),
				m_target.y + m_distance * Math.cos(m_pitch) * Math.sin(m_yaw), m_target.z + m_distance * Math.sin(m_pitch)), m_target);
	}

	private void menu(int x, int y)
	{
		RvPickPointInfo picked = m_canvas.pick(x, y, false, 0);
		Points.Point3d p = picked != null ? picked.getPoint() : null;
		JPopupMenu menu = new JPopupMenu();
		menu.add("Détecter un plan").addActionListener(e -> detect(RvDetectionJob.TYPE_PLANE, "Plan", x, y, p));
		menu.add("Détecter un cylindre").addActionListener(e -> detect(RvDetectionJob.TYPE_CYLINDER, "Cylindre", x, y, p));
		menu.add("Détecter une sphère").addActionListener(e -> detect(RvDetectionJob.TYPE_SPHERE, "Sphère", x, y, p));
		menu.add("Suivre le tuyau").addActionListener(e -> run(() -> RvAlgoSnakeDetection.detectSnake(p, m_project)));
		menu.add("Suivre le rail").addActionListener(e -> RvAlgoRail.POC_DETECT_RAIL(p, m_project.getDE().getActiveGroup(true), null));
		menu.add("Ajouter une graine").addActionListener(e -> m_seeds.add(p));
		menu.add("Plans depuis les graines").addActionListener(e -> detectPlanesFromSeeds(false));
		menu.add("Plans texturés depuis les graines").addActionListener(e -> detectPlanesFromSeeds(true));
		menu.add("Cylindres depuis les graines").addActionListener(e -> {
			List<Pair<Points.Point3d, RvProject>> seeds = new ArrayList<>();
			m_seeds.forEach(s -> seeds.add(new Pair<>(s, m_project)));
			m_seeds.clear();
			execute(new RvTaskAutodetectCylinders(m_project, seeds, new ArrayList<>(), false, 0, true, true, false, false, null));
		});
		menu.add("Exporter le nuage").addActionListener(e -> export());
		menu.add("Détecter les niveaux").addActionListener(e -> run(() -> RvSegmentationItemHelper.doLevelDetectionFromSiteStructure(m_project)));
		menu.add("Plan clé à l'altitude du point").addActionListener(e -> m_project.getSiteStructure().getRoot()
				.addChild(new RvSiteStructureNode("L" + Math.round(p.y * 100) / 100.0, RvSiteStructureNode.TypeNodeSS.KEYPLAN, p.y)));
		menu.getComponent(menu.getComponentCount() - 1).setEnabled(p != null);
		menu.add("Ajouter une photo").addActionListener(e -> addPhoto(x, y, p));
		menu.getComponent(menu.getComponentCount() - 1).setEnabled(p != null);
		for (int i = 0; i < 6; i++)
			menu.getComponent(i).setEnabled(p != null || i < 3);
		menu.add("Voir depuis une station…").addActionListener(e -> viewFromStation(p != null ? p : m_target));
		menu.add("Écarts des maillages au nuage").addActionListener(e -> run(() -> DeviationResults.open(m_project, m_sih)));
		RvDEItemGroup group = m_project.getDE().getActiveGroup(true);
		JMenu rebar = new JMenu("Ferraillage");
		rebar.add("Cylindres tels que construits").addActionListener(e -> RvAlgoFerraillage.POC_EIFFAGE_DETECT_AS_BUILT_CYLINDERS(m_project, m_progress));
		rebar.add("Tuyaux tels que construits").addActionListener(e -> RvAlgoFerraillage.POC_EIFFAGE_DETECT_AS_BUILT_SNAKES(m_project, m_progress));
		rebar.add("Tuyau depuis le point").addActionListener(e -> RvAlgoFerraillage.POC_DETECT_SNAKE(p, m_project, m_progress));
		rebar.getItem(2).setEnabled(p != null);
		rebar.add("Identifier les coudes").addActionListener(e -> RvAlgoFerraillage.POC_EIFFAGE_IDENTIFY_ELBOWS(group, m_progress));
		rebar.add("Fusionner les tuyaux").addActionListener(e -> RvAlgoFerraillage.POC_EIFFAGE_FUSION_SNAKES(tubes()));
		rebar.add("Analyser les courbes des tuyaux").addActionListener(e -> tubes().forEach(t -> RvAlgoFerraillage.POC_EIFFAGE_ANALYZE_CURVE(t, 0.01)));
		rebar.add("Textures des cylindres").addActionListener(e -> run(() -> RvAlgoFerraillage.POC_EIFFAGE(group)));
		rebar.add("Grille de voxels").addActionListener(e -> RvAlgoFerraillage.POC_VOXEL_GRID(m_project, m_progress));
		menu.add(rebar);
		menu.show(m_canvas, x, y);
	}

	/** The tubes of the project */
	private List<RvGenericTubeItem> tubes()
	{
		List<RvGenericTubeItem> tubes = new ArrayList<>();
		m_project.getDE().getRootGroup().forAllItemsRecursive(item -> {
			if (item instanceof RvGenericTubeItem tube)
				tubes.add(tube);
		});
		return tubes;
	}

	/** Asks for the loc file of a station, then looks from it at target */
	private void viewFromStation(Points.Point3d target)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("LOC", RvLocator.EXT_LOCATORPLAIN.getExt()));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		RvLocator loc = RvLocatorSerializer.readLocFile(chooser.getSelectedFile().toPath());
		if (loc == null)
			JOptionPane.showMessageDialog(this, chooser.getSelectedFile().getName(), "?", JOptionPane.ERROR_MESSAGE);
		else
			viewFromStation(loc, target);
	}

	/** Shows the panorama of the station loc, looking at target */
	PovRepresentation viewFromStation(RvLocator loc, Points.Point3d target)
	{
		PovRepresentation pov = new PovSphereRepresentation(loc, m_canvas.panel());
		pov.useLocator(new RvPovHistoryPoint(loc, target), LocImageType.HIGH_RES_COLOR, true, new RvPanelFade());
		return pov;
	}

	/** Places a photo item on the point p of the cloud under the pixel (x, y), then opens its viewer to attach photos */
	private void addPhoto(int x, int y, Points.Point3d p)
	{
		RvPhotoItem photo = new RvPhotoItem(RvAppState.getCurrent(), m_project);
		photo.updateStructure(true, m_canvas, null, x, y, p, true, false);
		photo.introduceToDE(m_project.getDE().getActiveGroup(true), "PHOTO_" + (m_items.size() + 1));
		refresh();
		photo.setValue(RvPhotoItem.PhotoProperty.SHOW_PHOTO_VIEWER, null, true);
	}

	/** The context menu of the items selected in the list */
	private void listMenu(JList<RvDEItem> list, MouseEvent e)
	{
		if (!e.isPopupTrigger() || list.getSelectedValuesList().isEmpty())
			return;
		JPopupMenu menu = new JPopupMenu();
		RvContextMenuEvent event = new RvContextMenuEvent(new RvDEMultiElements(new ArrayList<>(list.getSelectedValuesList())));
		for (IRvMenuItem item : ContextualMenuMultiDEElements.getContextualMenuItems(event, (MySurveyAppState) RvAppState.getCurrent()))
		{
			JMenuItem menuItem = item.toJMenuItem();
			menuItem.addActionListener(a -> refresh());
			menu.add(menuItem);
		}
		menu.show(list, e.getX(), e.getY());
	}

	/**
	 * Detects the shape of type under the pixel (x, y); the plane detection, which reports its end, runs on the point p under
	 * it as a task whose progress shows at the foot of the window
	 */
	private void detect(int type, String name, int x, int y, Points.Point3d p)
	{
		if (type == RvDetectionJob.TYPE_PLANE && p != null)
			BatchTransferTask.create(type, name + "_" + (m_items.size() + 1), m_canvas, p, m_project, null, null, new Point(x, y), null,
					m_project.getDE().getActiveGroup(true).getGroupStructureNode(), null, m_progress, name, 0, 100, null);
		else
			RvDetectionFactory.pushJob(RvDetectionFactory.createJob(type, name + "_" + (m_items.size() + 1), m_canvas, null, m_project,
					type == RvDetectionJob.TYPE_CYLINDER ? new BuildOptions() : null,
					new Point(x, y), null, m_project.getDE().getActiveGroup(true).getGroupStructureNode(), null, null, name, 0, 100));
	}

	/** Detects the planes of the seeds; with bTextures, each takes a texture of the colours of its points */
	private void detectPlanesFromSeeds(boolean bTextures)
	{
		List<RvTriplet<Points.Point3d, Vectors.Vector3d, RvProject>> seeds = new ArrayList<>();
		for (Points.Point3d s : m_seeds)
		{
			RvPointCloudNormalCalculator n = RvPointCloudNormalCalculator.getLocalNormal(s, RvPointCloudNormalCalculator.neighborRadius10cm,
					m_sih, false);
			if (n != null && n.normal != null)
				seeds.add(new RvTriplet<>(s, n.normal, m_project));
		}
		m_seeds.clear();
		execute(new RvTaskAutodetectPlanes(m_project, seeds, new ArrayList<>(), false, 0, true, true, false, false, bTextures, false, null));
	}

	private void export()
	{
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		RvBoundingBox bb = m_sih.getOctree().getOctreeBoundingBox(true);
		bb.enhance(0.01);
		Path out = chooser.getSelectedFile().toPath();
		run(() -> m_sih.createPointCloudFile(List.of(new ClippingContainer(RvGenericBoxItem.createBox(bb, m_project))), false, 0, out, null,
				m_project, null, CloudFileFormat.XYZ));
	}

	private void run(Runnable job)
	{
		execute(new RvTask(null)
		{
			@Override
			public Integer doInBackground()
			{
				job.run();
				return null;
			}
		});
	}

	/** Runs the task, then lists the items */
	private void execute(RvTask task)
	{
		task.addPropertyChangeListener(e -> {
			if ("state".equals(e.getPropertyName()) && task.isDone())
				refresh();
		});
		task.execute();
	}

	private void refresh()
	{
		SwingUtilities.invokeLater(() -> {
			m_items.clear();
			m_project.getDE().getRootGroup().forAllItemsRecursive(m_items::addElement);
			m_canvas.repaint();
		});
	}

	@Override
	public void onReport(ReportTask reportTask)
	{
		SwingUtilities.invokeLater(() -> m_status.setText(reportTask.getReport().getPhase() + " " + reportTask.getReport().getStatus()));
		refresh();
	}

	@Override
	public void dispose()
	{
		RvDetectionFactory.removeDetectionListener(this);
		RvProjectManager.getCurrent().removeProject(m_project);
		super.dispose();
	}
}
