/*
 * Holds the state shared by mean-square fitters: optimised parameters, their uncertainties, the
 * Hessian at the optimum, residual standard deviation, point and outlier counts, a distance
 * histogram and a score. compute walks the selected points of the spatial indexes, letting the
 * subclass accumulate per-point scores and a Hessian through addToFitResults, then hands both to
 * calculateMeanSquareFitResults. getDescriptionAsList writes the state as "TAG:: value" lines and
 * fromString reads them back, with the histogram's own lines nested between begin and end markers.
 * initialize must run before setUncertainties, because only it allocates the uncertainty array.
 */
package algo.detection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import util.gen.RvHistogram;
import util.gen.RvUtil;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvSpatialIndexingHelper;
import util.pointcloud.RvUtilPointCloud;

import volman.RegionContainer;

/**
 * Fourni les definitions du parametrage et les methodes essentielles utilisees par tous les algo mean square
 */
public abstract class RvMeanSquareFitParameters implements IRvMeanSquareFitter
{
	/**
	 * Sorte d'énergie exprimée en fonction de la somme des distances moyennes aux points (dans sa classe fille, cette somme devra être pondérée 
	 * avec d'autres paramètres)
	 */
	protected double sumMeanSquare ;
	/**
	 * Until setScore or fromString assigns it, getScore returns positive infinity.
	 */
	protected double fitScoreMeanSquare = Double.POSITIVE_INFINITY ; // doit être recalculé à partir des outils  
	protected double [] incertitudes ;
	protected double [] parametresOptimises ;
	protected double ecartTypeResidus ;
	/**
	 * Square matrix of size searchDim, allocated by initialize or, when still null, by setHessian.
	 */
	protected double[][] Hoptimum ;
	protected int nbPoints, nbOutliers ;
	protected RvHistogram distanceHistogram ;

	//*********************************************************************************************************************************************************************
	/***
	 * 
	 * @return the identifier of the specific class
	 */
	public abstract int classId() ;
	
	//*********************************************************************************************************************************************************************
	public void   initialize(int n) 
	{
		// Allocates all three arrays for n parameters, discarding previous values; fromString
		// calls this with the parsed search dimension.
		parametresOptimises = new double[n];
		incertitudes		= new double[n] ;
		Hoptimum			= new double[n][n] ;
	}

	//*********************************************************************************************************************************************************************
	/**
	 * Calcule les éléments dédiés au scoring<br>
	 * Cette méthode peut aussi faire fit des paramètres donnés de façon à déterminer une nouvelle valeur
	 * @param spatialIndexingHelpers
	 * @param insideTheseVolumes
	 * @param outsideTheseVolumes
	 * @param bFilteredWithMask
	 * @param mask
	 * @param voxelApproxSize
	 */
	public void compute(List<RvSpatialIndexingHelper> spatialIndexingHelpers, List<RegionContainer> insideTheseVolumes, List<RegionContainer> outsideTheseVolumes, boolean bFilteredWithMask, int mask, double voxelApproxSize )
	{
		// The current parameters fix the search dimension, so they must be set before compute; the
		// Hessian is searchDim by searchDim and starts at zero.
		double [] parameters = getParameters() ;

		// on les transforme en paramètres supports
		double[] supportParams = calculateSupportParameters(parameters);
		int searchDim = parameters.length ;
		
		List<Double> pointsScores =  new ArrayList<>() ;
		double [][] hessienne   = new double[searchDim][searchDim] ;
		for (int i = 0; i < searchDim; i++)
			for (int j = 0; j < searchDim; j++)
				hessienne[i][j] = 0. ;


		// Called once per visited point, accumulating into pointsScores and hessienne, which are
		// shared across the whole traversal.
		Consumer<IRvSpatialIndexingRecord> whatToDo = (rec) -> {
				addToFitResults(rec, parameters, supportParams, pointsScores, hessienne) ;
			} ;

		// Points are taken inside insideTheseVolumes and outside outsideTheseVolumes, optionally
		// filtered by mask, with voxelApproxSize passed through.
		RvUtilPointCloud.forEachPoint(whatToDo
				, insideTheseVolumes, spatialIndexingHelpers, outsideTheseVolumes
				, bFilteredWithMask, mask
				, null, 0
				, null, voxelApproxSize, 1, false);		

		// Runs only after the traversal returns, so it sees the complete score list and the summed
		// Hessian.
		calculateMeanSquareFitResults(pointsScores, null, hessienne);
	}
	
