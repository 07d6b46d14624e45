// Stand-in for limax.zdb.Procedure, the transaction procedure of the maker's zdb storage engine (outside library).
// A procedure runs under one global lock, so procedures never interleave; false or an exception counts as failed.
package limax.zdb;

import org.slf4j.LoggerFactory;

@FunctionalInterface
public interface Procedure
{
	boolean process() throws Exception;

	static boolean call(Procedure procedure)
	{
		synchronized (Procedure.class)
		{
			try
			{
				return procedure.process();
			}
			catch (Exception e)
			{
				LoggerFactory.getLogger(Procedure.class).error("procedure failed", e);
				return false;
			}
		}
	}
}
