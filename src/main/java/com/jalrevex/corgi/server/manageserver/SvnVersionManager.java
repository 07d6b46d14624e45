package com.jalrevex.corgi.server.manageserver;

/**
 * The source revision the running build was made from: the Implementation-Version of the jar's
 * manifest, null when the classes do not come from such a jar.
 */
public class SvnVersionManager
{
	public String loadVersion()
	{
		return SvnVersionManager.class.getPackage().getImplementationVersion();
	}
}
