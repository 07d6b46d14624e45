/*
 * Answers a query for all group emails. It takes the map from EmailGMUtil, sorts the emails by
 * group id from highest to lowest, and converts each one into an EmailGroup message. Each message
 * carries the email's type, title, body, receiver level range, time windows and attachments. The
 * reply holds every converted group, the echoed callback and a fixed result code.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.email.data.struct.Attachment;
import com.jalrevex.corgi.server.gameserver.email.data.struct.GroupEmail;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailGMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_QueryGroupEmailReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(Sync_XG_QueryGroupEmailReqHandler.class);

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("Sync_XG_QueryGroupEmailReqHandler");
        ServersProtocolsForServer.Sync_XG_QueryEmailGroupInfoReq request = (ServersProtocolsForServer.Sync_XG_QueryEmailGroupInfoReq)message.getProtoBufMessage();
        ServersProtocolsForServer.Sync_GX_QueryEmailGroupInfoRes.Builder builder = ServersProtocolsForServer.Sync_GX_QueryEmailGroupInfoRes.newBuilder();
        int result = 593936;
        // The map values are wrapped in a new ArrayList, so the sort below reorders only this
        // local list and not the collection it was built from.
        List<GroupEmail> emails = new ArrayList<GroupEmail>(EmailGMUtil.getCopyGroupEmails().values());
        // newest group first
        Collections.sort(emails, new Comparator<GroupEmail>()
        {
            @Override
            public int compare(GroupEmail o1, GroupEmail o2)
            {
                // Negating Long.compare reverses the natural order. For example, ids 5 and 9 give
                // a negative compare(5, 9), which becomes positive, so 9 sorts before 5.
                return -Long.compare(o1.getGroupId(), o2.getGroupId());
            }
        });
        
        for (GroupEmail email : emails)
        {
            CommonProtocols.EmailGroup.Builder eg = CommonProtocols.EmailGroup.newBuilder();
            eg.setGroupId(email.getGroupId());
            eg.setEmailType(email.getEmailType());
            eg.setEmailTitle(email.getEmailTitle());
            eg.setEmailBody(email.getEmailBody());
            eg.setReceiverLevelMin(email.getReceiverLevelMin());
            eg.setRecieverLevelMax(email.getReceiverLevelMax());
            eg.setStartTime(email.getStartTime());
            eg.setEndTime(email.getEndTime());
            eg.setCreatePlayerStartTime(email.getCreatePlayerStartTime());
            eg.setCreatePlayerEndTime(email.getCreatePlayerEndTime());

            // Each attachment is reduced to its id and count and is added in the order of the list
            // returned by getAttachmentsClone.
            for (Attachment att : email.getAttachmentsClone())
            {
                CommonProtocols.Attachment.Builder attBuilder = CommonProtocols.Attachment.newBuilder();
                attBuilder.setId(att.getId());
                attBuilder.setCount(att.getCount());
                eg.addAttachments(attBuilder);
            }
            builder.addEmailGroups(eg);
        }
        
        builder.setCallback(request.getCallback());
        builder.setResult(result);
        ServerDataGS.transmitter.sendToServer(sender, -549922, builder.build());

        return HandlerAction.TERMINAL;
    }
}
