package algo.segmentation;

import algo.detection.RvAlgoLine2d;
import algo.primitives.RvAlgoPolygonParameters;
import algo.segmentation.poc.SegmentDetection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import javafx.util.Pair;

import rv3D.NotNull;
import rv3D.Nullable;

import tuples.Point2;
import tuples.Point3;
import tuples.Points;

import util.gen.RvArrayPoint3f;
import util.gen.RvBoundingBox2D;
import util.gen.RvHistogram;
import util.gen.RvUtil;
import util.gen.RvUtilStatistics;
import util.geom.RvCartesianSystem;
import util.images.ImageFileExt;
import util.images.RvUtilImage;
import util.logging.Rvlog;

/**
 * <h1> Creation d'une grille en entree pour etre stocke en cellule</h1>
 */

public class RvGrid2D
{
	 private BufferedImage m_srcDataImage = null;
	
	public List<?> getSourceData()
	{
		return m_srcData;
	}
	
	public int nbCellsX()
	{
		return m_nbCellsX;
	}
	
	public int nbCellsY()
	{
		return m_nbCellsY;
	}
	
	public double cellSize()
	{
		return m_cellSize;
	}
	
	
	
	public double xmin()
	{
		return m_min[0];
	}

	public double ymin()
	{
		return m_min[1];
	}
	
	public Map<Integer,List<RvCell2D>> distinctForms()
	{
		return m_distinctForms;
	}
	
	public static boolean pointFormatIs3D(int pointFormat)
	{
		if(pointFormat == POINT_FORMAT_XYZ)
		 return true;
		
		if(pointFormat == POINT_FORMAT_XYZ_C)
		 return true;
		
		return false;
	}

	/*
	 * Les 8 directions possibles pour le contour d'un masque de topologie, definis par un deplacement en indices.
	 */
	 // 3 2 1 
	 // 4 - 0 
	 // 5 6 7 
	public static final int[] nextDirectionStartIndex = new int[8];
	static 
	{
		// After stepping to a boundary cell along direction d, the search for the next step
		// restarts at (d+5)%8, three steps back from d. For example, arriving eastward (0)
		// restarts at south-west (5), and arriving north (2) restarts at east (7). With the start
		// value 7 used in getFormEnvelop, the first search begins at west (4).
		for(int i=0; i<8; ++i)
		 nextDirectionStartIndex[i] = (i+5)%8;
	}
	public static void directionIndexToStepIndices(int directionIndex, int[] ij)
	{
		// Any index outside 0 to 7 leaves ij unchanged.
		if(directionIndex == 0)
		{
			ij[0] =  1;
			ij[1] =  0;
			return;
		}
		if(directionIndex == 1)
		{
			ij[0] =  1;
			ij[1] =  1;
			return;
		}
		if(directionIndex == 2)
		{
			ij[0] =  0;
			ij[1] =  1;
			return;
		}
		if(directionIndex == 3)
		{
			ij[0] = -1;
			ij[1] =  1;
			return;
		}
		if(directionIndex == 4)
		{
			ij[0] = -1;
			ij[1] =  0;
			return;
		}
		if(directionIndex == 5)
		{
			ij[0] = -1;
			ij[1] = -1;
			return;
		}
		if(directionIndex == 6)
		{
			ij[0] =  0;
			ij[1] = -1;
			return;
		}
		if(directionIndex == 7)
		{
			ij[0] =  1;
			ij[1] = -1;
			return;
		}
		
	}
	
	/*
	 * Deplacements en indices (dx,dy) des cellules deja parcourues lors de l'identification des formes :
	 * (-1,-1), (-1,0), (-1,1), (0,-1)
	 */
	public static final int[] previousCellOffsetX = new int[4];
	public static final int[] previousCellOffsetY = new int[4];
	static
	{
		// These four offsets are exactly the 8-neighbours already visited when the scan runs ix in
		// the outer loop and iy in the inner loop, as identifyDistinctForms does. Swapping the
		// loop order would make them point at cells not yet labelled.
		previousCellOffsetX[0] = -1;
		previousCellOffsetX[1] = -1;
		previousCellOffsetX[2] = -1;
		previousCellOffsetX[3] =  0;
		previousCellOffsetY[0] = -1;
		previousCellOffsetY[1] =  0;
		previousCellOffsetY[2] =  1;
		previousCellOffsetY[3] = -1;
	}
	
	public static final int POINT_FORMAT_XY 	= 1;
	public static final int POINT_FORMAT_XY_C 	= 2;
	public static final int POINT_FORMAT_XYZ 	= 3;
	public static final int POINT_FORMAT_XYZ_C 	= 4;
	
	 private double[] m_min = new double[2];
	 private double[] m_max = new double[2];
	 
	/*
	 * Tableau des cellules. Organisation : ligne par ligne (y=cte).
	 */
	 private RvCell2D[] m_cells = null;
	 
	/*
	 * Un flag de presence pour chaque cellule.
	 */
	 private boolean[] m_topologyMask = null;
	 
	/**
	 * Taille d'une cellule de la grille, est la meme en x et y, comme voulu.
	 */
	private double m_cellSize = 0;
	/*
	 * Nb de cellules (voire lignes et colonnes) dans la grille 
	 */
	private int m_nbCellsX = 0;
	private int m_nbCellsY = 0;
	
	private boolean m_bLinkLastAndFirstColumn = false;
	
	/*
	 * Grille en constitution partant de l'integration progressive des donnes, avec une resolution indefinie.
	 */
	private Map<String,RvCell2D> m_dirtyStateCellMap = null;
	private RvBoundingBox2D m_dirtyStateCellMapBB = null;
	
	/**
	 * Taille de l'histogramme du nombre de points par cellule, diagnostic.
	 */
	private static final int pointHistogramSize = 10;
	private static final double percentHugeCellsThresholdHigh = 0.5;
	private static final double percentHugeCellsThresholdLow = 0.1;
	
	/*
	 * Valeurs moyennes des couleurs des points (niveaux de gris) par cellule.
	 */
	private float[] m_meanColsBW = null;
	private boolean[] m_meanColsBWflags = null;
	private float[] m_ecartsTypesCouleursSquaredBW = null;

	private  List<?> m_srcData = null;
	private  Class<?> m_srcDataType;
	private  BiPredicate<Object, double[]> m_visitor;
	private  int m_pointFormat = POINT_FORMAT_XY;
	private  RvCartesianSystem m_cartesian = null;
	private  Map<Integer,List<RvCell2D>> m_distinctForms = new HashMap<>();
	
	/*
	 * Constructeur a l'initialisation, juste avec une taille de cellule, la grille est en constitution.
	 * 
	 */
	public RvGrid2D(double cellSize)
	{
		// The grid starts with no cells. Points go into the map until compileCells fixes the
		// origin and size.
		m_cellSize 	= cellSize;
		
		m_srcData = null;
		m_pointFormat = POINT_FORMAT_XY;
		m_cartesian = null;
		 
		m_dirtyStateCellMap = new HashMap<>();
		m_dirtyStateCellMapBB = new RvBoundingBox2D();
		 
		m_cells = null;
		
	}
	
	/*
	 * Constructeur d'une grille avec donnees prealablement clean et remplies en cellule.
	 * 
	 */
	public RvGrid2D(Points.Point2f min,
			        int nbCellsX, int nbCellsY,
                    double cellSize, boolean bLinkLastAndFirstColumn)
	{
		// Fixed geometry is given here. Cells are created only when points are added.
		m_cellSize 	= cellSize;
		 
		m_nbCellsX = nbCellsX;
		m_nbCellsY = nbCellsY;
		m_bLinkLastAndFirstColumn = bLinkLastAndFirstColumn;
		
		m_min[0] = min.x;
		m_min[1] = min.y;
		m_cells = new RvCell2D[m_nbCellsX * m_nbCellsY];
		 
		m_dirtyStateCellMap = null;
		m_dirtyStateCellMapBB = null;
		
		m_srcData = null;
		m_pointFormat = POINT_FORMAT_XY;
		m_cartesian = null;
		
	}
	
	/*
	 * Constructeur d'une grille a partir de points
	 * 
	 */
	public RvGrid2D(List<?> points, int pointFormat,
			         double cellSize, boolean bProcessSegmentation, boolean bLinkLastAndFirstColumns)
	{
		m_cellSize 	= cellSize;
		m_bLinkLastAndFirstColumn = bLinkLastAndFirstColumns;
		
		setSourceData(points, pointFormat, null, true, bProcessSegmentation);
		
	}
	
	/* Methodes de pretty print servant a des fins de debug */
	public String prettyPrint() 
	{
		StringBuilder str = new StringBuilder();
		str.append("width: " + nbCellsX() + " height:" + nbCellsY());
		for (int h = 0; h < nbCellsY(); h++) 
		{
			str.append("\n");
			for (int w = 0; w < nbCellsX(); w++) 
			{
				// Any existing cell prints X, even one without points. iy=0 is the first text row.
				str.append((cell(w, h) == null) ? "-" : "X");
			}
		}
		return str.toString();
	}
	
	/* Retourne l'index 1D associe aux indices 2D (ix, iy) de la grille. */
	public int mapIndexToFlatIndex(int ix, int iy)
	{
		return getIndex(ix, iy, m_nbCellsX);
	}
	

	/*
	 * Retourne l'index 1D (ligne par ligne) correspondant a (x, y) pour une largeur donnee.
	 * */
	public static int getIndex(int x, int y, int width)
	{
		return x + (y * width);
	}
	
	
	/* Retourne le y (ligne) correspondant a un flatIndex.*/
	public static int getRow(int index, int width)
	{
		// Row-major layout: with width 10, index 37 is row 3, column 7.
		return index / width;
	}
	
	/* Retourne le x (colonne) correspondant a un flatIndex.*/
	public static int getColumn(int index, int width)
	{
		int x = index;
		int y = getRow(index, width);

		return x - y*width;
	}


	/* Calcul distance euclidienne entre les deux index passes en parametre*/
	public static double distance(int index1, int index2, int width)
	{
		// With width 10, indices 0 and 37 are 7 columns and 3 rows apart, giving sqrt(58), about
		// 7.62.
		return Math.sqrt(Math.pow(getColumn(index1, width) - getColumn(index2, width), 2) + Math.pow(getRow(index1, width) - getRow(index2, width), 2));
	}
	
	/*
	 * Determination du type sous jacent de donnees. A placer qq part en util !
	 */
	public void setSourceData_DUM(List<?> srcData)
	{
		m_srcData 	  = srcData;
		m_srcDataType = RvUtil.getPointRecordClass(srcData);
		m_visitor	  = RvUtil.getPointParser(srcData);
	}
	
