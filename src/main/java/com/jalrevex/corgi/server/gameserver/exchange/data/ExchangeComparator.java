/*
 * Orders exchange protocol entries by their sort index, smallest first.
 */
package com.jalrevex.corgi.server.gameserver.exchange.data;

import com.jalrevex.corgi.protocol.CommonProtocols;

import java.util.Comparator;

public class ExchangeComparator implements Comparator<CommonProtocols.Exchange>
{

    @Override
    public int compare(CommonProtocols.Exchange o1, CommonProtocols.Exchange o2)
    {
        int sortIndex1 = o1.getSortIndex();
        int sortIndex2 = o2.getSortIndex();

        // The sign of the difference sets the order, so indexes 3 and 5 give -2 and the entry with
        // index 3 comes first.
        return sortIndex1 - sortIndex2;
    }

}
