package com.jalrevex.corgi.server.asyncclient;

import com.jalrevex.corgi.server.gameserver.thread.CombatRunnable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs combats off the handler threads. send keeps the request's result handler under the
 * combat's sequence id and queues the combat; when it is fought, CombatRunnable hands the result
 * to getQueryCombatResultResHandler(), which passes it to the handler kept for that id.
 */
public class AsyncClient
{
	private AtomicInteger								sequenceId					= new AtomicInteger(0);
	private ConcurrentHashMap<Integer, AsyncMessager>	messagers					= new ConcurrentHashMap<Integer, AsyncMessager>();
	private QueryCombatResultResHandler					queryCombatResultResHandler	= new QueryCombatResultResHandler(messagers);
	private ExecutorService								combatExecutor				= Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

	public int getSequenceId()
	{
		return sequenceId.incrementAndGet();
	}

	public void send(CombatData combatData, AsyncMessager messager)
	{
		messagers.put(combatData.getSequenceId(), messager);
		combatExecutor.execute(new CombatRunnable(combatData));
	}

	public QueryCombatResultResHandler getQueryCombatResultResHandler()
	{
		return queryCombatResultResHandler;
	}
}
