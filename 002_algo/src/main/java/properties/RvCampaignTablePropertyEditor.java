package properties;

/**
 * A caption and the list of the acquisition campaigns.
 */
public class RvCampaignTablePropertyEditor extends RvMultipleEditor<Object>
{
	public RvCampaignTablePropertyEditor(PM_TableFieldDescriptor desc)
	{
		super(desc);
	}
}
