package algo.detection;

import unnamed.AppPaths;
import algo.segmentation.RvCell2D;
import algo.segmentation.RvGrid2D;

import app.project.RvProject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import rv3D.NotNull;

import tuples.Points;

import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.graphics.RvUtilJava2D;
import util.images.ImageFileExt;
import util.images.RvUtilImage;
import util.indexation.IRvSpatialIndexingRecord;

/***************************************************************
 * Container for multiple circle detection results.
 * 
 * Encapsulates a collection of circles found in a point cloud,
 * along with metadata from cluster detection and geometric fitting.
 * Supports filtering, querying, and visual inspection of results.
 * 
 ***************************************************************/
public class RvCircleSearchResult
{
	private 		List<RvCircleSearchElement>			circlesFound;
	public 			List<RvCircleSearchElement>			getCirclesFound(){return circlesFound;}
	private 		RvCartesianSystem					cartesian;
	public 			RvCartesianSystem					getCartesian(){return cartesian;}
	
	/***************************************************************
	 * Constructs empty result container
	 * @param cart - Cartesian system for coordinate transformations
	 ***************************************************************/
	public RvCircleSearchResult( RvCartesianSystem cart)
	{
		// A new system is built from cart instead of keeping the caller's reference.
		this.cartesian = new RvCartesianSystem(cart);
		this.circlesFound = new ArrayList<>();
	}
	
	/** Finds circle closest to given (u,v) coordinates. */
	public RvCircleSearchElement getClosestToUV( double u, double v)
	{
		// Returns null for no circles. On equal distance, the first circle in the list is kept.
		if( RvUtil.isNullOrEmpty(this.circlesFound)) return null;
		double d2min = Double.POSITIVE_INFINITY;
		RvCircleSearchElement closest = null;
		
		for( RvCircleSearchElement cse: this.circlesFound)
		{
			// Squared distance gives the same ordering as distance without a square root.
			double d2 = (cse.cu - u) * (cse.cu - u) + (cse.cv - v) * (cse.cv - v);
			if( d2 < d2min)
			{
				closest = cse;
				d2min = d2;
			}
		}
		return closest;
	}
	
	/** Adds circle result to collection. */
	public void addCircle(RvCircleSearchElement cse)
	{
		this.circlesFound.add( cse);
	}

	/** Filters circles using predicate test. */
	public void filterResults(@NotNull Predicate<RvCircleSearchElement> predicate)
	{
		List<RvCircleSearchElement> circlesFoundFiltered = new ArrayList<>();
		
		for( RvCircleSearchElement cse: this.circlesFound)
		{
			if( predicate.test(cse)) circlesFoundFiltered.add(cse);
		}
		// The list is replaced rather than edited, so a list obtained earlier from getCirclesFound
		// keeps its old content.
		this.circlesFound = circlesFoundFiltered;
	}
	
