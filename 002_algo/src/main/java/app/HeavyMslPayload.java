package app;

import util.indexation.BlockType;

/**
 * The node under which an MSL container holds its data (the heavy partners of its views).
 */
public class HeavyMslPayload extends MslPayload
{
	public HeavyMslPayload()
	{
		super(0, 0);
	}

	@Override
	public BlockType getBlockType()
	{
		return BlockType.HEAVY;
	}

	@Override
	public HeavyMslPayload cloneSelf()
	{
		return new HeavyMslPayload();
	}
}
