package view.pov;

/**
 * An element of a view that has a context menu.
 */
public interface IRvMenuProvider
{
}
