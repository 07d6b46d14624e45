package com.jalrevex.corgi.server.gameserver.guild.data;

/**
 * Bundles four guild data parts: construction, task info, private shop and exchange shop. Each
 * part is built with its no-argument constructor when the holder is created, so a getter returns
 * non-null unless a setter has stored null.
 */
public class GuildData {

	private GuildPlayerConstruct guildPlayerConstruct = new GuildPlayerConstruct();
	private GuildPlayerTaskInfo guildPlayerTaskInfo = new GuildPlayerTaskInfo();
	private GuildPlayerPrivateShop guildPlayerPrivateShop = new GuildPlayerPrivateShop();
	private GuildPlayerExchangeShop guildPlayerExchangeShop = new GuildPlayerExchangeShop();
	
	public GuildPlayerConstruct getGuildPlayerConstruct() {
		return guildPlayerConstruct;
	}
	public void setGuildPlayerConstruct(GuildPlayerConstruct guildPlayerConstruct) {
		this.guildPlayerConstruct = guildPlayerConstruct;
	}
	public GuildPlayerTaskInfo getGuildPlayerTaskInfo() {
		return guildPlayerTaskInfo;
	}
	public void setGuildPlayerTaskInfo(GuildPlayerTaskInfo guildPlayerTaskInfo) {
		this.guildPlayerTaskInfo = guildPlayerTaskInfo;
	}
	public GuildPlayerPrivateShop getGuildPlayerPrivateShop() {
		return guildPlayerPrivateShop;
	}
	public void setGuildPlayerPrivateShop(
			GuildPlayerPrivateShop guildPlayerPrivateShop) {
		this.guildPlayerPrivateShop = guildPlayerPrivateShop;
	}
	public GuildPlayerExchangeShop getGuildPlayerExchangeShop() {
		return guildPlayerExchangeShop;
	}
	public void setGuildPlayerExchangeShop(
			GuildPlayerExchangeShop guildPlayerExchangeShop) {
		this.guildPlayerExchangeShop = guildPlayerExchangeShop;
	}
}
