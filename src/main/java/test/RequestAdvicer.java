/*
 * Answers each request with a running count from an atomic counter, and returns a fixed string for
 * errors.
 */
package test;

import com.jalrevex.corgi.httpserver.IRequestListener;
import com.jalrevex.corgi.httpserver.KodHttpMessage;

import java.util.concurrent.atomic.AtomicInteger;

public class RequestAdvicer implements IRequestListener
{
	AtomicInteger counter = new AtomicInteger();

	@Override
	public String execute( KodHttpMessage msg )
	{
		// The first call gives "This is 1", the second "This is 2".
		int c = counter.incrementAndGet();

		String res = "This is " + c;
		return res;
	}

	@Override
	public String sendError()
	{
		return "error";
	}

}