	@Override
	public void setParameters(double[] val)
	{
		// An existing array keeps its length: a longer val throws ArrayIndexOutOfBoundsException
		// and a shorter one leaves the trailing entries unchanged.
		if( parametresOptimises == null )
			parametresOptimises = new double[val.length] ;
		for( int i = 0 ; i < val.length ; i++ )
		{
			parametresOptimises[i] = val[i] ;
		}
	}

	@Override
	public double[] getParameters()
	{
		return parametresOptimises ;
	}
	
	//*********************************************************************************************************************************************************************
	@Override
	public void setSumMeanSquare(double val)
	{
		sumMeanSquare = val ;
	}

	//*********************************************************************************************************************************************************************
	@Override
	public void setResidualStandardDeviation(double val)
	{
		ecartTypeResidus = val ;
	}

	//*********************************************************************************************************************************************************************
	@Override
	public void setUncertainties(double[] val)
	{
		// Copies into the array allocated by initialize, which must exist and be at least
		// val.length long.
		for( int i = 0 ; i < val.length ; i++ )
		{
			incertitudes[i] = val[i];
		}
	}

	//*********************************************************************************************************************************************************************
	@Override
	public void setNbPoints(int val)
	{
		nbPoints = val ;
	}

	//*********************************************************************************************************************************************************************
	@Override
	public void setNbOutliers(int val)
	{
		nbOutliers = val ;
	}

	//*********************************************************************************************************************************************************************
	@Override
	public void setDistanceHistogram(RvHistogram histo)
	{
		distanceHistogram = histo ;
	}

	//*********************************************************************************************************************************************************************
	@Override
	public double getSumMeanSquare()
	{
		return sumMeanSquare ;
	}

	//*********************************************************************************************************************************************************************
	@Override
	public int getNbOutliers()
	{
		return nbOutliers ;
	}

	//*********************************************************************************************************************************************************************
	@Override
	public int getNbPoints()
	{
		return nbPoints ;
	}

	//*********************************************************************************************************************************************************************
	@Override
	public RvHistogram getDistanceHistogram()
	{
		return distanceHistogram ;
	}

	//*********************************************************************************************************************************************************************
	@Override
	public double getScore()
	{
		return fitScoreMeanSquare ;
	}

	//*********************************************************************************************************************************************************************
	@Override
	public void setHessian(double[][] val)
	{
		// Copies val.length rows and columns, so val must be square; an existing matrix keeps its
		// size.
		if( Hoptimum == null )
			Hoptimum = new double[val.length][val.length] ;
		for( int i = 0 ; i < val.length ; i++ )
		{
			for( int j = 0 ; j < val.length ; j++ )
			{
				Hoptimum[i][j] = val[i][j] ;
			}
		}
	}

	//*********************************************************************************************************************************************************************
	@Override
	public void setScore(double val)
	{
		fitScoreMeanSquare = val ;
	}
	//*********************************************************************************************************************************************************************
	@Override
	public String toString()
	{
		// Newline-joined output that fromString(String) splits back into the same lines.
		List<String> lines = getDescriptionAsList() ;
		return String.join("\n", lines) ;
	}