	/* Renseigner l'objet grille avec les donnees en entree. Les donnees passees peuvent etre de multiples formes,
	 * Point, Record, Points, etc. 
	 */
	public void setSourceData(List<?> points, int pointFormat, RvCartesianSystem cartesian,
							   boolean bFitToSourceData, boolean bProcessSegmentation)
	{		
		setSourceData_DUM(points);
		
		m_cartesian = cartesian;
		m_pointFormat = pointFormat;
		
		// m_srcData has already been replaced when these early returns leave the cells unchanged.
		if (m_srcDataType == null)
		{
			return;
		}
		
		if (m_visitor == null)
		{
			return;
		}
		
		// Taille de la grille deduite de la boite englobante du nuage de points.
		if (bFitToSourceData && m_srcDataType != null)
		{
			RvBoundingBox2D BB = new RvBoundingBox2D();
			if (m_srcDataType == Points.Point2d.class || m_srcDataType == Points.Point2f.class)
			{
				BB.add(points);	
			}
			else
			{
				// The bounding box must be projected the same way as each point below, with the
				// cartesian system for 3D formats only. Otherwise points fall outside the grid and
				// addPoint silently drops them.
				BB.add(points, pointFormatIs3D(pointFormat) ? m_cartesian : null);
			}
			 
			Points.Point2d max = BB.max();
			Points.Point2d min = BB.min();

			float deltaX = (float) (max.x-min.x);
			float deltaY = (float) (max.y-min.y);
			 
			double nbCellsXFloat = deltaX/m_cellSize;
			double nbCellsYFloat = deltaY/m_cellSize;
			 
			// The +1 keeps a point lying exactly at max inside the grid. For example, a span of 10
			// with cell size 2 gives 5.0, so 6 columns, and max maps to column 5.
			m_nbCellsX = (int)nbCellsXFloat+1;
			m_nbCellsY = (int)nbCellsYFloat+1;
			
			m_min[0] = (float) min.x;
			m_min[1] = (float) min.y;
			m_max[0] = (float) max.x;
			m_max[1] = (float) max.y;
			 
			m_cells = new RvCell2D[m_nbCellsX * m_nbCellsY];
			 
			m_dirtyStateCellMap = null;
			m_dirtyStateCellMapBB = null;
		}
		else if (m_cells == null)
		{
			 m_cells = new RvCell2D[m_nbCellsX * m_nbCellsY];
			 m_dirtyStateCellMap = null;
			 m_dirtyStateCellMapBB = null;
		}
		
		double[] coordWithPossibleColor = new double[4]; 
		 
		int ctr = 0;
		Iterator itr = points.iterator();
		while (itr.hasNext())
		{
			Object P = itr.next();
			
			int color = 0;
			double x2d = 0, y2d = 0;		
			
			boolean bOk = false;
			if (m_visitor.test(P, coordWithPossibleColor))
			{
				{
					double x = coordWithPossibleColor[0];
					double y = coordWithPossibleColor[1];
					double z = coordWithPossibleColor[2];
					double w = coordWithPossibleColor[3];
					
					if(m_srcDataType == Points.Point2d.class ||
					   m_srcDataType == Points.Point2f.class)
					{
						x2d = x;
						y2d = y;
					}
					else
					{
						if (pointFormatIs3D(pointFormat) && m_cartesian!=null)
						{
							x2d = m_cartesian.getLocalX(x,y,z);
						 	y2d = m_cartesian.getLocalY(x,y,z);
						}
						else
						{
							x2d = x;
							y2d = y;
						}
						
						if (m_srcDataType   == Points.Point3d.class ||
						   (m_srcDataType  == Points.Point3f.class) )
						{
							// For Point3d and Point3f sources the third coordinate is stored as
							// the colour value. Other record types use the fourth.
							color = (int)z;
						}
						else
						{
							color = (int)w;
						}
					}
				}
				
				bOk = true;
			}
			 
			if (bOk)
			{
				Points.Point2i concernedCellIndex = getConcernedCellIndex(x2d, y2d);
				if (concernedCellIndex != null)
				{
					addPoint(concernedCellIndex, ctr, color);	
				}
			}
			
			// The counter advances even for rejected or out-of-grid points, so a cell's point
			// index is always the position in the source list. getPointCoordinates relies on this.
			++ctr;
		}

		// Futures initialisations si necessaires...
		if (bProcessSegmentation)
		{
			calculateTopologyMask();
			identifyDistinctForms();
		}
		
	}
	 
	/*
	 * Ajout d'un point donne par ses cordonnees global dans la grille.
	 */
	public boolean addPoint(double x, double y, int pointIndex, int color)
	{	
		if (m_cells != null)
		{
			Points.Point2i concernedCellIndex = getConcernedCellIndex(x, y);
			 
			if (concernedCellIndex != null)
			{
				return addPoint(concernedCellIndex, pointIndex, color);
			}
			 
			return false;
		}
		
		return addPointInMap(x, y, pointIndex, color);
	}
	
	/*
	 * Ajout dans la structure de donnees de la grille d'un point donne par ses indices de cellules dans la grille.
	 * On fait les tests de correspondance de coordonnees pour ajouter le point dans sa bonne cellule.
	 */
	private boolean addPoint(Points.Point2i concernedCellIndex, int pointIndex, int color)
	{
		if (concernedCellIndex == null)
		{
			return false;
		}
		
		int ix = concernedCellIndex.x;
		int iy = concernedCellIndex.y;

		// getConcernedCellIndex does not check bounds, so out-of-grid indices are rejected here.
		boolean bInsideGrid = (ix >= 0 && ix < m_nbCellsX && iy>=0 && iy < m_nbCellsY);
		if (!bInsideGrid)
		{
			return false;
		}
		
		RvCell2D concernedCell = getConcernedCell(concernedCellIndex);
		if (concernedCell == null)		
		{
			int index = iy*m_nbCellsX+ix;
			concernedCell = new RvCell2D(ix, iy);
			m_cells[index] = concernedCell;
		}
		
		concernedCell.addPoint(pointIndex, color);
		
		return true;
		
	}

	private boolean addPointInMap(double x, double y, int pointIndex, int color)
	{
		if (m_dirtyStateCellMap == null)
		{
			return false;
		}
		
		int ix = (int)Math.floor((float)x / (float)m_cellSize);
		int iy = (int)Math.floor((float)y / (float)m_cellSize);
		
		// The key holds absolute cell indices, not indices relative to a minimum. compileCells
		// later rebases them on the bounding box of the keys.
		String key = ix+"#"+iy;
		RvCell2D concernedCell = m_dirtyStateCellMap.get(key);
		
		if (concernedCell == null)		
		{
			concernedCell = new RvCell2D(ix, iy);
		}
	
		concernedCell.addPoint(pointIndex, color);
		m_dirtyStateCellMap.put(key, concernedCell);
		
		if (m_dirtyStateCellMapBB == null)
		{
			m_dirtyStateCellMapBB = new RvBoundingBox2D(); 
		}
		
		m_dirtyStateCellMapBB.add(ix, iy);
		return true;
	}
	
	/*
	 * Fonction interface d'operations sur les cellules...
	 */
	public void forAllCells(Consumer<RvCell2D> whatToDo)
	{
		if (whatToDo == null)
			return;

		if (m_cells != null)
		{
			for(RvCell2D cell : m_cells)
			{
				if (cell != null)
				{
					whatToDo.accept(cell);
				}
			}
			return;
		}
		
		if (m_dirtyStateCellMap != null)
		{
			for (Map.Entry<String,RvCell2D> entry : m_dirtyStateCellMap.entrySet())
			{
				whatToDo.accept(entry.getValue());
			}
			
			return;
		}
	}

	/*
	 * Recuperations des coordonnees globales en entree d'un point donne par son index.
	 */
	private Points.Point3f getPointCoordinates(int i)
	{
		if (m_srcData == null || m_visitor == null)
		{
			return null;
		}
		
		if (i >= m_srcData.size())
		{
			return null;
		}
		
		double[] coord = new double[3]; 
		if (!m_visitor.test(m_srcData.get(i), coord))
		{
			return null;
		}

		Points.Point3f result = new Points.Point3f(coord);
		
		return result;
	}

	/*
	 * Liberation des structures internes de la grille.
	 */
	 public void deallocate()
	 {
		 // Accessors such as xmin and ymin throw after this call, while the cell counts are left
		 // as they were.
		 m_min = null;
		 m_cells = null;
		 m_topologyMask = null;
		 m_distinctForms = null;
		 m_meanColsBW = null;
		 m_meanColsBWflags = null;
		 m_ecartsTypesCouleursSquaredBW = null;
		 m_srcData = null;
	 }

	/*
	 * Calcul d'un histogramme de distribution des points dans la grille.
	 * L'histogramme contient pointHistogramSize valeurs ; la derniere regroupe les cellules les plus remplies.
	 * Parcours de la grille, on recupere le nombre de points a chaque cellule et on ajoute un 
	 * enregistrement dans l'histogramme.
	 */
	public int[] getPointHistogram()
	{
		int[] nbPointsHistogram = new int[pointHistogramSize];
		
		for (int ix = 0; ix < m_nbCellsX; ix++) 
		{
			for (int iy = 0; iy < m_nbCellsY; iy++) 
			{
				RvCell2D cell = cell(ix, iy);
				if (cell != null)
				{
					if (cell.getPoints() != null)
					{
						// Counts of 9 or more share the last bucket, so a cell with 25 points adds
						// to bucket 9. Cells with a null point list count in bucket 0.
						nbPointsHistogram[Math.min(cell.getPoints().size(), pointHistogramSize-1)]++;	
					}
					else
					{
						nbPointsHistogram[0]++;
					}
					
				}
			}
		}
		
		return nbPointsHistogram;
	}

	/*
	 * Accumulation du nombre de cellules autour de la cellule passee en entree, en stancilHalfSize de cellules,
	 * ayant le meme formId dans toutes les directions, limitees aux bornes de la grille.
	 * On checke que la cellule autout ne soit ni null, et que le formIndex est non -1 et surtout
	 * egal a celui en principal de la cellule passe en entree.
	 */
	public int getNbNeighborCellsThisForm(int formId, RvCell2D centeredHere, int stancilHalfSize)
	{
		if (centeredHere == null)
		{
			return 0;
		}

		int ix = centeredHere.ix();
		int iy = centeredHere.iy();

		int nb = 0;
		// The window is (2h+1) cells wide, clipped to the grid, and includes the centre cell. For
		// example, h=1 with all neighbours in the form gives 9.
		for (int dx = -stancilHalfSize; stancilHalfSize >= dx; dx++) 
		{
			
			int X = ix+dx;
			if ( (X >= 0) && (X < m_nbCellsX) )
			{
				for (int dy = -stancilHalfSize; stancilHalfSize >= dy; dy++) 
				{
					int Y = iy+dy;
					if ( (Y >= 0) && (Y < m_nbCellsY) )
					{
						RvCell2D neighbor = m_cells[Y*m_nbCellsX+X];
						if(neighbor != null)
						{
							if (neighbor.getFormIndex() != -1)
							{
								if (neighbor.getFormIndex() == formId)
								{
									nb++;
								}
							}
						}
					}
				}
			}
		}

		return nb;
	}
	
	/*
	 * Suppression des liens faibles.
	 * Parcours de toutes les cellules non vides de la grille.
	 * On collecte les voisins immediats autour de la cellule centrale :
	 *  1  1  1 
	 *  1 cc  1
	 *  1  1  1
	 * La cellule est supprimee si elle n'a aucun voisin direct selon x ou aucun voisin direct selon y.
	 */
	public int deleteWeakLinks()
	{
		// Marquage des cellules a eliminer

		boolean[][] fillWindow = new boolean[3][3];

		boolean[] flags = new boolean[m_nbCellsX * m_nbCellsY];
	
		for (int ix = 0; ix < m_nbCellsX; ix++) 
		{
			for (int iy = 0; iy < m_nbCellsY; iy++) 
			{
				RvCell2D cell = cell(ix, iy);
				if( cell != null &&
					cell.getPoints() != null &&
					cell.getPoints().size() > 0)
				{
					for (int dx = -1; dx <= 1; dx++) 
					{
						for (int dy = -1; dy <= 1; dy++) 
						{
							
							int indX = ix + dx;
							int indY = iy + dy;
							if ( (indX >= 0) && (indX < m_nbCellsX) && (indY >= 0) && (indY < m_nbCellsY) )
							{

								RvCell2D cell2 = cell(indX, indY);
								// Voisin considere present s'il contient des points.
								fillWindow[1 + dx][1 + dy] = (cell2 != null && cell2.getPoints() != null && cell2.getPoints().size() > 0);
							}
							else
							{
								fillWindow[1 + dx][1 + dy] = false;
							}
						}
					}
	
					// fillWindow[1][0] and [1][2] are the cells below and above, and [0][1] and
					// [2][1] are left and right; diagonals are ignored. A one-cell-thick
					// horizontal line has no vertical neighbour, so all of its cells are flagged.
					if( !(fillWindow[1][0] || fillWindow[1][2]) || !(fillWindow[0][1] || fillWindow[2][1]))
					{
						flags[iy*m_nbCellsX + ix] = true;
					}
				}
			}
		}
	
		// Removal happens after all decisions, so a cell removed in this call never changes
		// another cell's verdict. m_distinctForms is not updated here.
		int nbCellsPruned = 0;
		for (int ix = 0; ix < m_nbCellsX; ix++) 
		{
			for (int iy = 0; iy < m_nbCellsY; iy++) 
			{
				if (flags[iy*m_nbCellsX + ix])
				{
					int index = iy*m_nbCellsX+ix;
					m_cells[index] = null;
					
					if (m_topologyMask != null)
					{
						m_topologyMask[index] = false;
					}
		
					++nbCellsPruned;
				}
			}
		}
	
		return nbCellsPruned;
	}


	public RvCell2D cell(int ix, int iy)
	{
		if (ix < 0)
		{
			return null;
		}
		
		if (ix >= m_nbCellsX)
		{
			return null;
		}
		
		if (iy < 0)
		{
			return null;
		}
		
		if (iy >= m_nbCellsY)
		{
			return null;
		}
		
		return m_cells[iy*m_nbCellsX + ix];
	}

	public boolean topologyMask(int ix, int iy)
	{
		if (ix < 0)
		{
			return false;
		}
		
		if (ix >= m_nbCellsX)
		{
			return false;
		}
		
		if (iy < 0)
		{
			return false;
		}
		
		if (iy >= m_nbCellsY)
		{
			return false;
		}
		
		return m_topologyMask[iy*m_nbCellsX + ix];
	}
	
