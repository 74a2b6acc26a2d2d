/*
 * Stand-in for the VEX upload API (https://API_SERVERURL:API_PORT/api/vex_api.php), which
 * can't be had here. A small HTTPS server on localhost that does the work of the three calls
 * VexApiClient makes: custom/token, disk/upload and custom/tokenproc. It holds only the
 * SERVICEID:TOKEN:USERID entries it is started with, decrypts the form fields with javax.crypto
 * itself (not through VexDES) and stores each upload as STORAGE/USERID/FILENAME.
 * Its certificate is stubs/localhost.p12 (CN=localhost), read from the working folder.
 *
 *   java stubs/VexApiStub.java PORT SERVICE_KEY STORAGE SERVICEID:TOKEN:USERID ...
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class VexApiStub
{
	private static final String KEYSTORE_PATH = "stubs/localhost.p12";
	private static final char[] KEYSTORE_PASS = "changeit".toCharArray();

	private static final Pattern PATTERN_NAME = Pattern.compile("; name=\"([^\"]*)\"");
	private static final Pattern PATTERN_FILENAME = Pattern.compile("; filename=\"([^\"]*)\"");

	/** one upload token the stand-in was started with */
	private static class Token
	{
		private String strUserId;
		private String strFileName;	// announced by custom/token, null before
		private long nFileSize;
		private String strResult;	// Y or N from custom/tokenproc: the token has ended
	}

	private HttpsServer httpsServer;
	private SecretKeySpec serviceKey;
	private File storageDir;
	private Map<String, Token> mapTokens = new HashMap<String, Token>();

	public VexApiStub(int nPort, String strServiceKey, File storage, String[] arrTokens) throws Exception
	{
		serviceKey = new SecretKeySpec(Arrays.copyOf(strServiceKey.getBytes(StandardCharsets.UTF_8), 24), "DESede");
		storageDir = storage;
		for (String strEntry : arrTokens)
		{
			String[] arrEntry = strEntry.split(":");
			Token token = new Token();
			token.strUserId = arrEntry[2];
			mapTokens.put(arrEntry[0] + ":" + arrEntry[1], token);
		}

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream fis = new FileInputStream(KEYSTORE_PATH);
		keyStore.load(fis, KEYSTORE_PASS);
		fis.close();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, KEYSTORE_PASS);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagers.getKeyManagers(), null, null);

		httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		httpsServer.createContext("/api/vex_api.php", this::handle);
		httpsServer.start();
	}

	public int getPort()
	{
		return httpsServer.getAddress().getPort();
	}

	/** Y or N as custom/tokenproc reported it, null while the token is open */
	public synchronized String getResult(String strServiceId, String strToken)
	{
		Token token = mapTokens.get(strServiceId + ":" + strToken);
		return token == null ? null : token.strResult;
	}

	public void stop()
	{
		httpsServer.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> mapFields = new HashMap<String, String>();
		String strAnswer;
		try
		{
			byte[] bFile = readForm(exchange, mapFields);
			strAnswer = answer(mapFields, bFile);
		}
		catch (Exception e)
		{
			System.out.println("request failed: " + e);
			strAnswer = error("E900", "request failed");
		}
		System.out.println(mapFields.get("mainCD") + "/" + mapFields.get("subCD") + " " + strAnswer);

		byte[] bAnswer = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + strAnswer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, bAnswer.length);
		OutputStream outputStream = exchange.getResponseBody();
		outputStream.write(bAnswer);
		outputStream.close();
	}

	/**
	 * Reads the multipart/form-data body into decrypted fields; the file part's
	 * name goes in as "upload_filename", its bytes are returned.
	 */
	private byte[] readForm(HttpExchange exchange, Map<String, String> mapFields) throws Exception
	{
		String strType = exchange.getRequestHeaders().getFirst("Content-Type");
		String strBoundary = "--" + strType.substring(strType.indexOf("boundary=") + 9);
		// ISO-8859-1 keeps one char for each byte, so the file's bytes come back unchanged
		String strBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String[] arrParts = strBody.split(Pattern.quote(strBoundary));
		byte[] bFile = null;

		// arrParts[0] is what stands before the first boundary
		for (int i = 1; i < arrParts.length && !arrParts[i].startsWith("--"); i++)
		{
			int nHeadEnd = arrParts[i].indexOf("\r\n\r\n");
			String strHead = arrParts[i].substring(0, nHeadEnd);
			String strData = arrParts[i].substring(nHeadEnd + 4, arrParts[i].length() - 2);
			Matcher matchName = PATTERN_NAME.matcher(strHead);
			Matcher matchFileName = PATTERN_FILENAME.matcher(strHead);
			if (!matchName.find())
			{
				continue;
			}
			if (matchFileName.find())
			{
				byte[] bName = matchFileName.group(1).getBytes(StandardCharsets.ISO_8859_1);
				mapFields.put("upload_filename", new String(bName, StandardCharsets.UTF_8));
				bFile = strData.getBytes(StandardCharsets.ISO_8859_1);
			}
			else
			{
				mapFields.put(matchName.group(1), decrypt(URLDecoder.decode(strData.trim(), StandardCharsets.UTF_8)));
			}
		}
		return bFile;
	}

	private String decrypt(String strValue) throws Exception
	{
		if (strValue.isEmpty())
		{
			return "";
		}
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, serviceKey);
		return new String(cipher.doFinal(Base64.getDecoder().decode(strValue)), StandardCharsets.UTF_8);
	}

	private String answer(Map<String, String> mapFields, byte[] bFile) throws IOException
	{
		String strCall = mapFields.get("mainCD") + "/" + mapFields.get("subCD");
		Token token = mapTokens.get(mapFields.get("service_id") + ":" + mapFields.get("token"));

		if (strCall.equals("custom/token"))
		{
			if (token == null || token.strResult != null)
			{
				return error("E101", "unknown or ended token");
			}
			token.strFileName = mapFields.get("filename");
			token.nFileSize = Long.parseLong(mapFields.get("filesize"));
			return success("<info name=\"uid\">" + token.strUserId + "</info>");
		}

		if (strCall.equals("disk/upload"))
		{
			String strUserId = mapFields.get("userid");
			String strFileName = mapFields.get("upload_filename");
			for (Token held : mapTokens.values())
			{
				if (held.strUserId.equals(strUserId) && held.strResult == null && strFileName != null
						&& strFileName.equals(held.strFileName))
				{
					if (bFile.length != held.nFileSize)
					{
						return error("E202", "file size differs from the announced size");
					}
					File userDir = new File(storageDir, strUserId);
					userDir.mkdirs();
					Files.write(new File(userDir, strFileName).toPath(), bFile);
					return success("");
				}
			}
			return error("E201", "no authorised token for this user and file");
		}

		if (strCall.equals("custom/tokenproc"))
		{
			if (token == null || token.strFileName == null || token.strResult != null)
			{
				return error("E301", "unknown, unauthorised or ended token");
			}
			token.strResult = mapFields.get("result");
			return success("");
		}

		return error("E900", "unknown call");
	}

	private String success(String strInfo)
	{
		return "<vexapi><result>SUCCESS</result>" + strInfo + "</vexapi>";
	}

	private String error(String strCode, String strMessage)
	{
		return "<vexapi><result>FAIL</result><errCode>" + strCode + "</errCode><errMsg>" + strMessage + "</errMsg></vexapi>";
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 4)
		{
			System.out.println("java stubs/VexApiStub.java PORT SERVICE_KEY STORAGE SERVICEID:TOKEN:USERID ...");
			return;
		}
		VexApiStub stub = new VexApiStub(Integer.parseInt(args[0]), args[1], new File(args[2]),
				Arrays.copyOfRange(args, 3, args.length));
		System.out.println("VEX API stand-in on https://localhost:" + stub.getPort() + "/api/vex_api.php");
	}
}
