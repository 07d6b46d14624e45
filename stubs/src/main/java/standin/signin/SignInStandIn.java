// Stand-in for the sign-in services of the platforms whose logins the auth server checks at
// PlatformIP:PlatformPort of its entry in config/ManagerServerConfig.xml, over HTTPS with the
// self-signed key of stubs/signin-standin.p12: Appota (Appota_Check_HttpClient,
// POST /game/get_user_info?access_token=..), CY aggregate, Cmge and EFun
// (AbstractCyAggregate_CheckSessionId_HttpHandler, POST /cyaggregate/check_session?sessionId=..,
// /cmge/check_token?token=.., /efun/check_token?token=..). It knows the users it is started with and
// answers the token of one of them 200 {"userId":..,"userName":..}; any other token is refused (403).
package standin.signin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.sf.json.JSONObject;

public class SignInStandIn
{
	static final String KEY_STORE = "stubs/signin-standin.p12";
	static final char[] PASSWORD = "standin".toCharArray();
	static final Map<String, String> TOKEN_PARAMETERS = Map.of("/game/get_user_info", "access_token", "/cyaggregate/check_session", "sessionId",
			"/cmge/check_token", "token", "/efun/check_token", "token");

	// java standin.signin.SignInStandIn <port> <userId>:<userName>:<token> ...
	public static void main(String[] args) throws Exception
	{
		Map<String, JSONObject> users = new HashMap<>();
		for (int i = 1; i < args.length; i++)
		{
			String[] user = args[i].split(":", 3);
			users.put(user[2], new JSONObject().element("userId", user[0]).element("userName", user[1]));
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEY_STORE))
		{
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", exchange ->
		{
			String parameter = TOKEN_PARAMETERS.get(exchange.getRequestURI().getPath()) + "=";
			JSONObject user = null;
			for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&"))
			{
				if (pair.startsWith(parameter))
					user = users.get(URLDecoder.decode(pair.substring(parameter.length()), StandardCharsets.UTF_8));
			}
			byte[] body = (user == null ? "{\"error\":\"refused\"}" : user.toString()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(user == null ? 403 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