	public Points.Point2i getConcernedCellIndex(double x, double y)
	{
		// The cast truncates toward zero, so an offset between -cellSize and 0 still gives index 0
		// instead of -1. The arithmetic runs in float.
		int ix = (int)((float)(x - m_min[0]) / (float)m_cellSize);
		int iy = (int)((float)(y - m_min[1]) / (float)m_cellSize);

		return new Points.Point2i(ix, iy);
	}
	 
	public Points.Point2d getCellCenter(int ix, int iy)
	{
		 if ( (ix >= 0) && (ix < m_nbCellsX) && (iy >= 0) && (iy < m_nbCellsY) )
		 {
			double x = m_min[0] + ((double)ix+0.5D)*m_cellSize;
			double y = m_min[1] + ((double)iy+0.5D)*m_cellSize;
			
			return new Points.Point2d(x,y);
		 }
		 
		 return null;
	}
	 
	public Points.Point2d getCellCenter(RvCell2D cell)
	{
		if (cell == null)
		{
			return null;		
		}
		
		return getCellCenter(cell.ix(), cell.iy());
	}

	/*
	 * Obtention de la cellule contenant le point de cordonnees (x,y).
	 */	
	public RvCell2D getConcernedCell(double x, double y)
	{
		Points.Point2i index = getConcernedCellIndex(x,  y);
		return getConcernedCell(index);
	}
	
	public RvCell2D getConcernedCell(Points.Point2i index)
	{
		if (index == null)
		{
			return null;
		}
		
		int ix = index.x;
		int iy = index.y;
		
		RvCell2D concernedCell = (((ix >= 0) && (ix < m_nbCellsX) && (iy>=0) && (iy < m_nbCellsY))) ? m_cells[iy*m_nbCellsX + ix] : null;
		return concernedCell;
	}

	
	/**
	 * Traduisons les cellules de la grille en constitution en un tableau 1D de cellules.
	 */
	private boolean compileCells()
	{
		// Once the array exists it is kept as is. Maps rebuilt later by removeCells or restrictTo
		// are not recompiled.
		if (m_cells != null)
		{
			return true;
		}
		
		if (m_dirtyStateCellMap == null || !RvBoundingBox2D.isValid(m_dirtyStateCellMapBB))
		{
			return false;
		}
		
		Points.Point2d min = m_dirtyStateCellMapBB.min();
		int ix0 = (int)min.x;
		int iy0 = (int)min.y;
		
		// The origin snaps to a multiple of the cell size, matching the absolute keys. For
		// example, lowest key cell (3,-2) with size 0.5 gives origin (1.5,-1.0).
		m_min[0] = ix0 * m_cellSize;
		m_min[1] = iy0 * m_cellSize;
		
		m_nbCellsX = (int) m_dirtyStateCellMapBB.lengthX() + 1;
		m_nbCellsY = (int) m_dirtyStateCellMapBB.lengthY() + 1;
		
		if (m_nbCellsX == 0 || m_nbCellsY == 0)
		{
			return false;
		}
		
		m_cells = new RvCell2D[m_nbCellsX * m_nbCellsY];
		 
		for (Map.Entry<String,RvCell2D> entry: m_dirtyStateCellMap.entrySet())
		{
			String key = entry.getKey();
			
			String[] splitStr = key.split("#");
			
			int ix = Integer.parseInt(splitStr[0]);
			int iy = Integer.parseInt(splitStr[1]);
			
			int indx = ix-ix0;
			int indy = iy-iy0;
			
			if ( (indx >= 0) && (indx < m_nbCellsX) && (indy>=0) && (indy < m_nbCellsY))
			{
				m_cells[indy*m_nbCellsX + indx] = entry.getValue();
			}	
		}
		
		// After compiling, the map is dropped, so addPoint from now on targets the fixed array
		// only.
		m_dirtyStateCellMap = null;
		m_dirtyStateCellMapBB = null;
		
		return true;
	}
	
	 /**
	  * Marque dans le masque de topologie les cellules contenant des points.
	  */
	public int calculateTopologyMask()
	{
		if(compileCells() == false)
		{
			return 0;	
		}
		
		// Only cells that hold points are marked. Cells without points stay unmarked even if they
		// exist.
		m_topologyMask = new boolean[m_nbCellsX*m_nbCellsY];
		
		int nbFilled = 0;
		 for (int ix = 0; ix < m_nbCellsX; ix++) 
		 {
			 for (int iy = 0; iy < m_nbCellsY; iy++) 
			 {
				 RvCell2D cell = cell(ix, iy);
				 if (cell != null)
				 {
					 if(!RvUtil.isNullOrEmpty(cell.getPoints()))
					 {
						 m_topologyMask[iy*m_nbCellsX+ix] = true;
						 ++nbFilled;	 
					 }
				 }
			 }
		 }
				
		return nbFilled;
	}
	
	/**
	 * Marque dans le masque de topologie toutes les cellules existantes, meme sans points.
	 */
	private int calculateTopologyMask_loose()
	{
		if(compileCells() == false)
		{
			return 0;	
		}
		
		m_topologyMask = new boolean[m_nbCellsX*m_nbCellsY];
		
		int nbFilled = 0;
		 for (int ix = 0; ix < m_nbCellsX; ix++) 
		 {
			 for (int iy = 0; iy < m_nbCellsY; iy++) 
			 {
				 RvCell2D cell = cell(ix, iy);
				 if (cell != null)
				 {
					  m_topologyMask[iy*m_nbCellsX+ix] = true;
					  ++nbFilled;	 
				 }
			 }
		 }
				
		return nbFilled;
	}
	
	/**
	 * Form ids of already scanned, masked 8-neighbours. The list may hold the same id several
	 * times.
	 */
	public List<Integer> getPreviousConnectedFormIds(int ix, int iy, boolean bLinkLastAndFirstColumns)
	{
		List<Integer> foundFormIds = new ArrayList<>();
		
		for (int i = 0; i < previousCellOffsetX.length; i++)
		{
			int prevX = ix + previousCellOffsetX[i];
			
			// With wrapping, ix=0 gives prevX=-1, which becomes m_nbCellsX-1, the last column.
			if (bLinkLastAndFirstColumns)
				prevX = (prevX + m_nbCellsX)%m_nbCellsX;			
			
			int prevY = iy + previousCellOffsetY[i];
			
			RvCell2D cell = cell(prevX, prevY);
			if (cell != null)
			{
				boolean topoMaskVal = topologyMask(prevX, prevY); 
				if (topoMaskVal)
				{
					foundFormIds.add(cell.getFormIndex());
				}
			}
		}
		
		return foundFormIds;
	}
	
	/**
	 * Returns the next unused form id. It only advances when a new form is created, so ids are
	 * never reused and gaps remain after merges.
	 */
	private int doFormGrowth(RvCell2D searchCell,
							 List<Integer> connectedFormIds,
							 Map<Integer,List<RvCell2D>> distinctFormsTmp,
							 boolean bCreateNewFormIfNecessary,
							 boolean bPropagateToSearchCellForm,
							 int formCtr)
	{
		if (searchCell == null || distinctFormsTmp == null)
			return formCtr;
		
		int formCtrToConsider = formCtr; 
		// Cas initial, on commence une nouvelle forme...
		if(RvUtil.isNullOrEmpty(connectedFormIds))
		{
			if (bCreateNewFormIfNecessary)
			{
				List<RvCell2D> formCells = new ArrayList<>();
				formCells.add(searchCell);
				distinctFormsTmp.put(formCtrToConsider, formCells);
				searchCell.setFormIndex(formCtrToConsider);
				
				formCtrToConsider++;
			}
			
			return formCtrToConsider;
		}
		
		List<RvCell2D> formCells = null;
		
		// ...cas general, on fusionne les formes connexes...
		
		int pivotId = Integer.MIN_VALUE;
		// An unassigned search cell maps to Integer.MIN_VALUE. mergeForms then finds no list for
		// it and merges nothing.
		int searchCellFormId = (searchCell.getFormIndex() != -1) ? searchCell.getFormIndex() : Integer.MIN_VALUE;
		
		for (int idToMerge : connectedFormIds)
		{
			// The first connected id becomes the pivot, and every other connected form is folded
			// into it. Duplicate ids are harmless: a repeat of the pivot is refused by mergeForms,
			// and a repeat of an already merged id finds a null list.
			if (pivotId == Integer.MIN_VALUE)
			{
				pivotId = idToMerge;
				formCells = distinctFormsTmp.get(pivotId);
			}
			else
			{
				List<RvCell2D> formCellsToMerge = mergeForms(pivotId, idToMerge, distinctFormsTmp);
				if (formCellsToMerge != null)
					formCells.addAll(formCellsToMerge);
			}
						
		}

		// Propagation is used only by the column-wrap pass. There the search cell already belongs
		// to a form, so its whole form is merged into the pivot instead of the cell being added
		// alone.
		if(bPropagateToSearchCellForm)
		{
			// Propagation : on fusionne aussi la forme de la cellule de recherche dans la forme pivot.
			if(connectedFormIds.contains(searchCellFormId) == false)
			{
				List<RvCell2D> formCellsToMerge = mergeForms(pivotId, searchCellFormId, distinctFormsTmp);
				if (formCellsToMerge != null)
					formCells.addAll(formCellsToMerge);
			}	
		}
		else
		{
			// ..Ajout de la cellule de recherche dans la forme pivot...
			formCells.add(searchCell);
			
			// Mettons a jour egalement l'index de la forme de la cellule concernee.
			searchCell.setFormIndex(pivotId);	
		}
		
		return formCtrToConsider;
	}
	
	private List<RvCell2D> mergeForms(int pivotId, int idToMerge, Map<Integer,List<RvCell2D>> distinctFormsTmp)
	{
		if (idToMerge == pivotId || distinctFormsTmp == null)
			return null;
		
		// Ajout des cellules de chaque forme precedente dans le resultat final...
		List<RvCell2D> formCellsToMerge = distinctFormsTmp.get(idToMerge);
		if (RvUtil.isNullOrEmpty(formCellsToMerge))
		{
			return null;
		}

		// Mise a jour des index des cellules appartenant aux formes a fusionner...
		for (RvCell2D cellToMerge : formCellsToMerge)
		{
			cellToMerge.setFormIndex(pivotId);
		}

		// The merged id is kept with a null list rather than removed. identifyDistinctForms drops
		// such entries, and later lookups of that id return null.
		distinctFormsTmp.put(idToMerge, null);
		
		return formCellsToMerge;
	}
	
	public void identifyDistinctForms()
	{
		Map<Integer,List<RvCell2D>> distinctFormsTmp = new HashMap<Integer,List<RvCell2D>>();
		
		// The scan reads m_topologyMask directly, so the mask must exist before the loop.
		if(m_topologyMask == null)
			calculateTopologyMask();
		
	    int formCtr = 0;
		/*
		 * Debut du balayage...
		 */
		for (int ix = 0; ix < m_nbCellsX; ix++) 
		{
			 for (int iy = 0; iy < m_nbCellsY; iy++) 
			 {
				 RvCell2D searchCell = cell(ix, iy);
				 
				 if(m_topologyMask[iy*m_nbCellsX + ix] == false) 
						continue;
				 
				 // No wrap here: the first column is linked to the last only in the dedicated pass
				 // below, once every cell has a form.
				 List<Integer> foundFormIds = getPreviousConnectedFormIds(ix, iy, false);
				 formCtr = doFormGrowth(searchCell, foundFormIds, distinctFormsTmp, true, false, formCtr);
			 }
		}
		
		// Propagation face aux bords est et ouest...
		if(m_bLinkLastAndFirstColumn)
		{
			// Only column 0 is rescanned. Its left-hand offsets wrap to the last column, and new
			// forms are disabled so that this pass only merges.
			int ix = 0;
			 
			/*
			 * Balayage en bordure...
			 */
		    for (int iy = 0; iy < m_nbCellsY; iy++) 
			{
				 RvCell2D searchCell = cell(ix, iy);
				 
				 if(m_topologyMask[iy*m_nbCellsX + ix] == false || searchCell == null) 			 
						continue;
				 
				 // Pour faire la propagation qu'au bord au niveau premiere colonne.
				 List<Integer> foundFormIds = getPreviousConnectedFormIds(ix, iy, true);
				 formCtr = doFormGrowth(searchCell, foundFormIds, distinctFormsTmp, false, true , formCtr);
		   	}
		}
	
		
		// Forms emptied by merging are dropped. The surviving ids start at 0 and can have gaps.
		m_distinctForms = new HashMap<Integer,List<RvCell2D>>();
		
		for (Map.Entry<Integer, List<RvCell2D>> entry : distinctFormsTmp.entrySet())
		{
			int formId = entry.getKey();
			
			List<RvCell2D> formCells = entry.getValue();
			
			if (RvUtil.isNullOrEmpty(formCells))
			{
				continue;
			}
				
			m_distinctForms.put(formId, formCells);
		}
	}
	 