	public static void saveGridCircleSearchResult(RvGrid2D gridThisFace,
			List<RvCircleSearchElement> circlesFoundInRefProject, 
			double radiusPropositionIfAny,
			double circleScoreThreshold,
			Path algoResultPath, String faceName) 
	{
		// With any of these null, nothing is drawn or saved.
		if( gridThisFace == null || algoResultPath == null || faceName == null) return;
		
		final int W 	= gridThisFace.nbCellsX();
		final int H 	= gridThisFace.nbCellsY();
		
		//Chaque forme est une instance de chaque classe distincte:
		Map<Integer, List<RvCell2D>> distinctForms = gridThisFace.distinctForms();
		// The forms image is W x H pixels, one pixel per grid cell.
		BufferedImage bimg = gridThisFace.getTopologyFormsImage( distinctForms, W, H, 50);

	   // on recopie l'image des formes
		BufferedImage bimgWithCircles = new BufferedImage(W, H, bimg.getType());
	      Graphics2D graphics2D = bimgWithCircles.createGraphics();
	      graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
	      graphics2D.drawImage(bimg, 0,   0,   W,   H, null);
		
		// on ajoute les cercles 
		if( !RvUtil.isNullOrEmpty(circlesFoundInRefProject)) 
		{
			for( RvCircleSearchElement circleInRefProject: circlesFoundInRefProject) 
			{
				double cx = circleInRefProject.cu;
				double cy = circleInRefProject.cv;
				
				double r  = circleInRefProject.r;
				
				Points.Point2i indmin = gridThisFace.getConcernedCellIndex(cx - r, cy -r);
				Points.Point2i indmax = gridThisFace.getConcernedCellIndex(cx + r, cy + r);
				
				// The image has one pixel per cell, so the box size is in cells. For example, with
				// r=0.5 and cellSize=0.1 the box is about 10 cells wide.
				float Lx = indmax.x - indmin.x;
				float Ly = indmax.y - indmin.y;
				
				float x0img = indmin.x;
				// Image rows grow downward while grid Y grows upward, so the top of the bounding
				// box is H minus the upper cell index. For example, with H=100 and indmax.y=70,
				// y0img=30.
				float y0img = H - indmax.y;
				
				Ellipse2D ellipse = new Ellipse2D.Double(x0img, y0img, Lx, Ly);
				
				//On vérifie que le rayon du cercle éventuel est compatible avec la tolérance :=> sinon on va ne pas reconnaître la figure...
				boolean bIsValid = true;
				// A radius proposition <= 0 disables the tolerance check.
				boolean bIsRadiusValid = (radiusPropositionIfAny > 0) ? RvAlgoCircleDetection.withinTolerance(circleInRefProject.r, radiusPropositionIfAny): true;
				if( !bIsRadiusValid) bIsValid = false;
				
				double score = circleInRefProject.params.getScore();
				// Score is a fit error with the threshold as its maximum, so a higher score is
				// worse. Red marks a circle rejected by score or radius, green one that passes
				// both.
				Color col = score > circleScoreThreshold || !bIsValid ? Color.RED: Color.GREEN;
				RvUtilJava2D.drawEllipse( graphics2D, ellipse, col, new BasicStroke(2), col, true, false, null);
			}
		}
		
		// The graphics context is released before the image is written.
		graphics2D.dispose();
		
		AppPaths.createDirectories( algoResultPath);
		
		RvUtilImage.saveImage(bimgWithCircles, algoResultPath.resolve(faceName + ImageFileExt.JPG.getDotExt()), ImageFileExt.JPG);
		
	}//saveGridCircleSearchResult
	
	/****************************************************************************************************
	 * Example of circle search in a clipping polygon.
	 */
	public static RvCircleSearchResult findCirclesInClippingPolygon(List<IRvSpatialIndexingRecord> records, RvCartesianSystem cart,
			final double width, 								 //bbox of grid (height = depth)
			final double cellSize,
			final double circleScoreThreshold,										 //Seuil d'acceptation d'un cercle (max)
			final double radiusMin,
			final double radiusMax,
			final int circleSearchNbPointsMin,										 //Nombre minimal de points d'une forme pour y chercher un cercle
			final double cellSizeMinSize,
			final Path algoResultPath,
			final String algoResultName,
			final boolean bSaveImageOnlyIfFoundCircle)
	{
		//on passe de la liste des points records en global à cartesian
		List<IRvSpatialIndexingRecord> recordsProj = new ArrayList<>();
		List<Integer> pointsIndices = new ArrayList<>();
		for( int i=0; i< records.size(); i++)
		{
			IRvSpatialIndexingRecord rec = records.get(i);
			Points.Point3d P = rec.getCoordsD();
			recordsProj.add( new IRvSpatialIndexingRecord.SimpleCoord2D(cart.getLocalX(P), cart.getLocalY(P)));
			// No point is filtered here, so source indices are simply 0..n-1.
			pointsIndices.add(i);//index dans la liste globale
		}
			
		
		// width is passed as both width and height, so the grid is square. -1 disables the radius
		// proposition and a null pivot lets every form be searched.
		RvCircleSearchResult result = RvCircleSearchResult.findCirclesInClippingPolygon( 		 
				cart, width, width,
				recordsProj, 
				pointsIndices,
				circleScoreThreshold,
			    -1d,												/*dont pas de proposition du rayon*/
			    algoResultPath, algoResultName, 
			    bSaveImageOnlyIfFoundCircle,
			    null,/*dont pas de point de passage éventuellement nécessaire (à la Ransac)*/
			    cellSize, radiusMin, radiusMax, circleSearchNbPointsMin);
		
		return result;
	}//findCirclesInClippingPolygon
	
	
	
