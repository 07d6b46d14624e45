/*
 * Starts one HttpServer on port 5050 with a RequestAdvicer listener and a second on 5051 with
 * none, printing the boolean each onStart returns, then closes only the second.
 */
package test;

import com.jalrevex.corgi.httpserver.HttpServer;
import com.jalrevex.corgi.httpserver.IRequestListener;

public class Main
{
	public static void main( String[] args )
	{
		HttpServer server = new HttpServer();
		IRequestListener listener = new RequestAdvicer();
		server.setListener( listener );
		boolean res = server.onStart( 5050 );
		System.out.println( "iksdkkdkdkdkfk" + res );
		
		HttpServer server2 = new HttpServer();
		boolean res2 = server2.onStart( 5051 );
		System.out.println( "--------->" + res2 );
		
		try
		{
			// If this sleep is interrupted, closeServer is skipped and only the stack trace is
			// printed.
			Thread.sleep( 10000 );
			server2.closeServer();
		}
		catch ( InterruptedException e )
		{
			e.printStackTrace();
		}
	}
}