	/**
	 * Ne garde que les formes ayant au moins nbCellsMinPerForm cellules et les renumerote a partir de 1.
	 * @param nbCellsMinPerForm 
	 */
	public void pruneDistinctForms(int nbCellsMinPerForm)
	{
		// Surviving forms are renumbered 1, 2, ... in map iteration order. Cells of forms below
		// the minimum get -1 and leave m_distinctForms.
		int incr = 1;
		Map<Integer,List<RvCell2D>> prunedDistinctForms = new HashMap<Integer,List<RvCell2D>>();
		for (Map.Entry<Integer, List<RvCell2D>> entry : m_distinctForms.entrySet())
		{
			int formId = entry.getKey();
			
			List<RvCell2D> formCells = entry.getValue();
			
			if (RvUtil.isNullOrEmpty(formCells))
			{
				continue;
			}
			
			if (formCells.size() < nbCellsMinPerForm)
			{
				for(RvCell2D cell: formCells)
				{
					cell.setFormIndex(-1);
				}
				
				continue;
			}
			
			for(RvCell2D cell: formCells)
			{
				cell.setFormIndex(incr);
			}
			
			prunedDistinctForms.put(incr, formCells);
			
			incr++;
		}
		
		m_distinctForms = prunedDistinctForms;
	}
	
	/*
	 * Sauvegarde de la table des index resultat de identification des formes dans un fichier.
	 */
	public void writeTopologyResults(String filename)
	{
		try (PrintWriter out = new PrintWriter(new FileWriter(filename)))
		{
					
			int[] topologyResults = new int[m_nbCellsX * m_nbCellsY];
			
			// 0 is written both for cells outside any form and for form 0, which exists until
			// pruneDistinctForms renumbers from 1.
			for (Map.Entry<Integer, List<RvCell2D>> entry : m_distinctForms.entrySet())
			{
				int formId = entry.getKey();
				
				List<RvCell2D> formCells = entry.getValue();
				
				if (RvUtil.isNullOrEmpty(formCells))
				{
					continue;
				}
				
				for (RvCell2D cell: formCells)
				{
					topologyResults[cell.iy()*m_nbCellsX+cell.ix()] = formId;
				}
			}
			
			// Each output line is one column ix, listing the values for iy from 0 upward.
			for(int i=0; i<m_nbCellsX; ++i)
			{
				String line = "";
				for(int j=0; j<m_nbCellsY; ++j)
				{
					int index = j*m_nbCellsX+i;
					if (line.equals(""))
					{
						line = String.valueOf(topologyResults[index]);
					}
					else 
					{
						line += (" " + String.valueOf(topologyResults[index]));
					}
				}
				
				out.println(line);
			}
			
			out.close();
		}
		catch (IOException e)
		{
			 Rvlog.logger.error("Error in writing topology results : "+Rvlog.toString(e));
		}
	}
	
	/*
	 * Sauvegarde de la table des pixels de la forme formId
	 */
	public void saveTopologyFormImage(String filename, int formId)
	{
		saveTopologyFormImage(filename, formId, false);		
	}
	
	public void saveTopologyFormImage(String filename, int formId, boolean bInvertY)
	{
		Map<Integer,List<RvCell2D>> mgr = new HashMap<Integer,List<RvCell2D>>(); 
		mgr.put(formId, m_distinctForms.get(formId));
		 
		saveTopologyFormsImage(filename, mgr, m_nbCellsX, m_nbCellsY, 1, bInvertY, null, null);
	}
	
	/*
	 * Sauvegarde de la table des pixels de la liste de formes
	 */
	public void saveTopologyFormImage(String filename, List<Integer> formIds)
	{
		saveTopologyFormImage(filename, formIds, false, null);
	}
	
	public void saveTopologyFormImage(String filename, List<Integer> formIds, boolean bInvertY, List<Points.Point2d> polygon)
	{
		Map<Integer,List<RvCell2D>> mgr = new HashMap<Integer,List<RvCell2D>>(); 
		
		if(!RvUtil.isNullOrEmpty(formIds))
		{
			for(Integer formId: formIds)
			{
				mgr.put(formId, m_distinctForms.get(formId));		
			}
		}
		
		saveTopologyFormsImage(filename, mgr, m_nbCellsX, m_nbCellsY, 1, bInvertY, polygon, null);
	}
	
	 public void saveTopologyImage(Path path, int nbFormPerChannel)
	 {
		 saveTopologyImage(path.toString(), nbFormPerChannel);
	 }
	 
	 public void saveTopologyImage(String filename, int nbFormPerChannel)
	 {
		 saveTopologyFormsImage(filename, m_distinctForms, m_nbCellsX, m_nbCellsY, nbFormPerChannel, false, null, null);
	 }

	 public void saveTopologyImage(Path path, int nbFormPerChannel, boolean bInvertY,
     							   @Nullable Consumer<BufferedImage> otherThingsToDrawAfterwards)
	 {
		 saveTopologyFormsImage(path.toString(), m_distinctForms, m_nbCellsX, m_nbCellsY, nbFormPerChannel, bInvertY, null, 
				                otherThingsToDrawAfterwards);
	 }
	 
	 public void saveTopologyImage(String filename, int nbFormPerChannel, boolean bInvertY)
	 {
		 saveTopologyFormsImage(filename, m_distinctForms, m_nbCellsX, m_nbCellsY, nbFormPerChannel, bInvertY, null, null);
	 }
	 
	 /*
	  * La grille est deja constituee, il reste plus qu'a faire l'image à partir de son contenu.
	  */
	 public void saveTopologyFormsImage(String filename,
			                            Map<Integer,List<RvCell2D>> distinctForms, int width, int height,
			                            int nbFormPerChannel, boolean bInvertY, @Nullable List<Points.Point2d> polygon,
			                            @Nullable Consumer<BufferedImage> otherThingsToDrawAfterwards)
	 {
		 BufferedImage bimg = getTopologyFormsImage(distinctForms,
				                                    width, height,
				                                    nbFormPerChannel, bInvertY,
				                                    polygon, otherThingsToDrawAfterwards);
		 
		 String filenameToConsider = filename;
		 ImageFileExt extension = ImageFileExt.PNG;
		 
		 // "jpg" is matched without a dot. Any other name not ending in the PNG dot extension gets
		 // it appended and is written as PNG.
		 if(filename.endsWith("jpg"))
		 {
			 extension = ImageFileExt.JPG;
		 }
		 else if(filename.endsWith(ImageFileExt.PNG.getDotExt()) == false)
		 {
			 filenameToConsider += ImageFileExt.PNG.getDotExt();
		 }
		 
		 // Write generated image to a file
		 File outputfile = new File(filenameToConsider);
		 RvUtilImage.saveImage(bimg, outputfile, extension);
		 
	 }
	 
	 public BufferedImage getTopologyFormsImage(Map<Integer,List<RvCell2D>> distinctForms,
                							   int width, int height,
                							   int nbFormPerChannel)
	 {
		 return getTopologyFormsImage(distinctForms, width, height, nbFormPerChannel, false, null, null);	 
	 }
	 
	 public BufferedImage getTopologyFormsImage(Map<Integer,List<RvCell2D>> distinctForms,
				                                int width, int height,
				                                int nbFormPerChannel, boolean bInvertY,
				                                @Nullable List<Points.Point2d> polygon,
				                                @Nullable Consumer<BufferedImage> otherThingsToDrawAfterwards)
	{
		 // Create a buffered image in which to draw
		 BufferedImage bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		 
		 // Dessin du background blanc....
		 for(int iRow=0; iRow<height; iRow++)
		 {
			 for(int iCol=0; iCol<width; iCol++)
			 {	
				 bimg.setRGB(iCol, iRow, 0xffffff);
			 }
		 }
		 
		 if (distinctForms == null)
		 {
			 return bimg;
		 }
		 
		 // Repartition du spectre des couleurs sur le nombre de formes...

		 // Parcours de toutes les formes...
		 for (Map.Entry<Integer, List<RvCell2D>> entry : distinctForms.entrySet())
		 {
			 int formId = entry.getKey();
			 List<RvCell2D> formCells = entry.getValue();
			 if (RvUtil.isNullOrEmpty(formCells))
			 {
				 continue;
			 }
			 
			 // Remplissage de low level graphics...
			 for (RvCell2D cell: formCells)
			 {
				 if (cell.ix() < 0 || cell.ix() >= width ||
					 cell.iy() < 0 || cell.iy() >= height)
				 {
					 continue;
				 }

				 // The colour digits are formId+1 in base nbFormPerChannel. For example, with 50:
				 // id 0 gives (0,0,1), so blue 5; id 2549 gives (1,1,0), so r=5, g=5, b=0.
				 int compR = Math.floorDiv((formId+1), nbFormPerChannel*nbFormPerChannel); 
				 if(compR > nbFormPerChannel)
					 compR = nbFormPerChannel;
				 
				 int compG = Math.floorDiv( (formId+1-nbFormPerChannel*nbFormPerChannel*compR), nbFormPerChannel); 
				 
				 int compB = formId+1-nbFormPerChannel*nbFormPerChannel*compR - nbFormPerChannel*compG;
				 
				 int r = (int) (compR*255.0F/nbFormPerChannel);
				 if(r > 255)
					 r = 255;
				 
				 int g = (int) (compG*255.0F/nbFormPerChannel);
				 if(g > 255)
					 g = 255;
				 
				 int b = (int) (compB*255.0F/nbFormPerChannel);
				 if(b > 255)
					 b = 255;
				 
				 // Construire une couleur unique a partir du formId...
				 int col = (r<<16) | (g<<8) | b;

				 // Without bInvertY, iy=0 is drawn on the bottom row. With bInvertY it is drawn on
				 // the top row.
				 bimg.setRGB(cell.ix(), bInvertY ? cell.iy() : height-1-cell.iy(), col);
			 }
		}
		
		if(!RvUtil.isNullOrEmpty(polygon))
		{
			// Dessin du polygone par dessus l'image...
			BufferedImage newImage = new BufferedImage(width, height, bimg.getType());
			Graphics2D g = newImage.createGraphics();
			g.drawImage(bimg, 0, 0, null);
			// Dessin du contour en rouge...
			g.setPaint(Color.RED);
			for(int i=0; i<polygon.size(); ++i)
			{
				Points.Point2d P1 = polygon.get(i);
				Points.Point2d P2 = polygon.get((i+1)%polygon.size());
				
				// Polygon vertices are world coordinates mapped to cell indices, which are used as
				// pixel coordinates. The last vertex is joined to the first.
				Points.Point2i ind1 = getConcernedCellIndex(P1.x, P1.y);
				Points.Point2i ind2 = getConcernedCellIndex(P2.x, P2.y);
				
	            g.drawLine(ind1.x, bInvertY ? ind1.y : height-1-ind1.y, ind2.x, bInvertY ? ind2.y : height-1-ind2.y);
			}
			
			g.dispose();
			bimg = newImage;
		}

		if(otherThingsToDrawAfterwards != null)
		{
			/* Pour traiter les formes de plongement sur l'image obtenue pour voir. */
			otherThingsToDrawAfterwards.accept(bimg);
		}
		
		return bimg;
	 }
	 
	 public void saveTopologyMask(String filename)
	 {
		 int width = m_nbCellsX;
		 int height = m_nbCellsY;
		 
		 // Create a buffered image in which to draw
		 BufferedImage bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		 
		 for(int ix=0; ix<m_nbCellsX; ix++)
		 {
			 for(int iy=0; iy<m_nbCellsY; iy++)
			 {	
				 // The mask must have been computed before this call. iy=0 is drawn on the bottom
				 // row, and unmarked cells stay black.
				 if(m_topologyMask[iy*m_nbCellsX+ix])
				 { 
					 bimg.setRGB(ix, m_nbCellsY - 1 - iy,  0xffffff);
				 }
			 }
		 }
		 
		 // Write generated image to a file
		 File outputfile = new File(filename);
		 RvUtilImage.saveImage(bimg, outputfile, ImageFileExt.PNG);
	 }
	