	//*********************************************************************************************************************************************************************
	/**
	 * Relit les paramètres à partir des lignes produites par getDescriptionAsList()
	 */
	public void fromString(String[] from)
	{
		if( RvUtil.isNullOrEmpty(from) )
			return ;

		int searchDim = 0 ;
		String incertitudesAsString = "" ;
		String parametresOptimisesAsString = "" ;

		String line ;

		boolean bInsideHisto = false ;
		List<String> histoDescAsLines = null ;

		for( int i = 0 ; i < from.length ; i++ )
		{
			line = from[i] ;
			// Each line splits on "::"; e.g. "MSFnbPoints:: 42" gives tag MSFnbPoints and data "
			// 42", trimmed before parsing, while "MSFhistoBEGIN::" yields only the tag because
			// split drops trailing empty strings, so data becomes "". A line with more than one
			// "::" also gets empty data.
			String tmpSplit[] = line.split("::") ;
			String tag =  tmpSplit[0] ;

			String data = tmpSplit.length==2 ? tmpSplit[1] : "" ;			

			switch (tag)
			{
			// Scalar tags are applied only outside the histogram block, so matching lines inside
			// it do not overwrite fitter values.
			case "MSFfitScoreMeanSquare" :
				if( !bInsideHisto )
					fitScoreMeanSquare = Double.parseDouble(data.trim()) ;
				continue;
			case "MSFsumMeanSquare" :
				if( !bInsideHisto )
					sumMeanSquare = Double.parseDouble(data.trim()) ;
				continue;
			case "MSFecartTypeResidus" :
				if( !bInsideHisto )
					ecartTypeResidus = Double.parseDouble(data.trim()) ;
				continue;
			case "MSFnbPoints" :
				if( !bInsideHisto )
					nbPoints = Integer.parseInt(data.trim()) ;
				continue;
			case "MSFnbOutliers" :
				if( !bInsideHisto )
					nbOutliers = Integer.parseInt(data.trim()) ;
				continue;
			case "MSFsearchDim" :
				if( !bInsideHisto )
					searchDim = Integer.parseInt(data.trim()) ;
				continue;
			case "MSFincertitudes" :
				if( !bInsideHisto )
					incertitudesAsString = data.trim() ;
				continue;
			case "MSFparametresOptimises" :
				if( !bInsideHisto )
					parametresOptimisesAsString = data.trim() ;
				continue;

			case "MSFhistoBEGIN" :
				bInsideHisto = true ;
				histoDescAsLines = new ArrayList<>() ;
				continue;
			case "MSFhistoEND" :
				bInsideHisto = false ;
				continue;
			// Unmatched tags, including MSFCLASSID, are skipped outside the histogram block;
			// inside it the text after "::" becomes a histogram line.
			default:
				break;
			}
			if( bInsideHisto )
				histoDescAsLines.add(data.trim()) ;
		}
		// Arrays and histogram are applied only when a positive search dimension was read;
		// otherwise the parsed strings and histogram lines are dropped and the existing arrays
		// remain.
		if( searchDim > 0 )
		{
			initialize(searchDim);
			if( !RvUtil.isNullOrEmpty(incertitudesAsString) )
			{
				String[] strSplit = incertitudesAsString.split(",") ;
				// Comma-separated values fill from index 0; more values than searchDim throw
				// ArrayIndexOutOfBoundsException, fewer leave the rest at zero.
				for( int i = 0 ; i < strSplit.length ; i++ )
					incertitudes[i] = Double.parseDouble(strSplit[i].trim()) ;
			}
			if( !RvUtil.isNullOrEmpty(parametresOptimisesAsString) )
			{
				String[] strSplit = parametresOptimisesAsString.split(",") ;
				for( int i = 0 ; i < strSplit.length ; i++ )
					parametresOptimises[i] = Double.parseDouble(strSplit[i].trim()) ;
			}
			if( !RvUtil.isNullOrEmpty(histoDescAsLines) )
			{
				// The collected lines are rejoined with newlines for RvHistogram.createFrom.
				distanceHistogram = RvHistogram.createFrom(String.join("\n", histoDescAsLines)) ;
			}
		}
	}

	public void fromString(String description)
	{
		fromString(description.split("\n")) ;
	}
	
	public List<String> getDescriptionAsList()
	{
		// The parameter array's length also sets how many uncertainty entries are written, so
		// incertitudes must be at least that long.
		int searchDim = parametresOptimises != null ? parametresOptimises.length : 0 ;

		List<String> lines = new ArrayList<>() ;
		// The class id is written first; fromString does not read it back.
		lines.add("MSFCLASSID:: "+classId()) ;
		lines.add("MSFsearchDim:: "+searchDim) ;
		lines.add("MSFnbPoints:: "+nbPoints) ;
		lines.add("MSFnbOutliers:: "+nbOutliers) ;
		lines.add("MSFsumMeanSquare:: "+sumMeanSquare) ;
		lines.add("MSFecartTypeResidus:: "+ecartTypeResidus) ;
		lines.add("MSFfitScoreMeanSquare:: "+fitScoreMeanSquare) ;

		
		if( incertitudes != null )
		{
			String str = "" ;
			for( int i = 0 ; i < searchDim ; i++ )
			{
				// Values are joined by commas with no spaces, e.g. parameters {1.0, 2.5} give
				// "MSFparametresOptimises:: 1.0,2.5".
				str += incertitudes[i];
				if( i<searchDim-1)
					str+=",";
			}
			lines.add("MSFincertitudes:: "+str) ;
		}
		if( parametresOptimises != null )
		{
			String str = "" ;
			for( int i = 0 ; i < searchDim ; i++ )
			{
				str += parametresOptimises[i];
				if( i<searchDim-1)
					str+=",";
			}
			lines.add("MSFparametresOptimises:: "+str) ;
		}
		if( distanceHistogram != null )
		{
			// The histogram's own description is bracketed by begin and end markers, so fromString
			// can collect it apart from the fitter's tags.
			lines.add("MSFhistoBEGIN::") ;
			List<String> histoDescAsLines = distanceHistogram.getDescriptionAsList() ;
			lines.addAll(histoDescAsLines) ;
			lines.add("MSFhistoEND::") ;
		}

		
		return lines ;
	}
}
