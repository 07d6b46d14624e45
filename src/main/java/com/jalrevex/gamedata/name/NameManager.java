/*
 * Pool of random player names built from every pairing of a first part with a second part from
 * NameConfigMgr's current config. init() fills the pool and shuffles it. getRandomPlayerNames
 * hands a player a contiguous run of pool names and holds them as that player's locked set. The
 * unused names go back to the pool when unlockPlayerNames runs or when the same player asks again.
 * The instance is installed from outside through setInstance, and getInstance returns null until
 * then.
 */
package com.jalrevex.gamedata.name;

import com.jalrevex.corgi.server.common.CommonServerConfig;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.commonconfig.CommonConfigMgr;
import com.jalrevex.gamedata.sensitivewords.SensitiveworldsMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NameManager {
	private static final Logger logger = LoggerFactory.getLogger(NameManager.class);
	
	private static NameManager playerNameMgr = null;
	
	public static NameManager getInstance(){
		return playerNameMgr;
	}

	public static void setInstance(NameManager nameManager){
		playerNameMgr = nameManager;
	}
	
	private ArrayList<String> namesList = new ArrayList<String>();
	private HashMap<Integer, ArrayList<String>> lockedPlayerNameMap = new HashMap<Integer, ArrayList<String>>();

	/**
	 * This is the cap on names gathered per pass. The break leaves only the inner loop, so each
	 * later first part can still add one more name, and count may exceed this cap by up to the
	 * number of first parts.
	 */
	private static final int size = 1000000;

	//获取所有名字，过滤后加入随机名字池.当不足时，随机加入名字
	public synchronized boolean init(){
		int count = 0;
		
		ArrayList<String> namesListTemp = new ArrayList<String>();
		//拿到之前获得的前缀, 后缀 名称
		NameConfig cfg = NameConfigMgr.getInstance().getPlayerNameConfig();
		namesListTemp.clear();
		
		//Step1.1.用前后缀进行全排列来获得名字
		//玩家前缀+后缀 拼接到一起 存入list
		Iterator<String> firstIter = cfg.getFirstNames().iterator();
		while(firstIter.hasNext()){
			String firstName = firstIter.next();
			Iterator<String> secondIter = cfg.getSecondNames().iterator();
			while (secondIter.hasNext()) {
				// A name is skipped if it is empty, is already a key in ServerDataGS.nameMgr's
				// player-name map, or fails the sensitive-word test.
				String name = firstName + secondIter.next();

				// and must pass sensitive test
				if(!name.isEmpty() && !ServerDataGS.nameMgr.getPlayerNameIds().containsKey(name)
						&& SensitiveworldsMgr.getInstance().testNameNoBanWords(name)){

					namesListTemp.add(name);
					count++;
				}
				
				if (count >= size) break;
			}
		}
		
		// If fewer names than the configured random-name size survive, a second pass appends every
		// pairing that passes only the empty and sensitive-word checks. Free names from the first
		// pass therefore appear twice in the pool. In that case ret becomes false and the
		// player-name suffix option is switched on; otherwise the option is switched off.
		boolean ret = true;
		//若生成的可用名称数小于配置的可用名称数
		if(count < CommonConfigMgr.getInstance().getCfg().getRandomNameSize()){
			Iterator<String> newFirstIter = cfg.getFirstNames().iterator();
			while (newFirstIter.hasNext()) {
				String firstName = newFirstIter.next();
				Iterator<String> secondIter = cfg.getSecondNames().iterator();
				while(secondIter.hasNext()){
					String name = firstName + secondIter.next();
					if (!name.isEmpty() && SensitiveworldsMgr.getInstance().testNameNoBanWords(name)) {
						namesListTemp.add(name);
						count ++;
					}
					if (count >= size) break;
				}
			}
			ret = false;
			// suffix number
			CommonServerConfig.OPT_isSuffixPlayerNameOpen = true;
		}
		else{
			ret = true;
			CommonServerConfig.OPT_isSuffixPlayerNameOpen = false;
		}
		//random the list
		Collections.shuffle(namesListTemp);
		// The list is shuffled before it is swapped in, so each contiguous run taken later is a
		// random selection.
		setNamesList(namesListTemp);
		return ret;
	}

	/**随机生成一组名字*/
	public synchronized ArrayList<String> getRandomPlayerNames(int playerId)
	{
		//Step1.将保存在lockedPlayerNameMap中, 之前此玩家被随机到但没用到的名字放回名字池
		unlockPlayerNames(playerId, "");

		//Step2. 若随机名字池剩余名字数小于随机名字数
		ArrayList<String> randomNames = new ArrayList<String>();
		// If the pool holds fewer names than the configured count, init() rebuilds it from
		// scratch. All locks are then cleared, because their names may be back in the new pool.
		int count = CommonConfigMgr.getInstance().getCfg().getRandomNameSize();
		if(namesList.size() < count) {
			logger.warn("reload playername set...");
			
			if (!init()) {
				logger.warn("playername is ran out...");
			}
			logger.warn("available name size = {}", namesList.size());
			
			lockedPlayerNameMap.clear();
		}
		
		//随机确定名称集合
		Random random = new Random();
		// startPos is drawn from 0 up to size minus count minus 1, so the run always fits. For
		// example, a pool of 10 and a count of 3 gives a start from 0 to 6. When the pool size
		// equals count, the start stays 0.
		int startPos = 0;
		if((namesList.size() - count) > 0)
			startPos = random.nextInt(namesList.size() - count);

		// After a rebuild the pool can still be short, so count is clamped to the pool size and
		// the player receives fewer names.
		count = count<namesList.size()?count:namesList.size();
		for(int i=startPos; i<startPos+count; i++){
			randomNames.add(namesList.get(i));
		}
		
		//将产生的名称移除名字池, 防止重复产生
		namesList.removeAll(randomNames);
		//锁定此namelist中的名称
		lockedPlayerNameMap.put(playerId, randomNames);

		// The picked names were removed from the pool by value, which also drops any duplicate
		// copies of them. They are stored as this player's new lock, which replaces the lock
		// released at the start.
		return randomNames;
	}
	
	/**
	 * This takes num names without locking them to any player. It returns an empty list when the
	 * pool is too small, and it does not rebuild the pool.
	 */
	public synchronized ArrayList<String> getRandomPlayerNamesAndRemove(int num) {
		ArrayList<String> randomNames = new ArrayList<String>();
		if(namesList.size() < num) {
			logger.warn("player name config error");
			return randomNames;
		}
		//随机确定名称集合
		Random random = new Random();
		int startPos = 0;
		if((namesList.size() - num) > 0)
			startPos = random.nextInt(namesList.size() - num);

		for(int i=startPos; i<startPos+num; i++){
			randomNames.add(namesList.get(i));
		}
		
		//将产生的名称移除名字池, 防止重复产生
		namesList.removeAll(randomNames);
		
		return randomNames;
	}

	/**
	 * Returns every name locked to playerId except playerName to the pool and removes the lock.
	 * Passing an empty string returns all of them, and an unknown playerId does nothing.
	 */
	public synchronized void unlockPlayerNames(int playerId, String playerName){
		if(lockedPlayerNameMap.containsKey(playerId)){
			for(String name : lockedPlayerNameMap.get(playerId)){
				if(!name.equals(playerName))
					namesList.add(name);
			}
			lockedPlayerNameMap.remove(playerId);
		}
	}
	
	private synchronized void setNamesList(ArrayList<String> namesTemp) {
		namesList = namesTemp;
	}
}