	 public void fillUnitGapsAndReIdentifyDistinctForms()
	 {
		 
		 RvCell2D[][] cellMtx = new RvCell2D[3][3];
		 boolean bSomethingWasDone = false;
		 
		 boolean[] flags = new boolean[m_nbCellsX * m_nbCellsY];
	
		 for(int ix=0; ix<m_nbCellsX; ix++)
		 {
			 for(int iy=0; iy<m_nbCellsY; iy++)
			 {
				 RvCell2D cell = cell(ix, iy);
				 
				 if (cell != null)
					continue;
				 
				 // Recherche des 8 cellules voisines (hors cellules ajoutees a ce passage)...
				 for (int stepx=-1; stepx<=1; stepx++)
				 {
					 for (int stepy=-1; stepy<=1; stepy++)
					 {
						 if (stepx == 0 && stepy == 0)
							 continue;
						 
						 // Cells filled earlier in this pass are masked out, so a single pass
						 // never fills a chain of gaps from its own fills.
						 cellMtx[stepx+1][stepy+1] =  ((ix+stepx >= 0) && (ix+stepx < m_nbCellsX) && (iy+stepy >= 0) && (iy+stepy < m_nbCellsY) && (flags[(iy+stepy)*m_nbCellsX+ix+stepx] == false)) ? cell(ix+stepx, iy+stepy) : null;  
					}
				 }
				 
				 // cellMtx is indexed [x][y], with [.][2] at +y. The corner cells count for two
				 // sides.
				 boolean somethingOnTop    = (cellMtx[0][2] != null) || (cellMtx[1][2] != null) || (cellMtx[2][2] != null);
				 boolean somethingOnBottom = (cellMtx[0][0] != null) || (cellMtx[1][0] != null) || (cellMtx[2][0] != null);
				 
				 boolean somethingOnLeft  = (cellMtx[0][0] != null) || (cellMtx[0][1] != null) || (cellMtx[0][2] != null);
				 boolean somethingOnRight = (cellMtx[2][0] != null) || (cellMtx[2][1] != null) || (cellMtx[2][2] != null);
				 
				 // Trou entre deux cotes opposes occupes : on le bouche...
				 if((somethingOnTop && somethingOnBottom) || (somethingOnLeft && somethingOnRight))
				 {
					 // Opposite sides occupied means fill. For example, an empty cell with only
					 // its (-1,+1) and (+1,-1) neighbours present is filled. The new cell has no
					 // points.
					 int index = iy*m_nbCellsX+ix;
					 m_cells[index] = new RvCell2D(ix, iy);
					 
					 flags[index] = true;
					 
					 bSomethingWasDone = true;
				 }
			 }
		 }
		 
		 // Recalcul de la nouvelle topologie...
		 if(bSomethingWasDone)
		 {
			 // The loose mask is needed because filled cells hold no points. The strict mask would
			 // leave them out.
			 calculateTopologyMask_loose();
			 
			 identifyDistinctForms();
		 }
		 
	 }

	public void calculateColorMapBW(double colorIdentificationNeighborhoodRange,
			                        int ecartTypeRangeInGrid)
	{
		m_meanColsBW = null;
		m_ecartsTypesCouleursSquaredBW = null;
		
		if (m_cells == null)
		{
			return;
		}
		
		int colorIdentificationSearchRangeInGrid = (int) (colorIdentificationNeighborhoodRange/m_cellSize);
		if(colorIdentificationSearchRangeInGrid == 0)
			colorIdentificationSearchRangeInGrid = 1;
		
		m_meanColsBWflags = new boolean[m_nbCellsX * m_nbCellsY];
		
		m_meanColsBW = new float[m_nbCellsX*m_nbCellsY];
		
		for (int cX=0; cX<m_nbCellsX; ++cX)
		{
			for (int cY=0; cY<m_nbCellsY; ++cY)
			{
				RvCell2D cell = cell(cX, cY);
				if (cell != null)
				{
					if (RvUtil.isNullOrEmpty( cell.getPoints()))
					{
						continue;
					}
						
					int index = cY*m_nbCellsX+cX;
					m_meanColsBWflags[index] = true;
					
					// Couleur moyenne de la cellule convertie en niveau de gris.
					Color meanCol = cell.getMeanColor();
					m_meanColsBW[index] =  RvUtilImage.rgbToGrey(meanCol.getRed(), meanCol.getGreen(), meanCol.getBlue());
				}
			}
		}
		
		// ...et leurs ecarts types locaux...
		m_ecartsTypesCouleursSquaredBW = new float[m_nbCellsX*m_nbCellsY];
		// Only cells at least the range away from every border get a deviation. The neighbour
		// indices below stay inside the array because of this.
		for (int cX=ecartTypeRangeInGrid; cX<m_nbCellsX-ecartTypeRangeInGrid; ++cX)
		{
			for (int cY=ecartTypeRangeInGrid; cY<m_nbCellsY-ecartTypeRangeInGrid; ++cY)
			{
				int index = cY*m_nbCellsX+cX;
				
				if (m_meanColsBWflags[index] == false)
				{
					continue;
				}
				
				float meanCol = m_meanColsBW[index];
				
				float ecartTypeSquare = 0;
				int nb = 0;
				for (int stepX=-ecartTypeRangeInGrid; stepX<=ecartTypeRangeInGrid; ++stepX)
				{
					for (int stepY=-ecartTypeRangeInGrid; stepY<=ecartTypeRangeInGrid; ++stepY)
					{
						int indexPlus = (cY+stepY)*m_nbCellsX+cX+stepX;
						
						if (stepX == 0 && stepY == 0)
						{
							continue;
						}
						
						if (m_meanColsBWflags[indexPlus] == false)
						{
							continue;
						}
						
						float meanColNeigh = m_meanColsBW[indexPlus]; 

						ecartTypeSquare += (meanColNeigh-meanCol)*(meanColNeigh-meanCol);
						++nb;
					}
				}
				

				// This is the mean squared difference to the grey means of the flagged neighbours,
				// the cell itself excluded. With range 1 there are at most 8 of them.
				m_ecartsTypesCouleursSquaredBW[index] = ecartTypeSquare/nb;
			}
		}	
	}
	
	public float getMeanColorBW(int searchCenterX, int searchCenterY,
			                         double colorIdentificationNeighborhoodRange)
	{
		if(m_meanColsBW == null || m_meanColsBWflags == null)
			return 0;
		
		// The radius is at least one cell. For example, range 2.5 with cell size 1 gives radius 2,
		// a 5x5 window.
		int colorIdentificationSearchRangeInGrid = (int) (colorIdentificationNeighborhoodRange/m_cellSize);
		if(colorIdentificationSearchRangeInGrid == 0)
			colorIdentificationSearchRangeInGrid = 1;

		int ctr = 0;
		int meanCol = 0;
		for (int cX=searchCenterX-colorIdentificationSearchRangeInGrid; cX<=searchCenterX+colorIdentificationSearchRangeInGrid; ++cX)
		{
			for (int cY=searchCenterY-colorIdentificationSearchRangeInGrid; cY<=searchCenterY+colorIdentificationSearchRangeInGrid; ++cY)
			{
				if ((cX >= 0) && (cX < m_nbCellsX) && (cY >= 0) && (cY < m_nbCellsY) )
				{
					int index = cY*m_nbCellsX+cX;
					if(m_meanColsBWflags[index])
					{
						meanCol += m_meanColsBW[index];
						++ctr;	
					}
				}
			}
		}
		
		// The sum and the mean are integers. 0 is returned when no flagged cell lies in the
		// window.
		if (ctr != 0)
		{
			meanCol /= ctr;
		}
		
		return meanCol;
	}


	/**
	 * Indices des points des cellules dont le niveau de gris moyen est proche de la couleur de reference
	 * et dont l'ecart type local est faible.
	 * @param referenceColor
	 * @param ecartColAccepte
	 * @param ecartTypeColAccepte
	 * @param ecartTypeRangeInGrid
	 */
	public List<Integer> getFilteredPointIndices(float referenceColor,
			                                     float ecartColAccepte,
			                                     float ecartTypeColAccepte,
			                                     int ecartTypeRangeInGrid)
	{
		List<Integer> lesPointsProjCandidatsIndices = new ArrayList<>();
		
		if (m_cells == null || m_meanColsBW == null || m_meanColsBWflags == null ||
			m_ecartsTypesCouleursSquaredBW == null)
		{
			return lesPointsProjCandidatsIndices;	
		}
		
		// The border strip must match the range used in calculateColorMapBW, since deviations
		// there were never computed and stay 0.
		for (int cX=ecartTypeRangeInGrid; cX<m_nbCellsX-ecartTypeRangeInGrid; ++cX)
		{
			for (int cY=ecartTypeRangeInGrid; cY<m_nbCellsY-ecartTypeRangeInGrid; ++cY)
			{
				int index = cY*m_nbCellsX+cX;
				if(m_meanColsBWflags[index] == false)
					continue;
				
				/*
				 * Selection des cellules colorees au niveau de gris acceptable...
				 */

				float c = m_meanColsBW[index];
				// The accepted range is inclusive. For example, reference 128 with tolerance 10
				// keeps grey levels 118 to 138.
				if(c < referenceColor - ecartColAccepte ||
				   c > referenceColor + ecartColAccepte)
				{
					continue;
				}

				boolean bKeep = false;
				
				// Filtre d'entree d'ecart type de la couleur nulle ou quasi-nulle.
				float ecartTypeSquared = m_ecartsTypesCouleursSquaredBW[index];
				
				// The comparison is on squared values, so the tolerance is squared too, for
				// example 4 gives 16.
				if(ecartTypeSquared < ecartTypeColAccepte*ecartTypeColAccepte)
				{
					bKeep = true;
				}

				
				if(bKeep)
				{
					RvCell2D cell = cell(cX, cY);
					if(cell != null)
					{
						if(!RvUtil.isNullOrEmpty(cell.getPoints()))
						{
							for(Integer ind: cell.getPoints())
							{
								lesPointsProjCandidatsIndices.add(ind);
							}
						}
					}
				}					
			}	
		}
		
		return lesPointsProjCandidatsIndices;
	}
	
	/**
	 * Identifiants des formes presentes autour du point choisi.
	 * @param pickedPoint
	 * @param formNeighborhoodHalfRange
	 */
	public List<Integer> getRetainedFormIds(Points.Point2d pickedPoint,
			                                float formNeighborhoodHalfRange)
	{
		int formSearchHalfRangeInGrid_minimumValue = 1;
		
		// The centre cell is taken relative to the grid origin, and the radius is at least one
		// cell. Ids are kept in first-seen order without duplicates, and unassigned cells are
		// skipped.
		int searchCenterX = (int) ((pickedPoint.x-m_min[0])/(float)m_cellSize);
		int searchCenterY = (int) ((pickedPoint.y-m_min[1])/(float)m_cellSize);

		// Rayon de recherche d'au moins 1.
		int formSearchHalfRangeInGrid = (int) (formNeighborhoodHalfRange/m_cellSize);
		if(formSearchHalfRangeInGrid == 0)
			formSearchHalfRangeInGrid = 1;
		
		// Recherche de toutes les cellules necessaires...
		
		
		
		RvCell2D[] theCandidateCells = m_cells;
		List<Integer> retainedFormIds = new ArrayList<>();
		for (int cX=searchCenterX-formSearchHalfRangeInGrid; cX<=searchCenterX+formSearchHalfRangeInGrid; ++cX)
		{
			for (int cY=searchCenterY-formSearchHalfRangeInGrid; cY<=searchCenterY+formSearchHalfRangeInGrid; ++cY)
			{
				if ((cX < 0) || (cX >= m_nbCellsX) || (cY < 0) || (cY >= m_nbCellsY) )
				{
					continue;
				}	

				RvCell2D cell = theCandidateCells[cY*m_nbCellsX+cX];
				if (cell == null) continue;
				if (cell.getFormIndex() == -1) continue;
				
				int formId = cell.getFormIndex();
				if (retainedFormIds.contains(formId) == false)
				{
					retainedFormIds.add(formId);	
				}
			}
		}
		
		return retainedFormIds;
	}

