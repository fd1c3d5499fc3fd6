package pov.panoramic;

/**
 * The tool that marks parts of a panorama for demolition; a representation is told when its
 * patch mask changes.
 */
public class RvDemolisher
{
}
