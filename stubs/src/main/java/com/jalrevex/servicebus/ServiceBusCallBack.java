// Stand-in for com.jalrevex.servicebus.ServiceBusCallBack of the maker's service-bus library (outside library):
// the answer to a service-bus request, with the session id of the request.
package com.jalrevex.servicebus;

public interface ServiceBusCallBack
{
	void onSuccess(String body, String sessionId);

	void onFailed(Exception exception, String sessionId);
}
