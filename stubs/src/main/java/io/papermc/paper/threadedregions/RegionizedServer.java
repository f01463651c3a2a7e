/* Stand-in for Folia: the marker class, visible to plug-ins only in the stand-in's Folia mode. */
package io.papermc.paper.threadedregions;

public final class RegionizedServer { }