	/******************************************************
	 * Recherche les cercles dans un clipping polygon
	 * 
	 * @param cart - Le grid est bien défini par l'origine de cart et les directions X, Y
	 * @param width - Largeur de la grille à créer sur X
	 * @param height - Hauteur de la grille à créer sur Y
	 * @param pointsProj - La liste des points projetés
	 * @param pointsSrcIndices - En association directe avec la liste des points projetés : la liste de leurs indices source
	 * @param circleScoreThreshold - Seuil sur la qualité de l'ajustement circulaire
	 * @param radiusProposition - Filtre sur le rayon du cercle (<=0 s'il est désactivé)
	 * @param algoResultPath - Chemin de stockage du fichier image du résultat
	 * @param algoResultName - Nom de la face
	 * @param bSaveImageOnlyIfFoundCircle - Indique de ne pas sauver de résultat si on trouve aucun cercle
	 * 
	 */
	public static RvCircleSearchResult findCirclesInClippingPolygon( 
			final RvCartesianSystem cart, //Le grid est bien défini par l'origine de cart et les directions X, Y
			final double width, final double height, 								 //bbox of grid
			final List<IRvSpatialIndexingRecord> pointsProj, 
			final List<Integer>  pointsSrcIndices, //Lien avec la liste globale des points
			final double circleScoreThreshold,										 //Seuil d'acceptation d'un cercle (max)
			final double radiusProposition,	/*<=0 si pas de proposition faite*/
			final Path algoResultPath, final String algoResultName, final boolean bSaveImageOnlyIfFoundCircle,
			final Points.Point3d passingThroughThisPivotIfAny,	//S'il est null, alors tout m'est égal (le premier cercle venu est bon)
			final double cellSize,	
			final double radiusMinAllowed, /*<=0 si pas de radius min à vérifier*/
			final double radiusMaxAllowed, /* radius max à vérifier */
			final int circleSearchNbPointsMin //Seuil de viabilté sur nb de points pour rechercher un cercle
			)
	{
		//effacement des fichiers précédents s'il y en a 
		if( algoResultPath != null && algoResultName != null)
			RvUtil.deletePrefixedFiles(algoResultPath, algoResultName, true); //On supprime les fichiers

		// Old result files are deleted before this return, so a call with no points still clears
		// previous images.
		if( RvUtil.isNullOrEmpty(pointsProj)) return null;
		
		final double hW = 0.5 * width;
		final double hH = 0.5 * height;
		
		// The grid is centred on the system origin, with its min corner at (-width/2, -height/2),
		// matching the box filter applied to the points.
		Points.Point2f minThisFace = new Points.Point2f( (float)-hW, (float)-hH);	
		
		//création de la grille pour  cette face
		final int nbCellsXThisFace = (int)Math.ceil(width/cellSize);
		final int nbCellsYThisFace = (int)Math.ceil(height/cellSize);
				 
		RvGrid2D gridThisFace = new RvGrid2D(minThisFace, nbCellsXThisFace, nbCellsYThisFace, cellSize, false);		
		
		gridThisFace.setSourceData(pointsProj, 1, null, false, true/*noise*/); //déjà clippé et projeté;
	
		
		//On calcule les unitGaps et les formes (topologies)
		gridThisFace.fillUnitGapsAndReIdentifyDistinctForms();
		
		//Chaque forme est une instance de chaque classe distincte:
		Map<Integer, List<RvCell2D>> distinctForms = gridThisFace.distinctForms();
		if( RvUtil.isNullOrEmpty( distinctForms)) return null;
		
		
		//Pour le stockage du résultat
		List<RvCircleSearchElement> circlesFoundInRefProject = new ArrayList<>();
		
		
		
		//Critère d'appartenance à une même classe: ratio max toléré sur le rayon
		Map<RvCircleSearchElement, List<RvCircleSearchElement>> classesDEquivalence = new HashMap<>();
		
		// Two circles fall in the same class when their radii differ by up to about 10%, as judged
		// by isSimilar.
		double ratioClasseDEquivalenceDeltaRadius = 0.10;
		
		//formes préselectionnées
		Map<Integer, List<RvCell2D>> formMap = null;
			
			
			//en même temps regarde si la forme passe par le point préselectionné
		if( passingThroughThisPivotIfAny != null)
		{
			//On va chercher un cercle se calant sur ce passingThroughThisPivotLocal
			//On prépare donc ici les points du Circle Wrapper : préselection
			
			//(on se place dans le repère local ici: formes et image)
			int plusOrMinusThisRangePix = 2;
			Points.Point3d passingThroughThisPivotLocal = cart.globalToLocal(passingThroughThisPivotIfAny);
			//Est-ce que le point de passage est sur l'un des points des formes distinctes?
			Points.Point2i passingThroughThisPivotCellIndex = gridThisFace.getConcernedCellIndex(
					passingThroughThisPivotLocal.x, 
					passingThroughThisPivotLocal.y);

			//des fois le cercle est connu mais son point de passage est décollé de plus d'une case 
			//=> on se donne + ou - quelques cases pour trouver le pixel qui sert à pointer le cercle en particulier: passingThroughThisPivotCellIndex
			List<Integer> retainedFormIds = gridThisFace.getRetainedFormIds(
					passingThroughThisPivotCellIndex.x, 
					passingThroughThisPivotCellIndex.y, 
					plusOrMinusThisRangePix, plusOrMinusThisRangePix);
			
			// When a pivot is given but no form lies within the search range, formMap stays null.
			// No circle is then searched and the method ends by returning null.
			if( retainedFormIds != null)
			{
				formMap = new HashMap<>();
				
				//On prend les formes qui contiennent ce point de passage
				for( int formId: retainedFormIds)
				{
					List<RvCell2D> form = distinctForms.get(formId);
					formMap.put(formId, form);
				}
			
			}
		
		}
		else //pas de point préselectionné : tous les cercles acceptés
		{
			formMap = distinctForms;
		}

		if( formMap != null)
		{
			for( Map.Entry<Integer, List<RvCell2D>> entry: formMap.entrySet())
			{
				List<RvCell2D> form = entry.getValue();
				
				//ici on cherche s'il y a un cercle, pour un nombre minimal de points
				//Donc s'il n'y a pas de cercle, il faut oublier cette forme
				
				
				List<IRvSpatialIndexingRecord> pointsDeCetteForme = new ArrayList<>();
				List<Integer> pointsIndices = new ArrayList<>();

				for( RvCell2D cell: form)
				{
					// Cell point indices are positions in pointsProj. pointsSrcIndices must be
					// parallel to it, so the same index maps each point back to the caller's list.
					for( Integer localInd: cell.getPoints())
					{
						pointsDeCetteForme.add( pointsProj.get(localInd.intValue()));
						pointsIndices.add( pointsSrcIndices.get(localInd.intValue()));
					}//for localInd
				}//for cell
				
				// Forms with too few points are skipped before the costly fit.
				if( pointsDeCetteForme.size() < circleSearchNbPointsMin) continue;
				
				RvCircleSearchElement circleInfo = getCircleInfo(pointsDeCetteForme, pointsIndices, cart, circleScoreThreshold, radiusMinAllowed, radiusMaxAllowed);
					
				if( circleInfo != null)
				{
					// A circle without fit params is dropped, because later steps read
					// params.getScore().
					if( circleInfo.params == null) circleInfo = null;
				}
				
				if( circleInfo != null)
				{	
					
					//on teste property égalité:
					//pour une classe de cercles similaires, un seul représentant suffit 
					boolean bFoundClass = false;
					RvCircleSearchElement oldRepresentant=null, newRepresentant=null;
					List<RvCircleSearchElement> similarElems=null;
					
					for(Map.Entry<RvCircleSearchElement, List<RvCircleSearchElement>> entry2: classesDEquivalence.entrySet())
					{
						RvCircleSearchElement  representant = entry2.getKey();
						List<RvCircleSearchElement> elems = entry2.getValue();
						
						if( circleInfo.isSimilar(representant, ratioClasseDEquivalenceDeltaRadius))
						{
							bFoundClass = true;
							oldRepresentant = representant;
							similarElems = elems;
							//==================================================
							similarElems.add( circleInfo);
							//reprend le meilleur représentant
							newRepresentant = RvCircleSearchElement.getMoreTrusty( similarElems);
							// Only the first similar class takes the circle, so a circle close to
							// two representatives joins just one of them.
							break;
						}
						
					}//for 
					if( bFoundClass)
					{
						//on ne cree pas de classe: on ajoute le cercle parmi les similaires
						if( newRepresentant != null && newRepresentant != oldRepresentant)
						{
							// The representative is the map key, so it is removed and the same
							// list is put back under the new key. The list itself is kept.
							classesDEquivalence.remove(oldRepresentant);
							classesDEquivalence.put( newRepresentant, similarElems);
						}
					}
					else //creation d'une classe
					{
						similarElems = new ArrayList<>();
						similarElems.add( circleInfo);
						classesDEquivalence.put( circleInfo, similarElems);
					}
					
				}
				
			}//for forms 
		
		
			//On récupère les représentants : les données des cercles
			for( Map.Entry<RvCircleSearchElement, List<RvCircleSearchElement>> entry: classesDEquivalence.entrySet())
			{
				// HashMap gives no order guarantee, so the order of the returned circles does not
				// follow the order of the forms.
				circlesFoundInRefProject.add( entry.getKey());
			}
		}
		
		//que la forme choisie ou non, on stocke l'image debug quand on y voit un cercle
		if( algoResultPath != null 
		    && algoResultName != null 
		    && (!RvUtil.isNullOrEmpty(circlesFoundInRefProject) //trouvé ou pas
		    	|| !bSaveImageOnlyIfFoundCircle)) //ou on sauve tout (debug)
		{
			// The image is saved before the radius and score filter of step 2, so it also shows
			// candidates that step 2 drops, drawn in red.
			saveGridCircleSearchResult(gridThisFace, circlesFoundInRefProject, radiusProposition, circleScoreThreshold, algoResultPath, algoResultName);
		}

		// Returns null when no candidate exists. If candidates exist but all fail step 2, a
		// non-null result with an empty list is returned instead.
		if( RvUtil.isNullOrEmpty( circlesFoundInRefProject)) return null;
		
		
		//####################################################################################################
		//####################################################################################################
		//2) tri final des cercles éventuels par qualité du cercle trouvé
		
		List<RvCircleSearchElement> circlesRetainedInRefProject = new ArrayList<>();//finalement les cercles retenus
		
		for( RvCircleSearchElement circleInfo: circlesFoundInRefProject)
		{
			//On vérifie que le rayon du cercle éventuel est compatible avec la tolérance :=> sinon on va ne pas reconnaître la figure...
			boolean bIsRadiusValid = (radiusProposition > 0) ? RvAlgoCircleDetection.withinTolerance(circleInfo.r, radiusProposition): true;
			if( !bIsRadiusValid) continue;	
			
			//On vérifie la qualité du cercle éventuel 
			double score = circleInfo.params.getScore();
			// This is the same score rule already applied in getCircleInfo. The radius proposition
			// check just above is the new filter in this step.
			if(score > circleScoreThreshold) continue;

			circlesRetainedInRefProject.add(circleInfo);
		}
		
		
		//Création du gestionnaire de cercles: l'étape est définie, les cercles sont cherchés 
		RvCircleSearchResult resultMgr = new RvCircleSearchResult(cart);
		// The retained list is assigned directly and may be empty.
		resultMgr.circlesFound = circlesRetainedInRefProject;
		
		return resultMgr;
	}//findCirclesInClippingPolygon





