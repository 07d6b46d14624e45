/*
 * Reads two scene ids from attributes of the root element, one for the arena and one for tower
 * battles, and returns them through plain getters.
 */
package ClientServerCommon;

import org.dom4j.Element;

public class SceneConfig extends Configuration
{
	private int arenaSceneId;
	private int towerBattleSceneId;

	public int get_arenaSceneId()
	{
		return arenaSceneId;
	}

	public int get_towerBattleSceneId()
	{
		return towerBattleSceneId;
	}

	@Override
	public void load(Element root)
	{
		this.arenaSceneId = getInt(root, "arenaSceneId");
		this.towerBattleSceneId = getInt(root, "towerBattleSceneId");
	}
}
