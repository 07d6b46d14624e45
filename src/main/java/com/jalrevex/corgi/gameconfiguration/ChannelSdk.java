package com.jalrevex.corgi.gameconfiguration;

/**
 * Constants of the sign-in/payment platform requests (the platforms are outside; their addresses are
 * settings pointed at this machine).
 */
public class ChannelSdk
{
	// CyAggregate: operation code and tag of the receipt update request
	public static final String CYCYAGGREGATE_RECEIPTUPDATE_OPCODE = "receiptupdate";
	public static final String CYCYAGGREGATE_Tag = "cyaggregate";
}
