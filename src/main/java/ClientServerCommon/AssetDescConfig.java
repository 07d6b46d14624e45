/*
 * Reads id and name asset descriptions into a map at load, and returns one by id or null when the
 * id is absent.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

public class AssetDescConfig extends Configuration
{
	public static class AssetDesc
	{
		private int id;
		private String name = "";

		public static AssetDesc read(Element e)
		{
			AssetDesc o = new AssetDesc();
			o.id = getInt(e, "id");
			o.name = getStr(e, "name");
			return o;
		}

		public int get_id()
		{
			return id;
		}

		public String get_name()
		{
			return name;
		}
	}

	/**
	 * Replaced as a whole by load and empty before it.
	 */
	private HashMap<Integer, AssetDesc> assetDescMap = new HashMap<Integer, AssetDesc>();

	@Override
	public void load(Element e)
	{
		assetDescMap = readMap(e, "AssetDesc", AssetDesc::read);
	}

	public AssetDesc GetAssetDescById(int id)
	{
		return assetDescMap.get(id);
	}
}