	/**
	 * Identifiants des formes presentes dans la fenetre d'indices donnee.
	 * @param centeredAtThisIndexX
	 * @param centeredAtThisIndexY
	 * @param plusOrMinusThisRangeX
	 * @param plusOrMinusThisRangeY
	 */
	public List<Integer> getRetainedFormIds(int centeredAtThisIndexX, int centeredAtThisIndexY,
			                                int plusOrMinusThisRangeX, int plusOrMinusThisRangeY)
	{
		RvCell2D[] theCandidateCells = m_cells;
		List<Integer> retainedFormIds = new ArrayList<>();
		for (int cX=centeredAtThisIndexX-plusOrMinusThisRangeX; cX<=centeredAtThisIndexX+plusOrMinusThisRangeX; ++cX)
		{
			for (int cY=centeredAtThisIndexY-plusOrMinusThisRangeY; cY<=centeredAtThisIndexY+plusOrMinusThisRangeY; ++cY)
			{
				if ((cX < 0) || (cX >= m_nbCellsX) || (cY < 0) || (cY >= m_nbCellsY) )
				{
					continue;
				}	
	
			
				RvCell2D cell = theCandidateCells[cY*m_nbCellsX+cX];
				if (cell == null) continue;
				if (cell.getFormIndex() == -1) continue;
				
				int formId = cell.getFormIndex();
				if (retainedFormIds.contains(formId) == false)
				{
					retainedFormIds.add(formId);	
				}
				
			}	
		}
		
		return retainedFormIds;
	}

	/**
	 * 
	 * @param lesPointsCandidatsIndices
	 * @param retainedFormIds
	 * @return La liste des indices des points de retenus
	 */
	public List<Integer> getRetainedPoints(List<Integer> lesPointsCandidatsIndices,
			                               List<Integer> retainedFormIds)
	{
		List<Integer> lesPointsRetenusIndices = new ArrayList<>();
		Map<Integer,List<RvCell2D>> retainedForms = new HashMap<>();
		
		for(Integer formId: retainedFormIds)
		{
			List<RvCell2D> formCells = distinctForms().get(formId);
			
			if(RvUtil.isNullOrEmpty(formCells))
			{
				continue;
			}
			
			retainedForms.put(formId, formCells);
			
			for(RvCell2D cell: formCells)
			{
				// Insertion de la liste des points dans la cellule dans la liste globale retenue.
				List<Integer> pointIndices = cell.getPoints();
				
				if (RvUtil.isNullOrEmpty(pointIndices))
				{
					continue;
				}
				
				for(Integer index: pointIndices)
				{
					// Traduction eventuelle vers l'index dans la liste des candidats.
					int initialIndex = index;
					if (lesPointsCandidatsIndices != null)
					{
						// When a candidate list is given, cell point indices are positions in that
						// list and are translated back. For example, candidates [40, 7, 93] and
						// cell index 2 give 93. Indices beyond the list are dropped.
						initialIndex = (index < lesPointsCandidatsIndices.size()) ? lesPointsCandidatsIndices.get(index) : -1;	
					}

					if (initialIndex == -1)
						continue;
					
					lesPointsRetenusIndices.add(initialIndex);	
				}
			}
		}
		
		return lesPointsRetenusIndices;
	}

	
	/**
	 * Returns the 8-connected neighbours with the same form id that are not yet marked, or null if
	 * there are none.
	 */
	private List<RvCell2D> getFormCloseConnections(RvCell2D fromHere, boolean[] connectionMask)
	{
		if (fromHere.getFormIndex() == -1)
		{
			return null;
		}
		
		int formId = fromHere.getFormIndex();
		
		int ixCurr = fromHere.ix();
		int iyCurr = fromHere.iy();
		
		List<RvCell2D> concernedNeighbors = null;

		for (int dx = -1; dx <= 1; dx++) 
		{
			int ix = ixCurr+dx;
			if (ix < 0 || ix>=m_nbCellsX)
				continue;
			
			for (int dy = -1; dy <= 1; dy++) 
			{
				int iy = iyCurr+dy;
				if ( (iy < 0) || (iy >= m_nbCellsY) || (dx == 0 && dy == 0))
				{
					continue;
				}
				
				RvCell2D cell = cell(ix, iy);
				int index = iy*m_nbCellsX+ix;
				
				if (cell == null || cell.getFormIndex() != formId || connectionMask[index] == true)
					continue;
				
				if (concernedNeighbors == null)
				{
					concernedNeighbors = new ArrayList<>();
				}
				
				// Construction de la liste des voisins la dessus...
				concernedNeighbors.add(cell);
				
				// Cells are marked as they are collected, so each one enters the traversal list
				// only once.
				connectionMask[index] = true;
			}
		}
			
		return concernedNeighbors;
	}
	
	/**
	 * Chercher tous les sommets rattaches au sommet precedent en entree, s'ils ne sont pas deja marques
	 * @param fromThisStartingPoint
	 * @return les cellules de la forme, ordonnees par eloignement croissant du point de depart
	 */
	public List<RvCell2D> getCentricOrganizedFormCells(RvCell2D fromThisStartingPoint)
	{
		if (fromThisStartingPoint.getFormIndex() == -1)
		{
			return null;
		}
		
		// The result list doubles as the breadth-first queue, and the loop ends once the read
		// index passes its end. Null is returned for an unassigned start cell.
		boolean[] connectionMask = new boolean[m_nbCellsX * m_nbCellsY];
		
		int ix0 = fromThisStartingPoint.ix();
		int iy0 = fromThisStartingPoint.iy();
		
		connectionMask[iy0*m_nbCellsX+ix0] = true;
		
		int test = 0;
		
		// Parcours en largeur a partir du point de depart...
		List<RvCell2D> centricOrganizedFormCells = new ArrayList<>();
		centricOrganizedFormCells.add(fromThisStartingPoint);

		
		int indexOfSearchCell = 0;
		boolean bDone = false;
		
		while(bDone == false)
		{
			RvCell2D searchCell = (indexOfSearchCell < centricOrganizedFormCells.size()) ? centricOrganizedFormCells.get(indexOfSearchCell) : null;
			if(searchCell == null) 
			{
				bDone = true;
			}
			else
			{
				List<RvCell2D> newConnections = getFormCloseConnections(searchCell, connectionMask);
				if (!RvUtil.isNullOrEmpty(newConnections))
					centricOrganizedFormCells.addAll(newConnections);
			}	
			
			++indexOfSearchCell;	
		}	
			
		return centricOrganizedFormCells;
	}


	public void cropFromBorders(double fillRatioThreshold)
	{
		RvHistogram histoAlongX = new RvHistogram(m_nbCellsX, 1.0, 0.0);
		RvHistogram histoAlongY = new RvHistogram(m_nbCellsY, 1.0, 0.0);

		// The topology mask must have been computed before cropping.
		for(int ix=0; ix<m_nbCellsX; ++ix)
		{
			for(int iy=0; iy<m_nbCellsY; ++iy)
			{
				if(m_topologyMask[m_nbCellsX*iy+ix] == false)
					continue;
				
				histoAlongX.addRecord(ix);
				histoAlongY.addRecord(iy);
			}
		}
		
		int[] histoX = histoAlongX.getHistogram();
		int[] histoY = histoAlongY.getHistogram();
		
		// Il faudra overrider les seuils si jamais ca marche pas.
		double thresholdAlongX = fillRatioThreshold*m_nbCellsY;
		// A column must hold strictly more masked cells than ratio times the row count. For
		// example, ratio 0.2 with 50 rows needs more than 10.
		double thresholdAlongY = fillRatioThreshold*m_nbCellsX;
		
		// Recherche du premier et de la derniere colonne depassant un seuil... (imposer un rapport ? ).
		int xStart = Integer.MAX_VALUE;
		for (int ix=0; ix<m_nbCellsX; ix++)
		{
			if(histoX[ix] > thresholdAlongX)
			{
				xStart = ix;
				break;
			}
		}
		
		int xEnd = -1;
		for (int ix=m_nbCellsX-1; ix>=0; ix--)
		{
			if(histoX[ix] > thresholdAlongX)
			{
				xEnd = ix;
				break;
			}
		}
		
		// Recherche de la premiere et derniere ligne...
		int yStart = Integer.MAX_VALUE;
		for (int iy=0; iy<m_nbCellsY; iy++)
		{
			if(histoY[iy] > thresholdAlongY)
			{
				yStart = iy;
				break;
			}
		}
		
		int yEnd = -1;
		for (int iy=m_nbCellsY-1; iy>=0; iy--)
		{
			if(histoY[iy] > thresholdAlongY)
			{
				yEnd = iy;
				break;
			}
		}
		
		// Ciseler la grille...
		if( !(xEnd > xStart && yEnd > yStart) )
		{
			// Nothing is cropped unless at least two columns and two rows pass their thresholds.
			// The kept range is inclusive of both ends.
			return;
		}
		
		List<RvCell2D> cellsToRemove = new ArrayList<>();
		
		for(RvCell2D cell: m_cells)
		{
			if (cell == null)
			{
				continue;
			}
			
			int ix = cell.ix();
			int iy = cell.iy();
			
			if (ix < xStart || ix > xEnd ||
				iy < yStart || iy > yEnd )
			{
				cellsToRemove.add(cell);
			}
		}
		
		removeCells(cellsToRemove);
	}
	
	/**
	 * Suppression des cellules donnees, mise a jour des formes concernees et du masque de topologie.
	 * @param cellsToRemove
	 */
	private void removeCells(List<RvCell2D> cellsToRemove)
	{
		if (RvUtil.isNullOrEmpty(cellsToRemove))
		{
			return;
		}
		
		// On remet la grille a jour, et ses affiliations avec les points et les formes associees, d'abord...
		m_dirtyStateCellMap = new HashMap<>();
		m_dirtyStateCellMapBB = new RvBoundingBox2D();
		
		// Only forms that lose cells are rebuilt, from the cells still in the array. The topology
		// mask is recomputed at the end.
		List<Integer> formIdsToRecalculate = new ArrayList<>();
		for(RvCell2D cell: cellsToRemove)
		{
			m_cells[cell.iy() * m_nbCellsX + cell.ix()] = null;
			
			if(cell.getFormIndex() == -1)
			{
				continue;
			}
				 
			int formId = cell.getFormIndex();
			if (formIdsToRecalculate.contains(formId))
			{
				continue;
			}
			
			formIdsToRecalculate.add(formId);
		}
		 
		Map<Integer, List<RvCell2D>> recalculatedForms = new HashMap<>();
		 
		for(RvCell2D cell: m_cells)
		{
			if(cell == null)
			{
				continue;
			}
				 
			int ix = cell.ix();
			int iy = cell.iy();
				 
			String key = ix+"#"+iy;
			m_dirtyStateCellMap.put(key, cell);
			m_dirtyStateCellMapBB.add(ix, iy);
				 
			if(cell.getFormIndex() == -1)
			{
				continue;
			}
				 
			int formId = cell.getFormIndex();
			if (formIdsToRecalculate.contains(formId))
			{
				if (recalculatedForms.containsKey(formId) == false)
				{
					recalculatedForms.put(formId, new ArrayList<>());
				}

				List<RvCell2D> cellsThisForm = recalculatedForms.get(formId);
				cellsThisForm.add(cell);
			}
		}
		 
		for(Integer formId: formIdsToRecalculate)
		{
			m_distinctForms.remove(formId);
		}
		 
		for(Map.Entry<Integer, List<RvCell2D>> entry: recalculatedForms.entrySet())
		{
			int formId = entry.getKey();
			List<RvCell2D> formCells = entry.getValue();
			m_distinctForms.put(formId, formCells);
		}
		 
		calculateTopologyMask();
	}

	

	public void restrictTo(List<Integer> theseForms)
	{
		// On remet la grille a jour, et ses affiliations avec les points et les formes associees, d'abord...
		m_dirtyStateCellMap = new HashMap<>();
		m_dirtyStateCellMapBB = new RvBoundingBox2D();
		 
		Map<Integer,List<RvCell2D>> distinctFormsFiltered = new HashMap<Integer,List<RvCell2D>>();
		
		// A null or empty list clears every cell and every form. Otherwise cells of unlisted forms
		// are cleared, and cells with no form stay.
		if(RvUtil.isNullOrEmpty(theseForms))
		{
			for(int i=0; i<m_cells.length; ++i)
			{
				m_cells[i] = null;
			}
		}
		else
		{
			for (Map.Entry<Integer, List<RvCell2D>> entry : m_distinctForms.entrySet())
			{
				int formId = entry.getKey();
			
				List<RvCell2D> formCells = entry.getValue();
			
				if (RvUtil.isNullOrEmpty(formCells))
					continue;
			
				if (theseForms.contains(formId))
				{
					distinctFormsFiltered.put(formId, formCells);
				}
				else
				{
					for(RvCell2D cell: formCells)
					{
						m_cells[cell.iy() * m_nbCellsX + cell.ix()] = null;
					}
				}
			}	
		}
		 
		m_distinctForms = distinctFormsFiltered;
		 
		for(RvCell2D cell: m_cells)
		{
			if(cell == null)
			{
				continue;
			}
				 
			int ix = cell.ix();
			int iy = cell.iy();
				 
			String key = ix+"#"+iy;
			
			m_dirtyStateCellMap.put(key, cell);
			m_dirtyStateCellMapBB.add(ix, iy);
		}
		 
		calculateTopologyMask();
	}

