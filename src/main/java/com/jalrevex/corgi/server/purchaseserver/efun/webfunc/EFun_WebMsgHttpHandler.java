/*
 * Handles each inbound platform HTTP request. It splits the path into a request type and
 * parameters and dispatches them to a ReqHandle. It forwards the command that the handle returns
 * to the GM tools HTTP port on the purchase server's host, then blocks until the reply comes or
 * the wait ends. The JSON body sent back comes from that reply, or from codes written by
 * analyzeUri when nothing is forwarded. When the reply succeeds and the handle filled in a serial
 * number, the ActivityAwardInfo is stored in the database. Every path writes one response and
 * closes the connection.
 */
package com.jalrevex.corgi.server.purchaseserver.efun.webfunc;

import com.jalrevex.corgi.server.purchaseserver.config.PurchaseServerConfig;
import com.jalrevex.corgi.server.purchaseserver.config.PurchaseServerConfigMgr;
import com.jalrevex.corgi.server.purchaseserver.efun.EFunUtil;
import com.jalrevex.corgi.server.purchaseserver.efun.webfunc.reqhandle.ActivityAwardInfo;
import com.jalrevex.corgi.server.purchaseserver.efun.webfunc.reqhandle.ReqHandle;
import com.jalrevex.corgi.server.purchaseserver.efun.webfunc.reqhandle.ReqHandleMgr;
import com.jalrevex.corgi.server.purchaseserver.purchase.PurchaserFormPlatformDBManager;
import com.jalrevex.corgi.server.syncclient.SyncMessager;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.TooLongFrameException;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.util.CharsetUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EFun_WebMsgHttpHandler extends SimpleChannelUpstreamHandler
{
    private static Logger logger =  LoggerFactory.getLogger(EFun_WebMsgHttpHandler.class);

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
    {
        HttpRequest request = (HttpRequest) e.getMessage();
        String uri = request.getUri();
        // Removes the leading "/" so "/pay?a=1" becomes "pay?a=1"; an empty URI would throw here.
        String paraString = uri.substring(1);

        //favicon.ico is requested automatically by browsers
        if (paraString != null && !paraString.equals("") && !paraString.equals("favicon.ico"))
        {
            logger.info("efun_webServer URI : {}",uri);
            //返回的json包
            JSONObject object = new JSONObject();
            //如果httpResponse响应成功,我方会将此对象持久化到数据库中
            ActivityAwardInfo temp_Object = new ActivityAwardInfo();
            //分发业务逻辑给接口
            String cmdUri = analyzeUri(paraString, object,temp_Object);
            // An empty command means analyzeUri already put an error code into object, or found no
            // handle, leaving object as "{}"; either way nothing is forwarded.
            if(!cmdUri.equals("") && cmdUri!=null)
            {
                //给接口把接口的信息返回给Efun
                SyncMessager messager = new SyncMessager();

                String purchaseAddress = PurchaseServerConfigMgr.getInstance().getServerType2Address(0);
                int managerGmtoolsPort = PurchaseServerConfig.getInstance().getManagerGMToolsPort();
                //这里配置的端口是给Efun主动请求的 所以我们这里作为客户端 应该请求managerGMTools的Http端口
                String managerGmAddress = changerPort(purchaseAddress,managerGmtoolsPort);
                EFun_TransferClientHandler client = new EFun_TransferClientHandler(managerGmAddress,cmdUri);
                client.sendRequest(messager);
                // The calling I/O thread blocks here; if no reply is stored by the time the wait
                // returns, the response becomes code 1002.
                messager.waitForResponse(25L);

                if(messager.getMessage() == null)
                {
                    object.element("code", "1002");
                }
                else
                {
                    JSONObject jsonObject = JSONObject.fromObject(messager.getMessage());
                    // A retCode of "0" marks success: the award may be stored, and the reply minus
                    // retCode becomes the response body.
                    if (jsonObject.get("retCode").toString().equals("0"))
                    {
                        //进入这里说明是返回正常的,有流水号时将活动奖励信息持久化到数据库
                        if(temp_Object instanceof ActivityAwardInfo)
                        {
                            ActivityAwardInfo awardInfo = (ActivityAwardInfo) temp_Object;
                            // The award is stored only when the handle set a non-empty serial
                            // number, and only after the forwarded call succeeded.
                            if(awardInfo.getSerialNo()!=null && !"".equals(awardInfo.getSerialNo()))
                            {
                                PurchaserFormPlatformDBManager.efunActivityRewardToDb(awardInfo.getSerialNo(),awardInfo.toString());
                            }
                        }
                        jsonObject.remove("retCode");
                    }
                    else
                    {
                        //进入这个说明接口提供方的接口返回不是0,说明有问题
                        String code = jsonObject.getString("retMsg");
                        try
                        {
                            jsonObject = JSONObject.fromObject(code);
                        }
                        catch(Exception e1)
                        {
                            logger.error(ExceptionUtils.getStackTrace(e1));
                            //如果错误 就返回code = 1002
                            jsonObject = new JSONObject();
                            jsonObject.accumulate("code", "1002");
                        }
                    }
                    // Replacing object discards anything analyzeUri wrote into it, so the
                    // forwarded reply alone decides the body.
                    object = jsonObject;
                }

            }

            // 创建响应
            HttpResponse httpResponse = new DefaultHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.OK);
            httpResponse.setHeader(HttpHeaders.Names.CONTENT_TYPE, "text/plain; charset=UTF-8");
            httpResponse.setContent(ChannelBuffers.copiedBuffer(object.toString(), CharsetUtil.UTF_8));
            ctx.getChannel().write(httpResponse).addListener(ChannelFutureListener.CLOSE);
        }
        else
        {
            // An empty path or favicon.ico gets an empty 200 response and the connection is
            // closed.
            e.getChannel().write(new DefaultHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.OK)).addListener(ChannelFutureListener.CLOSE);
        }
    }

    //将Purchase的端口改成managerGMServer的端口
    private String changerPort(String purchaseAddress, int managerGmtoolsPort)
    {
        int index = purchaseAddress.lastIndexOf(":");
        String temp = purchaseAddress.substring(0,index);
        return temp +":"+managerGmtoolsPort;
    }


    /**
     * 1一致性判断
     * 2分发逻辑
     * @param paraString
     * @param object 给Efun服务器的响应Json包
     * @return 空串表示解析地址失败或没有对应的处理
     */
    private String analyzeUri(String paraString, JSONObject object, ActivityAwardInfo tempObject)
    {
        // indexOf returns -1 when there is no "?" and 0 when the path starts with one; both cases
        // are rejected by the next check.
        int index = paraString.indexOf("?");
        // A path without "?", or with nothing before it, is answered with code 1038.
        if (index >= paraString.length() || index <= 0)
        {
            //URL有误
            object.accumulate("code", "1038");
            return "";
        }
        // For "pay?a=1&b=2" the request type is "pay".
        String reqType = paraString.substring(0, index);
        // The substring starts one character before "?", so for "pay?a=1&b=2" conversionUri
        // receives "y?a=1&b=2".
        String dataListStr = EFunUtil.conversionUri(paraString.substring(index - 1, paraString.length()));
        String msg = "";

        //分发业务逻辑给接口
        ReqHandle handle = ReqHandleMgr.getInstance().getReqHandle(reqType);
        // An unknown request type leaves object untouched and returns an empty string, so the
        // caller answers with "{}".
        if (handle == null)
        {
            return msg;
        }
        msg = handle.proc(dataListStr,object,tempObject);
        return msg;
    }


    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception
    {
        Channel ch = e.getChannel();
        Throwable cause = e.getCause();
        // An oversized request frame reported by the decoder gets 400 without printing a stack
        // trace.
        if (cause instanceof TooLongFrameException)
        {
            sendError(ctx, HttpResponseStatus.BAD_REQUEST);
            return;
        }
        cause.printStackTrace();
        // An error response is attempted only while the channel is still connected; otherwise the
        // exception is just printed.
        if (ch.isConnected())
        {
            sendError(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR);
        }
    }

    private void sendError(ChannelHandlerContext ctx, HttpResponseStatus status)
    {
        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, status);
        response.setHeader(HttpHeaders.Names.CONTENT_TYPE, "text/plain; charset=UTF-8");
        // The body is the status text, for example "Failure: 400 Bad Request" followed by CRLF.
        response.setContent(ChannelBuffers.copiedBuffer("Failure: " + status.toString() + "\r\n", CharsetUtil.UTF_8));

        // Close the connection as soon as the error message is sent.
        ctx.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
    }
}
