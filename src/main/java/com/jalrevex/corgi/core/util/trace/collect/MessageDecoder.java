/*
 * Describes a protocol decoder. MessageCollector uses its version, classes and components, but
 * never calls decode.
 */
package com.jalrevex.corgi.core.util.trace.collect;

public interface MessageDecoder
{
    public String decode(int protocolId, String messageJson);
    
    public String getVersion();
    
    public String getClasses();
    
    public String getComponents();
}