	public List<RvCell2D> getFormEnvelop(List<RvCell2D> formCells)
	{
		// Null for fewer than 2 cells. The form id comes from the first cell, so every cell in the
		// list is expected to carry that id.
		if(formCells == null || formCells.size() < 2)
		{
			return null;
		}
		
		int formId = formCells.get(0).getFormIndex();
		
		int jMin = Integer.MAX_VALUE;
		for(RvCell2D cell: formCells)
		{
			if (cell.iy() < jMin)
			{
				jMin = cell.iy();
			}
		}
		
		if (jMin == Integer.MAX_VALUE)
		{
			return null;
		}
		
		// The pivot is the cell with the lowest iy, then the lowest ix in that row. No cell of the
		// form lies below it or to its left in its row, so the trace starts on the boundary.
		RvCell2D pivotCell = null;
		for(RvCell2D cell: formCells)
		{
			if(cell.iy() != jMin)
			{
				continue;
			}
			
			if(pivotCell == null || cell.ix() < pivotCell.ix())
			{
				pivotCell = cell;
			}
		}
		
		if(pivotCell == null)
		{
			return null;
		}
		
		List<RvCell2D> envelop = new ArrayList<>();
		List<Integer> directions = new ArrayList<>();
		envelop.add(pivotCell);
		
		// Cellules concernees : C_prev => C_curr => C_candidat
		RvCell2D C_curr = pivotCell;
		RvCell2D C_prev = null;
		RvCell2D C_candidat = null;
		
		boolean bDone = false;
		int[] ij = new int[2];
		
		// 7 makes the first search start at west (4). Directions are then tried in increasing
		// order, and any out-of-grid or foreign cell is skipped. The trace ends when the pivot is
		// reached again.
		int directionIndex_curr = 7;
		
		while(bDone == false)
		{
			// Direction que l'on veut "embrasser" le contour...
			int directionIndex = nextDirectionStartIndex[directionIndex_curr];
			
			boolean bFoundDirection = false;
			while(bFoundDirection == false)
			{
				directionIndexToStepIndices(directionIndex, ij);
				
				int ix = C_curr.ix() + ij[0];
				int iy = C_curr.iy() + ij[1];
				if ( (ix >= 0) && (ix < m_nbCellsX) && (iy >= 0) && (iy < m_nbCellsY) )
				{
					C_candidat = cell(ix, iy);
					if(C_candidat == null || C_candidat.getFormIndex() == -1 || C_candidat.getFormIndex() != formId)
					{
						// Recherche de la prochaine direction...	
						directionIndex = (directionIndex + 1) % 8;
						continue;
					}
					
					bFoundDirection = true;

					if (C_candidat == pivotCell)
					{
						bDone = true;
					}
					else
					{
						// Avancee sur le contour
						C_prev = C_curr;
						C_curr = C_candidat;
						directionIndex_curr = directionIndex;
						
						// Un sommet n'est ajoute que si la direction change, sinon on prolonge le dernier
						boolean bDirectionChanged = (directions.size() == 0 || (directions.get(directions.size()-1) != directionIndex));
						directions.add(directionIndex);
						
						// A straight run keeps only its last cell. For example, pivot then three
						// eastward steps gives the pivot plus one vertex at the end of the run,
						// not four cells.
						if(bDirectionChanged)
						{
							envelop.add(C_curr);
						}
						else
						{
							envelop.set(envelop.size()-1, C_curr);
						}
					}
				}
				// Recherche de la prochaine direction...
				directionIndex = (directionIndex + 1) % 8;
			}
		}
		
		return envelop;
		
	}
	
	// Coordonnees globales du centre de la cellule (ix, iy), dans le repere cartesien s'il existe.
    public Points.Point3d getCellCenterCoordinates (int ix, int iy)
    {
		// The normal component is 0. The result is mapped to global coordinates only when a
		// cartesian system is set.
		double u_inGrid = m_min[0]+((double)ix + 0.5)*m_cellSize;
		double v_inGrid = m_min[1]+((double)iy + 0.5)*m_cellSize;
		double n_inGrid = 0;
		
		Points.Point3d P = (m_cartesian != null) ? m_cartesian.localToGlobal(u_inGrid, v_inGrid, n_inGrid) : new Points.Point3d(u_inGrid, v_inGrid, n_inGrid);
		return P;
	}
    
	public List<RvArrayPoint3f> getFormPolygonalDescriptionWithHoles(List<RvCell2D> formCells,
                                                                     RvCartesianSystem cartesian,
                                                                     int nbCellsMinPerHole,
															         boolean bWithHoles,
			                                                         boolean bRectangular,
			                                                         String holeTopoImgFN)
	{
		if(formCells == null || formCells.size() < 2)
		{
			return null;
		}
		
		int formId = formCells.get(0).getFormIndex();
		
		// The result holds the outer polygon first, then one polygon per retained hole. It is null
		// when the envelope has fewer than 3 vertices.
		List<RvCell2D> envelop = getFormEnvelop(formCells);
		if(envelop == null || envelop.size() < 3)
		{
			return null;
		}
		
		long startTime = System.currentTimeMillis();
		
		List<RvArrayPoint3f> lEnveloppeEtLesTrousEventuels = new ArrayList<>();
		
		RvArrayPoint3f envelopPolygon = new RvArrayPoint3f();
		
		int xmin = Integer.MAX_VALUE;
		int xmax = Integer.MIN_VALUE;

		int ymin = Integer.MAX_VALUE;
		int ymax = Integer.MIN_VALUE;
		
		RvBoundingBox2D BBinCartesian = new RvBoundingBox2D();
		for (RvCell2D cell: envelop)	
		{
			// Bornes selon les x...
			if(cell.ix() < xmin)
			{
				xmin = cell.ix();
			}
			
			if(cell.ix() > xmax)
			{
				xmax = cell.ix();
			}
			
			// Bornes selon les y...
            if(cell.iy() < ymin)
    		{
    			ymin = cell.iy();
    		}
    		
    		if(cell.iy() > ymax)
    		{
    			ymax = cell.iy();
    		}
			
			List<Integer> pointIndices = cell.getPoints();
			
			/*
             *  Calcul du centroide des points de la cellule. 
             */
            List<Points.Point3f> points = new ArrayList<>();
            if (pointIndices != null)
            {
            	for(Integer index: pointIndices)
            	{
            		Points.Point3f P3f = getPointCoordinates(index);
            		points.add(P3f);
            	}		
            }
			// Outer polygon vertices are the centroids of the source points in each envelope cell,
			// not the cell centres.
			Points.Point3d meanP = RvUtilStatistics.getMeanValue(points);
			
			/*
			 *  Ajout du centroide de la cellule a l'enveloppe...
			 */
			envelopPolygon.add(new Points.Point3f(meanP));
			// The cartesian parameter must be non-null here and in the rectangular branch.
			BBinCartesian.add(cartesian.globalToLocal(meanP));
		}

		if (xmin == Integer.MAX_VALUE || xmax == Integer.MIN_VALUE ||
			ymin == Integer.MAX_VALUE || ymax == Integer.MIN_VALUE)
		{
			return null;
		}
		
		if(bRectangular)
		{
			// Surcharge de l'enveloppe polygonale par un rectangle...
			envelopPolygon.clear();
			
			// The rectangle is the box of the centroids in the cartesian's local frame, with
			// corners in order (umin,vmin), (umax,vmin), (umax,vmax), (umin,vmax).
			double umin = BBinCartesian.min().x;
			double umax = BBinCartesian.max().x;
			
			double vmin = BBinCartesian.min().y;
			double vmax = BBinCartesian.max().y;
			
			Points.Point3d Pcart = cartesian.localToGlobal(umin, vmin, 0);
			envelopPolygon.add(new Points.Point3f(Pcart));
			
			Pcart = cartesian.localToGlobal(umax, vmin, 0);
			envelopPolygon.add(new Points.Point3f(Pcart));
			
			Pcart = cartesian.localToGlobal(umax, vmax, 0);
			envelopPolygon.add(new Points.Point3f(Pcart));
			
			Pcart = cartesian.localToGlobal(umin, vmax, 0);
			envelopPolygon.add(new Points.Point3f(Pcart));
		}

		// C'est l'enveloppe...
		lEnveloppeEtLesTrousEventuels.add(envelopPolygon);
		Rvlog.logger.debug("Found polygon of size "+ envelopPolygon.size());
		
		if(bWithHoles == false)
		{
			return lEnveloppeEtLesTrousEventuels;
		}
		
		{
			// On recree un polygone virtuel, de coordonnees entieres, a partir de l'enveloppe reelle elle meme... 
			List<Points.Point2d> polygonVirtuel = new ArrayList<>();
			
			// Each vertex is shifted by a random amount in [0,1) on each axis, so the polygon, and
			// therefore the set of cells tested as holes, can vary between runs.
			for (RvCell2D cell: envelop)	
			{
				// Coordonnees relatives, legerement perturbees aleatoirement...
				Points.Point2d P = new Points.Point2d((cell.ix()-xmin)+Math.random(), (cell.iy()-ymin)+Math.random()); 
				polygonVirtuel.add(P);
			}
			
			RvAlgoPolygonParameters param = new RvAlgoPolygonParameters(polygonVirtuel, false);
			if (param == null || !param.isValid())
			{
				return null;
			}
				
			// Reperage des trous eventuels : cellules hors forme situees dans le polygone...
			
			List<Points.Point2d> lesTrousTraduitsEnFauxPoints = new ArrayList<>();
			
			for(int ix=xmin; ix<=xmax; ix++)
			{
				for(int iy=ymin; iy<=ymax; iy++)
				{
					RvCell2D aCell = cell(ix, iy);
					if(aCell != null && aCell.getFormIndex() != -1 && aCell.getFormIndex() == formId)
					{
						// La cellule est non nul et correspond effectivement a la meme forme...
						continue;
					}
					
					// So on a une cellule libre qui peut potentiellement faire partie d'un trou...
					
					// Centre de la cellule en coordonnees relatives
					Points.Point2d Pvirtuel = new Points.Point2d((ix-xmin)+0.5F, (iy-ymin)+0.5F);
					
					// The test uses the free cell's centre in the same relative frame as the
					// polygon, which is offset by xmin and ymin.
					if(param.contains(ix-xmin+0.5F,iy-ymin+0.5F, 0, 0))
					{
						// Le point virtuel se trouve dans le polygone... ajout dans la liste...
						lesTrousTraduitsEnFauxPoints.add(Pvirtuel);
					}	 
				}
			}
			
			/*
			 * Generation d'une grille contenant nos trous...
			 */
			int sizeX = xmax-xmin+1;
			int sizeY = ymax-ymin+1;
			
			// The hole grid has unit cells and origin (0,0) in the relative frame. A hole point at
			// (2.5,3.5) therefore lands in hole cell (2,3).
			RvGrid2D grid = new RvGrid2D(new Points.Point2f(), sizeX, sizeY, 1, false);
			grid.setSourceData(lesTrousTraduitsEnFauxPoints, RvGrid2D.POINT_FORMAT_XY, null, false, false);
			
			/*
			 * On simplifie a nouveau la grille obtenue : suppression de liens faibles, identification des formes distinctes...
			 */
			grid.deleteWeakLinks();
			int nbFilled = grid.calculateTopologyMask();
			grid.identifyDistinctForms();
			
			if(holeTopoImgFN != null)
			{
				grid.saveTopologyImage(holeTopoImgFN+ImageFileExt.PNG.getDotExt(), 50);
			}
			/*
			 * Recherche de trou...
			 */
			
			for (Map.Entry<Integer, List<RvCell2D>> entry : grid.distinctForms().entrySet())
			{
				int formIdHole = entry.getKey();
				
				List<RvCell2D> holeCells = entry.getValue();
				
				// Hole forms smaller than nbCellsMinPerHole are ignored.
				if (holeCells == null || holeCells.size() < nbCellsMinPerHole)
				{
					continue;
				}
				
				List<RvCell2D> envelopHole = grid.getFormEnvelop(holeCells);
				if(envelopHole == null || envelopHole.size() < 3)
				{
					continue;
				}
				
				
				RvArrayPoint3f polygonHole = new RvArrayPoint3f();
				
				lEnveloppeEtLesTrousEventuels.add(polygonHole);
				
				for (RvCell2D cellHole: envelopHole)	
				{
					// Hole cell indices are shifted back into this grid. For example, hole cell
					// (2,3) becomes (xmin+2, ymin+3).
					int ix = cellHole.ix() + xmin;
					int iy = cellHole.iy() + ymin;
					
					// Centre de la cellule dans le repere local de la grille.
					double cu = m_min[0]+((double)ix + 0.5)*m_cellSize;
					double cv = m_min[1]+((double)iy + 0.5)*m_cellSize;

					// Composante normale supposee nulle.
					if (m_cartesian != null)
					{  
						// Hole vertices use this grid's own cartesian system and cell centres. The
						// outer polygon uses the cartesian parameter and point centroids.
						polygonHole.add(new Points.Point3f(m_cartesian.localToGlobal(cu, cv, 0)));	
					}
					else
					{
						polygonHole.add(new Points.Point3f((float)cu, (float)cv, 0.0F));
					}	
			 	}
		
			}
			
			return lEnveloppeEtLesTrousEventuels;
		}
	}


