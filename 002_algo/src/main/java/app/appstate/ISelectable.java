package app.appstate;

/**
 * An element that the user can select in the views.
 */
public interface ISelectable
{
}
