package app.site;

import properties.IRvPropertyProvider;

/**
 * A layout of the site (a key plan seen from above) shown in a view, whose properties the panel
 * shows.
 */
public abstract class RvSiteStructurePov implements IRvPropertyProvider
{
}
