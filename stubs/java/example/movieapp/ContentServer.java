// Stand-in for the app's content server (www/esp.movieapp.example): serves stubs/content on 127.0.0.1:80
// and answers search, search terms, specs, login (a POST form) and logout.
package example.movieapp;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

public class ContentServer
{
	public static final String HOST = "http://www.movieapp.example";
	public static final Path ROOT = Paths.get("stubs", "content");
	
	/**
	 * The specs answer, loaded from specs.properties by start(). A test may change it, e.g.
	 * specs.setProperty("version_code", "2"); without version_code the app's own code is answered.
	 */
	public static final Properties specs = new Properties();
	private static final Properties accounts = new Properties();
	private static HttpServer server;
	
	public static synchronized void start()
	{
		if(server != null)
		{
			return;
		}
		
		try
		{
			load(specs, "specs.properties");
			load(accounts, "accounts.properties");
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			s.createContext("/", ContentServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "content-server"); t.setDaemon(true); return t; }));
			// The dispatcher thread takes its daemon flag from the thread that starts the server.
			Thread t = new Thread(s::start);
			t.setDaemon(true);
			t.start();
			t.join();
			server = s;
		}
		catch(Exception e)
		{
			throw new IllegalStateException("Content server could not start", e);
		}
	}
	
	private static void load(Properties p, String name) throws Exception
	{
		try(Reader r = Files.newBufferedReader(ROOT.resolve(name), StandardCharsets.UTF_8))
		{
			p.load(r);
		}
	}
	
	private static void handle(HttpExchange ex)
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			
			if(path.startsWith("/search/"))
			{
				send(ex, 200, "application/json; charset=utf-8", search(q.getOrDefault("keyword", "")));
			}
			else if(path.equals("/searchterms"))
			{
				send(ex, 200, "text/plain; charset=utf-8", searchTerms());
			}
			else if(path.equals("/specs"))
			{
				send(ex, 200, "application/json; charset=utf-8", specs(new String(Base64.getUrlDecoder().decode(q.get("specs")), StandardCharsets.UTF_8)));
			}
			else if(path.equals("/login"))
			{
				// The credentials come in a POST form body, never in the URL
				Map<String, String> form = query(ex.getRequestMethod().equals("POST") ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : null);
				send(ex, 200, "application/json; charset=utf-8", login(form.getOrDefault("username", ""), form.getOrDefault("password", "")));
			}
			else if(path.equals("/logout"))
			{
				send(ex, 200, "application/json; charset=utf-8", "{\"logout_status\":0}");
			}
			else
			{
				Path f = ROOT.resolve(path.substring(1));
				if(Files.isRegularFile(f))
				{
					send(ex, 200, type(path), Files.readAllBytes(f));
				}
				else
				{
					send(ex, 404, "text/plain; charset=utf-8", "Not found");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try
			{
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
			}
			catch(Exception ignored)
			{
			}
		}
		finally
		{
			ex.close();
		}
	}
	
	private static Map<String, String> query(String raw)
	{
		Map<String, String> m = new HashMap<String, String>();
		if(raw != null)
		{
			for(String p : raw.split("&"))
			{
				int i = p.indexOf('=');
				if(i > 0)
				{
					m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}
	
	private static String type(String path)
	{
		if(path.endsWith(".plist")) return "application/xml";
		if(path.endsWith(".png")) return "image/png";
		if(path.endsWith(".mp4")) return "video/mp4";
		return "application/octet-stream";
	}
	
	/** The topic plists in stubs/content/topics, by file name. */
	private static List<NSDictionary> topics(List<String> urls) throws Exception
	{
		File[] files = ROOT.resolve("topics").toFile().listFiles((d, n) -> n.endsWith(".plist"));
		Arrays.sort(files);
		List<NSDictionary> list = new ArrayList<NSDictionary>();
		for(File f : files)
		{
			list.add((NSDictionary) PropertyListParser.parse(f));
			urls.add(HOST + "/topics/" + f.getName());
		}
		return list;
	}
	
	/** Topics whose title or description contains the keyword, ignoring case. */
	private static String search(String keyword) throws Exception
	{
		List<String> urls = new ArrayList<String>();
		List<NSDictionary> topics = topics(urls);
		String k = keyword.toLowerCase();
		StringBuilder b = new StringBuilder("{\"results\":[");
		for(int i = 0; i < topics.size(); i++)
		{
			NSDictionary t = topics.get(i);
			String title = t.objectForKey("Movie_Title").toString();
			if(title.toLowerCase().contains(k) || t.objectForKey("Movie_Description").toString().toLowerCase().contains(k))
			{
				b.append(b.charAt(b.length() - 1) == '[' ? "" : ",");
				b.append("{\"name\":").append(json(title)).append(",\"icon_path\":").append(json(t.objectForKey("Movie_Icon_URL").toString())).append(",\"url\":").append(json(urls.get(i))).append("}");
			}
		}
		return b.append("]}").toString();
	}
	
	/** Every topic title, sorted ignoring case, joined with ^. */
	private static String searchTerms() throws Exception
	{
		List<String> titles = new ArrayList<String>();
		for(NSDictionary t : topics(new ArrayList<String>()))
		{
			titles.add(t.objectForKey("Movie_Title").toString());
		}
		titles.sort(String.CASE_INSENSITIVE_ORDER);
		return String.join("^", titles);
	}
	
	/** info is the decoded "os_version=...&...&app_version_code=..." string the app sends. */
	private static String specs(String info)
	{
		String code = "0";
		for(String p : info.split("&"))
		{
			if(p.startsWith("app_version_code="))
			{
				code = p.substring(17);
			}
		}
		return "{\"version_code\":" + Integer.parseInt(specs.getProperty("version_code", code).trim())
			+ ",\"version_name\":" + json(specs.getProperty("version_name", ""))
			+ ",\"version_description\":" + json(specs.getProperty("version_description", ""))
			+ ",\"market_url\":" + json(specs.getProperty("market_url", ""))
			+ ",\"force_upgrade\":" + json(specs.getProperty("force_upgrade", "N"))
			+ ",\"display_count\":" + Integer.parseInt(specs.getProperty("display_count", "1").trim()) + "}";
	}
	
	private static String login(String username, String password)
	{
		if(password.equals(accounts.getProperty(username)))
		{
			return "{\"login_status\":0,\"sessionid\":" + json(UUID.randomUUID().toString()) + ",\"subscription\":\"full\",\"message\":\"\",\"account_type\":\"student\"}";
		}
		return "{\"login_status\":1,\"message\":\"Wrong username or password.\"}";
	}
	
	private static String json(String s)
	{
		StringBuilder b = new StringBuilder("\"");
		for(char c : s.toCharArray())
		{
			if(c == '"' || c == '\\')
			{
				b.append('\\').append(c);
			}
			else if(c < 0x20 || c > 0x7e)
			{
				b.append(String.format("\\u%04x", (int) c));
			}
			else
			{
				b.append(c);
			}
		}
		return b.append('"').toString();
	}
	
	private static void send(HttpExchange ex, int code, String type, String body) throws Exception
	{
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}
	
	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try(OutputStream o = ex.getResponseBody())
		{
			o.write(body);
		}
	}
}