	public static RvCircleSearchElement getCircleInfo(List<IRvSpatialIndexingRecord> pointsProj,
			List<Integer> pointsIndices,
			final RvCartesianSystem srcCartesian,
			final double circleScoreThreshold,										
			final double radiusMinAllowed, final double radiusMaxAllowed)
	{

		
		// The fit is bounded by radiusMaxAllowed. A null result or missing parameters means no
		// circle.
		IRvMeanSquareFitter params = RvAlgoCircleLevenbergMarquardt.doLevenbergMarquardt(
				pointsProj, 
				radiusMaxAllowed);
		
		
		if( params == null || params.getParameters() == null) return null;
		
		//S1:
		double parametresOptimises[] = params.getParameters();

		//S2: filter radius and score
		//cercle filtré de ce chunk
		double cx = parametresOptimises[0];
		double cy = parametresOptimises[1];
		double circleRadius = parametresOptimises[2];    
		
		
		// NaN is checked first because every comparison with NaN is false, so a NaN score or
		// radius would otherwise pass the threshold and radius checks below.
		if( Double.isNaN(params.getScore()) || Double.isNaN(cx) || Double.isNaN(cy) || Double.isNaN(circleRadius)) return null;
			
		//On vérifie la qualité du cercle éventuel 
		if( params.getScore() > circleScoreThreshold) return null;
		// With radiusMinAllowed <= 0, only a negative radius is rejected here.
		if( circleRadius < radiusMinAllowed ) return null;
		if( circleRadius > radiusMaxAllowed ) return null;

		
		RvCircleSearchElement circleInfo = new RvCircleSearchElement( srcCartesian, cx, cy, circleRadius, 
				pointsIndices,
				params);

		return circleInfo;

	}//getCircleInfo


