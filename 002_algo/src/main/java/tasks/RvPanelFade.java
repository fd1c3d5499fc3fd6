package tasks;

/**
 * The fade of a view while it changes stations; reused by the next change.
 */
public class RvPanelFade
{
}
