/*
 * Callback run by HttpServerHandler: execute returns each request's reply body, and sendError
 * returns the body sent after an exception.
 */
package com.jalrevex.corgi.httpserver;

public interface IRequestListener
{
    public String execute(KodHttpMessage message);
    public String sendError();
}