	public static RvCircleSearchResult findCirclesInClippingPolygon( 
			RvCartesianSystem cartesianThisFaceInRefProject, //Le grid est bien défini par l'origine de cart et les directions X, Y
			final double width,	final double height, 		//largeur sur X, hauteur sur Y
			RvProject refProject,
			List<IRvSpatialIndexingRecord> recordsInRefProject, //Liste brute issue de l'input
			final double circleScoreThreshold,										//Seuil d'acceptation d'un cercle (max)
			final double radiusPropositionIfAny,	/*<=0 si pas de proposition faite*/
			final Path algoResultPath, 
			final String faceName, 
			final boolean bSaveImageOnlyIfFoundCircle,
			final Points.Point3d passingThroughThisPivotInRefProject,	//S'il est null, alors tout m'est égal: le premier cercle venu est bon
			
			final double cellSize,	
			final double thickness,
			final double radiusMinAllowed,
			final double radiusMaxAllowed,
			final int circleSearchNbPointsMin)										
	{
		
		
		//effacement des fichiers précédents s'il y en a 
		if( algoResultPath != null && faceName != null)
			RvUtil.deletePrefixedFiles(algoResultPath, faceName, true); //On supprime les fichiers

		if( RvUtil.isNullOrEmpty(recordsInRefProject)) return null;
		
		final double hW = 0.5 * width;
		final double hH = 0.5 * height;
		final double hZ = 0.5 * thickness;
		
		
		//création de la liste des points de recordsInRefProject en cartesian + indices de la liste d'origine recordsInRefProject 
		List<IRvSpatialIndexingRecord> ptsProjThisFace = new ArrayList<>();
		List<Integer> ptsSrcIndices = new ArrayList<>(); //index dans la liste globale recordsInRefProject 
		
		// ind starts at -1 and is incremented before any filter. It therefore holds the position
		// in recordsInRefProject even for points skipped by continue.
		int ind=-1;
		for( IRvSpatialIndexingRecord pt: recordsInRefProject)
		{
			ind++;
			
			double x = pt.getX();
			double y = pt.getY();
			double z = pt.getZ();
			
			//cartesien
			double xcart = cartesianThisFaceInRefProject.getLocalX(x, y, z);
			
			//filtrage X dans le repère:
			if( Math.abs(xcart) > hW) continue;
			
			double ycart = cartesianThisFaceInRefProject.getLocalY(x, y, z);
			
			//filtrage Y dans le repère:
			if( Math.abs(ycart) > hH) continue;
			
			//filtrage Z dans le repère:
			double zcart = cartesianThisFaceInRefProject.getLocalZ(x, y, z);
			// The kept region is a box centred on the origin of the system: |x| <= width/2, |y| <=
			// height/2 and |z| <= thickness/2, with boundary points kept. For example, width=2
			// keeps x in [-1, 1].
			if( Math.abs(zcart) > hZ) continue;
			
			ptsProjThisFace.add( new IRvSpatialIndexingRecord.SimpleCoord2D( xcart, ycart));
			ptsSrcIndices.add( ind); //index dans la liste globale recordsInRefProject
			
		}
		
		RvCircleSearchResult resultMgr = findCirclesInClippingPolygon( 
				cartesianThisFaceInRefProject, width, height,
				ptsProjThisFace, 
				ptsSrcIndices, //Lien avec la liste globale des points
				circleScoreThreshold,										
				radiusPropositionIfAny,
				algoResultPath, faceName, 
				bSaveImageOnlyIfFoundCircle,
				passingThroughThisPivotInRefProject,	//S'il est null, alors tout m'est égal (le premier cercle venu est bon)
				cellSize,
				radiusMinAllowed, radiusMaxAllowed,
				circleSearchNbPointsMin);
		
		if( resultMgr == null) return null;

		//Maintenant que l'on a les résultats, on les complète en attachant les points au cercle
		if( !RvUtil.isNullOrEmpty(resultMgr.circlesFound))
		{
			for( RvCircleSearchElement elem: resultMgr.circlesFound)
			{
				// The whole input list is passed because the stored indices refer to positions in
				// recordsInRefProject, not in the filtered list.
				elem.attachPoints( recordsInRefProject);
			}
		}
		return resultMgr;
	}//findCirclesInClippingPolygon

}//RvCircleSearchResult
