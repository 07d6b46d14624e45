package com.jalrevex.corgi.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.sql.rowset.CachedRowSet;

import org.junit.jupiter.api.Test;

import com.jalrevex.corgi.server.dbclient.DBClient;

public class SQLFilterTest
{
	@Test
	void filteredTextStaysInsideTheQuotedLiteral() throws Exception
	{
		String name = "O'Neil\\' or '1'='1";
		DBClient dbClient = new DBClient("jdbc:mysql://127.0.0.1:3306/corgi_game_1?useSSL=false&allowPublicKeyRetrieval=true", "root", "");
		CachedRowSet rs = dbClient.executeQuery("select '" + SQLFilter.sql_inj(name) + "' as v");
		assertTrue(rs.next());
		assertEquals(name, rs.getString("v"));
	}
}
