/*
 * Holds the name, stored size and uncompressed size of the game config file as one object. It
 * starts with an empty name and zero sizes until ClientManifestConfigMgr sets them from the
 * manifest attributes.
 */
package com.jalrevex.gamedata.clientmanifest;

public class ClientManifest {

	private int gameConfigSize = 0;
	private String gameConfigName = "";
	private int gameConfigUncompressedSize = 0;
	
	public int getGameConfigSize() {
		return gameConfigSize;
	}
	public void setGameConfigSize(int gameConfigSize) {
		this.gameConfigSize = gameConfigSize;
	}
	public String getGameConfigName() {
		return gameConfigName;
	}
	public void setGameConfigName(String gameConfigName) {
		this.gameConfigName = gameConfigName;
	}
	
	public int getGameConfigUncompressedSize() {
		return gameConfigUncompressedSize;
	}
	
	public void setGameConfigUncompressedSize(int gameConfigUncompressedSize) {
		this.gameConfigUncompressedSize = gameConfigUncompressedSize;
	}
}
