/*
 * Lazily created singleton that loads player-name parts. reload(Element) collects the text of
 * every FirstName and SecondName element under the root into new sets. It then wraps them in a
 * fresh NameConfig and swaps that in with a single assignment. reload() reads the configured file
 * and reloadFromMemory() reads an XML string, both through xmlConfig with this object as the
 * loader.
 */
package com.jalrevex.gamedata.name;

import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import java.util.HashSet;
import java.util.List;

import org.dom4j.Element;

//namemgr模块
//加载name配置文件
public class NameConfigMgr implements IXmlLoader{

	private static NameConfigMgr nameConfigMgr = null;
	//创建单例
	public static NameConfigMgr getInstance() {
		if (null == nameConfigMgr) {
			nameConfigMgr = new NameConfigMgr();
		}
		return nameConfigMgr;
	}

	private NameConfig playerNameConfig = new NameConfig();

	public boolean reload(){
		boolean ret = xmlConfig.load(AppPath.file_playerNameConfig, this);
		return ret;
	}
	
	@Override
	public boolean reload(Element root) {
		NameConfig temp = new NameConfig(); 

		HashSet<String> firstTemp = new HashSet<String>();
		HashSet<String> secondTemp = new HashSet<String>();

		// Because the parts are stored in sets, repeated entries count only once. An element with
		// no text contributes the empty string.
		List<Element> first_datas = root.elements("FirstName");
		for (Element tempE : first_datas)
			firstTemp.add(loadFromXml(tempE));
		List<Element> second_datas = root.elements("SecondName");
		for (Element tempE : second_datas)
			secondTemp.add(loadFromXml(tempE));
		
		temp.setFirstNames(firstTemp);
		temp.setSecondNames(secondTemp);
		
		playerNameConfig = temp;
		return true;
	}
	//从xml中获取前缀和后缀名,存储在字符串中 返回
	private static String loadFromXml(Element element)
	{
		return element.getText();
	}

	public NameConfig getPlayerNameConfig() {
		return playerNameConfig;
	}
	@Override
	public boolean reloadFromMemory(String key, String value) {
		return xmlConfig.loadFromMemory(value, this);
	}
}
