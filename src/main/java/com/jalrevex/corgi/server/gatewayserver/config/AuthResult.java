/*
 * Read-only view of an auth server's name, state and description, as returned by gateway lookups.
 */
package com.jalrevex.corgi.server.gatewayserver.config;

public interface AuthResult
{

	public String getAuthName();

	public String getState();

	public String getDesc();

}