	public static RvGrid2D createAndProcessGrid_mosaiq(RvCartesianSystem cartesian,
			                                            List<RvSlab2D_Boolean> formSlabs,
                                                        RvBoundingBox2D formBB, double slabSize,
                                                        Path algoResultPath)
	{
		long startTime = System.currentTimeMillis();
		
		double size_mosaiq = slabSize/16;
		
		double xmin_mosaiq = formBB.min().x*slabSize;
		double xmax_mosaiq = formBB.max().x*slabSize;
		
		double ymin_mosaiq = formBB.min().y*slabSize;
		double ymax_mosaiq = formBB.max().y*slabSize;
		
		// formBB is in slab units and is scaled by slabSize. The +1 is in world units, not one
		// cell. For example, slabSize 16 gives cell size 1; a box from 2 to 5 becomes 32 to 80,
		// and (48+1)/1 gives 49 columns.
		int nbCellsX_mosaiq = (int) ((xmax_mosaiq-xmin_mosaiq+1)/size_mosaiq); 
		int nbCellsY_mosaiq = (int) ((ymax_mosaiq-ymin_mosaiq+1)/size_mosaiq);
		
		RvGrid2D grid_mosaiq = new RvGrid2D(new Points.Point2f((float) xmin_mosaiq, (float) ymin_mosaiq), nbCellsX_mosaiq, nbCellsY_mosaiq, size_mosaiq, false);
		
		List<Points.Point3f> points = RvSlab2D_Boolean.getPoints(formSlabs, cartesian, 0.001F);
		
		grid_mosaiq.setSourceData(points, RvGrid2D.POINT_FORMAT_XYZ, cartesian, false, false);
		
		/*
		 * On simplifie a nouveau la grille obtenue : suppression de liens faibles, identification des formes distinctes...
		 */
		grid_mosaiq.deleteWeakLinks();
		int nbFilled = grid_mosaiq.calculateTopologyMask();
		grid_mosaiq.identifyDistinctForms();
		
		if(algoResultPath != null)
		{
			Path resultPath = algoResultPath.resolve("topoResult_form"+ImageFileExt.PNG.getDotExt());
			grid_mosaiq.saveTopologyImage(resultPath.toString(), 50);
		}
		
		return grid_mosaiq;
	}
	
	public RvGrid2D(BufferedImage image, int referenceIntensity, int allowedOffsetToReferenceIntensity,
            int ecartTypeColAccepte, int ecartTypeRange, boolean bLinkLastAndFirstColumn)
	{
		// Initialisations basiques...
		{
			m_cellSize = 1;
			 
			// One cell per pixel, with size 1 and origin 0. Image row ir becomes iy unflipped.
			m_nbCellsX = image.getWidth();
			m_nbCellsY = image.getHeight();
			
			m_min[0] = 0;
			m_min[1] = 0;
			
			m_cells = new RvCell2D[m_nbCellsX * m_nbCellsY];
			 
			m_srcData = null;
			m_pointFormat = POINT_FORMAT_XY;
			m_cartesian = null;
		}
		
		// Initialisations pour le calcul de topographie d'image...
		{
			m_srcDataImage = image;
			
			// -1 is not a 3D format, so toSourceCoordinateSystem returns grid coordinates
			// unchanged.
			m_pointFormat = -1;
			
			m_bLinkLastAndFirstColumn = bLinkLastAndFirstColumn;
			
			// ...et leurs ecarts types locaux...
			m_ecartsTypesCouleursSquaredBW = new float[m_nbCellsX*m_nbCellsY];
			// Pixels within ecartTypeRange of the border are skipped, so the neighbour reads stay
			// inside the image and those pixels never become cells.
			for (int cX=ecartTypeRange; cX<m_nbCellsX-ecartTypeRange; ++cX)
			{
				for (int cY=ecartTypeRange; cY<m_nbCellsY-ecartTypeRange; ++cY)
				{	
					/* Recuperation de la couleur de la cellule courante... */
					int rgb = image.getRGB(cX,cY);
					
					int red   = (rgb >> 16) & 0xFF; // 0xFF 255 8 bits valides...
					int green = (rgb >>  8) & 0xFF;
				    int blue  =  rgb & 0xFF;
					
					int intensity = RvUtilImage.rgbToGrey(red, green, blue);
				 
					float ecartTypeSquare = 0;
					// The divisor counts the whole window, centre included, although the centre
					// adds nothing. For example, range 1 divides by 9.
					int nbExceptMe = (2*ecartTypeRange+1)*(2*ecartTypeRange+1);
					for (int stepX=-ecartTypeRange; stepX<=ecartTypeRange; ++stepX)
					{
						for (int stepY=-ecartTypeRange; stepY<=ecartTypeRange; ++stepY)
						{				
							/* Recuperation de la couleur de la cellule voisine courante... */
							int rgbNeigh = image.getRGB(cX+stepX,cY+stepY);
							
							int redNeigh = (rgbNeigh >> 16) & 0xFF;
							int greenNeigh = (rgbNeigh >> 8) & 0xFF;
						    int blueNeigh = rgbNeigh & 0xFF;
							
							int intensityNeigh = RvUtilImage.rgbToGrey(redNeigh, greenNeigh, blueNeigh);

							if (stepX == 0 && stepY == 0)
							{
								continue;
							}
							
							ecartTypeSquare += (intensityNeigh-intensity)*(intensityNeigh-intensity);
						}
					}
					

					m_ecartsTypesCouleursSquaredBW[cY*m_nbCellsX+cX] = ecartTypeSquare/nbExceptMe;
				}
			}
	
			
			// On se rapporte tout le temps a l'image en fond
			for(int ic=ecartTypeRange; ic<image.getWidth()-ecartTypeRange; ic++)
			{
				for(int ir=ecartTypeRange; ir<image.getHeight()-ecartTypeRange; ir++)
				{
					int index = ir*m_nbCellsX+ic;	
					
					/* Recuperation de la couleur de la cellule courante... */
					int rgb = image.getRGB(ic, ir);
					
					int red = (rgb >> 16) & 0xFF; // 0xFF 255 8 bits valides...
					int green = (rgb >> 8) & 0xFF;
				    int blue = rgb & 0xFF;
					
					int intensity = RvUtilImage.rgbToGrey(red, green, blue);
					
					// A pixel becomes a cell only when |grey - reference| is strictly below the
					// offset and the squared deviation is strictly below the tolerance squared.
					if (Math.abs(intensity-referenceIntensity) < allowedOffsetToReferenceIntensity)
					{
						float ecartTypeSquared = m_ecartsTypesCouleursSquaredBW[ir*m_nbCellsX+ic];
						
						if(ecartTypeSquared < ecartTypeColAccepte*ecartTypeColAccepte)
						{
							// The point index is the pixel's flat index, ir*width+ic, which equals
							// the cell index.
							m_cells[index] = new RvCell2D(ic, ir); 
							
							/* Ajout de l'index du pixel (dans l'image) comme point de la cellule. */
							int pointIndexInImage = ir*image.getWidth()+ic;
							m_cells[index].addPoint(pointIndexInImage, intensity);
						}
					}	
				}
			}
		}
	}

	/**
	 * For each cell carrying formId, counts the 3x3 neighbours with that id, itself included, and
	 * divides the total by 9 per cell. A form far from the border with every neighbour filled
	 * gives 1.0; an isolated cell gives 1/9, about 0.111. An empty list gives 0.
	 */
	public double getWeight(@NotNull List<RvCell2D> form, int formId)
	{
		int cellPoids = 9;
		int nbCells = 0;
		int poidsTotal = 0;

		// Parcours toutes les cellules d'une forme
		for(RvCell2D cell : form)
		{
			if(cell.getFormIndex() != formId)
				continue;

			// Calcul du poids total d'une cellule
			int poidsCell = 0;
			for(int ix = -1; ix <= 1; ix++)
			{
				int iCol = cell.ix() + ix;

				if (iCol < 0 || iCol >= m_nbCellsX)
					continue;

				for(int iy = -1; iy <= 1; iy++)
				{
					int iRow = cell.iy() + iy;

					if (iRow < 0 || iRow >= m_nbCellsY)
						continue;

					int index = iRow*m_nbCellsX + iCol;
					RvCell2D neighbor = m_cells[index];

	 				if(neighbor != null)
					{
						if (neighbor.getFormIndex() == formId)
						{
							poidsCell++;
						}
					}

				}
			}

			poidsTotal += poidsCell;
			nbCells++;
		}

		return  nbCells != 0 ? ((double) poidsTotal / (nbCells * cellPoids)) : 0.0D;
	}
	
    public List<RvAlgoLine2d> detectSegmentsInLocalGrid_POC()
    {
    	List<RvAlgoLine2d> detectedSegments = new ArrayList<>();

    	// Extract filled cell indices
    	List<Integer> points = new ArrayList<>();
    	if(m_cells != null)
    	{
    		for(RvCell2D cell: m_cells)
    		{
    			if(cell == null || cell.getNbPoints() <= 0)
    				continue;
    			
    			// Cells are passed as flat indices of width m_nbCellsX and converted back to cell
    			// centres, origin included.
    			points.add(getIndex(cell.ix(), cell.iy(), m_nbCellsX));
    		}
    	}

    	// Detect segments
    	List<List<Integer>> segmentsAsIndices = SegmentDetection.detectSegments(points, m_nbCellsX);

    	// Convert segments to list of 2D points
    	for (List<Integer> segIndices : segmentsAsIndices)
    	{
    		// Cell indices converted to cell centers
    		List<Point2> segmentPoints = new ArrayList<>();
			for(int ind : segIndices)
			{
				Points.Point2d localPoint = getCellCenter(getColumn(ind, m_nbCellsX), getRow(ind, m_nbCellsX));
				segmentPoints.add(localPoint);
			}

			detectedSegments.add(new RvAlgoLine2d(segmentPoints));
    	}

    	return detectedSegments;
    }
    
    public List<Pair<Point3, Point3>> detectSegments_POC()
    {
    	List<Pair<Point3, Point3>> segments = new ArrayList<>();
    	List<RvAlgoLine2d> detectedSegmentsInLocalGrid = detectSegmentsInLocalGrid_POC();
    	
    	// Null, not an empty list, when no segment is found.
    	if(RvUtil.isNullOrEmpty(detectedSegmentsInLocalGrid))
    		return null;
    	
    	for (RvAlgoLine2d algoLine : detectedSegmentsInLocalGrid)
    	{
    		Points.Point2d P1local = algoLine.getMinP1();
    		Points.Point2d P2local = algoLine.getMinP2();
    		
    		Points.Point3d P1 = toSourceCoordinateSystem(P1local);
    		Points.Point3d P2 = toSourceCoordinateSystem(P2local);
    		
    		segments.add(new Pair<>(P1, P2));
    	}

    	return segments;
    }
    
    public Points.Point3d toSourceCoordinateSystem(@NotNull Points.Point2d localCoord)
    {
		double x2d = localCoord.xd();
		double y2d = localCoord.yd();
		double x;
		double y;
		double z;
	
		// Only 3D formats with a cartesian system are mapped back. Otherwise z is 0.
		if (pointFormatIs3D(m_pointFormat) && m_cartesian != null)
		{
			x = m_cartesian.getGlobalX(x2d, y2d, 0);
			y = m_cartesian.getGlobalY(x2d, y2d, 0);
			z = m_cartesian.getGlobalZ(x2d, y2d, 0);
		}
		else
		{
			x = x2d;
			y = y2d;
			z = 0;
		}
		
		return new Points.Point3d(x, y, z);
    }
}
