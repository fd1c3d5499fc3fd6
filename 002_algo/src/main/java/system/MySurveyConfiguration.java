package system;

import io.util.RvUtilFormat;

import java.text.SimpleDateFormat;

import util.images.IRvFileExt;

/**
 * Names and formats of the launch files of the survey projects.
 */
public class MySurveyConfiguration
{
	public static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yyyy");

	public static IRvFileExt.RvFileExt getMySurveyLaunchFileExt()
	{
		return RvUtilFormat.EXT_MYP;
	}

	/** Name (without extension) of the launch file of a project */
	public static String getMySurveyLaunchPrefix()
	{
		return "MySurvey";
	}

	/** Name of the launch file of a site of several projects */
	public static String getMySurveySiteLaunchFileNameXML()
	{
		return "MySurveySite.xml";
	}
}
