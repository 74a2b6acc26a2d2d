/*
 * Uploads one local file to a remote HTTPS API in three multipart POST exchanges and reports the
 * outcome. StartUpload drives the flow: SetEnvInfo reads paths, the properties file and fields
 * taken from the file name; GetServiceAuth sends the service id, token, name and size and stores
 * the returned user id; UploadFile posts the file bytes with that user id; SetEndUpload reports Y
 * or N. Each exchange opens a fresh connection with VexApiConnect, writes parts through the shared
 * writer and output stream, and then calls finish to close the body and read the XML reply, which
 * the getVexApiResult helpers inspect.
 */
package com.midanor.api.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VexApiClient {

	/**
	 * Multipart lines are separated by CRLF, which is what the boundary and header framing below
	 * expects.
	 */
	private static String LINE_FEED = "\r\n";

	/**
	 * Connection and streams for the request in progress; every call to VexApiConnect replaces all
	 * three, so only one request can be built at a time.
	 */
	private HttpsURLConnection httpConn;
	private String charset;
	private OutputStream outputStream;
	/**
	 * Wraps outputStream, so text parts and raw file bytes share one stream and must be flushed in
	 * order.
	 */
	private PrintWriter writer;
	private String boundary;
	private File sndFile;
	private String strSendFileName;
	private String strServiceID;
	private String strToken;
	private String strTimeStamp;
	private String strUserId;
	/**
	 * Decimal text of the file length, filled by SetEnvInfo and sent by GetServiceAuth.
	 */
	private String strFileSize;

	private String strNowProgramPath;
	private String strConfFilePath;
	private String strLogfilePath;
	
	private String strURL;
	private String strPort;
	
	private String strServerKey;

	/**
	 * Stays null until LoadConfFile succeeds; getValue returns an empty string while it is null.
	 */
	private Properties g_PropRead = null;
	
	public static class MyHostnameVerifier implements HostnameVerifier
	{
	    /**
	     * Delegates to whatever default verifier is installed at the moment of the check.
	     */
	    public boolean verify(String hostname, SSLSession session)
	    {
	        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	    }
	}
	
	/**
	 * The port stays "80" only until SetEnvInfo replaces it with API_PORT, which is an empty
	 * string if the key is missing.
	 */
	public VexApiClient(File srcFile)
	{
		sndFile = null;
		strSendFileName = "";
		strServiceID = "";
	    strToken = "";
	    strTimeStamp = "";
	    strUserId = "";
	    strFileSize = "";
	    strNowProgramPath = "";
	    strConfFilePath = "";
		strLogfilePath = "";
		strURL = "";
		strPort = "80";
	    strServerKey = "";
		sndFile = srcFile;
	}
	
	/**
	 * Errors go to both the console and the log file, while _DEBUG_STR writes only to the log
	 * file.
	 */
	public void _ERRLOG_STR(String strMessage)
	{
		System.out.println(strMessage);
		WriteFileLog(strMessage);
	}
	
	public void _DEBUG_STR(String strMessage)
	{
			WriteFileLog(strMessage);
	}
	

	/**
	 * Reopens the file in append mode on every call, so each message is one timestamped line. Any
	 * IOException, including failure to open the path, sends the message to standard output
	 * instead.
	 */
	public void WriteFileLog(String msg) {
		try {
				SimpleDateFormat formatter = new SimpleDateFormat("[MM-dd HH:mm:ss-SSS]");

				String strDate = formatter.format(new Date());
								
				StringBuffer bufLogMsg = new StringBuffer();
				
				
				BufferedWriter bw = new BufferedWriter(new FileWriter(strLogfilePath, true));
				bufLogMsg.append(strDate);
				bufLogMsg.append(msg);
				bw.write(bufLogMsg.toString());
				bw.newLine();
				bw.close();    

		} catch (IOException e) {
		    System.out.println("DEBUG STR:"+msg);
			System.out.println("Error Opening file...."  + e);
		}
	}
	
	/**
	 * Whitespace-only text counts as empty, so "  " returns true just like null.
	 */
	public boolean isEmptyStr(String strNum) {

		if (strNum == null) {
			return true;

		} else {
			if (strNum.trim().equals("")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns false without touching g_PropRead when the file is missing; a later read failure
	 * leaves g_PropRead as a new, partly loaded or empty table.
	 */
	public boolean LoadConfFile(String FilePath) {
		File srcFile = new File(FilePath);

		if (!srcFile.exists()) {
			return false;
		}

		g_PropRead = new Properties();

		try {

			InputStream fis = new FileInputStream(FilePath);
			g_PropRead.load(fis);

			fis.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Values are trimmed, and a missing or blank key gives an empty string rather than null.
	 */
	public String getValue(String strKey) {

		if (g_PropRead == null) {
			return "";
		}
		
		String strTmp = g_PropRead.getProperty(strKey);
		
	
		try {
			
			if (isEmptyStr(strTmp)) {
				return "";
			}
	
			strTmp = strTmp.trim();
			// Properties.load(InputStream) reads bytes as ISO-8859-1, so re-encoding to those
			// bytes and decoding as UTF-8 recovers UTF-8 text in the file: two UTF-8 bytes that
			// load as two Latin-1 characters become one character again.
			strTmp = new String(strTmp.getBytes("ISO-8859-1"), "UTF-8");
	
			
			return strTmp;
		} catch (UnsupportedEncodingException ue) {
			ue.printStackTrace();
			return "";
		}
		

	}
	

	/**
	 * Must run before any add* or finish call, because it sets charset, boundary, writer and
	 * outputStream.
	 */
	public boolean VexApiConnect(String requestURL) {
		charset = "UTF-8";
		// Example boundary: "===1700000000000===", built from the current milliseconds so it is
		// unlikely to occur inside a part.
		boundary = "===" + System.currentTimeMillis() + "===";
		try {

			URL url = new URL(requestURL);
			httpConn = (HttpsURLConnection) url.openConnection();
	        httpConn.setHostnameVerifier(new MyHostnameVerifier());
			
			httpConn.setUseCaches(false);
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			// Chunked streaming lets the body be sent without knowing its total length in advance.
			httpConn.setChunkedStreamingMode(4096);
			httpConn.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);
			httpConn.setRequestProperty("User-Agent", "CodeJava Agent");
			httpConn.setRequestProperty("Test", "Bonjour");
			// Opening the output stream here starts the request, so request properties must be set
			// above this line.
			outputStream = httpConn.getOutputStream();
			writer = new PrintWriter(new OutputStreamWriter(outputStream,
					charset), true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Needs VexApiConnect first. It returns false only if the charset is unsupported, and a null
	 * value fails inside URLEncoder.
	 */
	public boolean addFormField(String name, String value) {

		String strValue = null;
		try {
			// Values are form-encoded before writing, so a '+' becomes "%2B" and a space becomes
			// '+'.
			strValue = URLEncoder.encode(value, charset);
			writer.write("--" + boundary);
			writer.write(LINE_FEED);
			writer.write("Content-Disposition: form-data; name=\"" + name + "\"");
			writer.write(LINE_FEED);
			writer.write("Content-Type: text/plain; charset=" + charset);
			writer.write(LINE_FEED);
			writer.write(LINE_FEED);
			writer.write(strValue);
			writer.write(LINE_FEED);
			writer.flush();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}


		return true;

	}
	

	/**
	 * Writes the part header as text, flushes it, and then copies the file in 4096-byte blocks
	 * straight to outputStream.
	 */
	public boolean addFilePart(String fieldName, File uploadFile, String strFileName ) {
		
		writer.write("--" + boundary);
		writer.write(LINE_FEED);
		writer.write("Content-Disposition: form-data; name=\"" + fieldName
				+ "\"; filename=\"" + strFileName + "\"");
		writer.write(LINE_FEED);
		writer.write("Content-Type: "
				+ URLConnection.guessContentTypeFromName(strFileName));
		writer.write(LINE_FEED);
		writer.write("Content-Transfer-Encoding: binary");
		writer.write(LINE_FEED);
		writer.write(LINE_FEED);
		// This flush must come before the raw byte copy, or buffered header text would land after
		// the file bytes.
		writer.flush();
		try {

			FileInputStream inputStream = new FileInputStream(uploadFile);
			byte[] buffer = new byte[4096];
			int bytesRead = -1;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		writer.flush();
		return true;

	}

	/**
	 * Writes a "name: value" line plus CRLF into the same body stream as the parts, ahead of the
	 * first boundary.
	 */
	public void addHeaderField(String name, String value) {
		writer.write(name + ": " + value);
		writer.write(LINE_FEED);
		writer.flush();
	}

	/**
	 * Returns the reply body, or null on a non-200 status or an IOException.
	 */
	public StringBuffer finish() {
		
		StringBuffer strBuf = new StringBuffer();
		
		// The CRLF ends the last part's data, and the closing boundary with its trailing "--"
		// marks the end of the multipart body.
		writer.write(LINE_FEED);
		writer.flush();
		
		writer.write("--" + boundary + "--");
		writer.write(LINE_FEED);
		// Closing the writer also closes outputStream, which completes the upload before the
		// response is read.
		writer.close();

		// checks server's status code first
		int status;

		try {
			status = httpConn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
	                        httpConn.getInputStream(), charset));
                
				 String line = null;
                 // Lines are appended without separators, so "a\nb" becomes "ab"; the XML parser
                 // still accepts this.
                 while ((line = reader.readLine()) != null) {
                	 strBuf.append(line);
                 }
					reader.close();
					httpConn.disconnect();
			} else {
				_DEBUG_STR("Server returned non-OK status: " + status);
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
			
		return strBuf;
	}

	
	
	/**
	 * Must run before the three request methods, because it fills the URL, port, key, ids and file
	 * name they send.
	 */
	public boolean SetEnvInfo()
	{
		
		strNowProgramPath = System.getProperty("user.dir");
		strConfFilePath = strNowProgramPath + File.separator + "VEXAPI.properties";
		strLogfilePath = strNowProgramPath + File.separator + "VEXAPI.log";
		
		// The system properties vex_cnf and vex_log, when set and not blank, override the default
		// paths under the working directory.
		String strConfFile = System.getProperty("vex_cnf");
		
		if (!isEmptyStr(strConfFile))
		{
			strConfFilePath = strConfFile;
		}
		
		String strLogFile = System.getProperty("vex_log");
		
		if (!isEmptyStr(strLogFile))
		{
			strLogfilePath = strLogFile;
		}
		
		if (!LoadConfFile(strConfFilePath))
		{
			_ERRLOG_STR("ERR Load Propertis: "+strConfFilePath);
			return false;
		}
	
		
		strPort		=  getValue("API_PORT");
		strURL				= getValue("API_SERVERURL");
	
		strServerKey = getValue("SERVICE_KEY");
		
		if (!sndFile.exists())
		{
			_ERRLOG_STR("ERR: Cannot find File:\t"+ sndFile.getName());
			return false;
		}

		// The limit is 2147483648 bytes (2^31), so a file of exactly that size passes and one byte
		// more is rejected.
		if (sndFile.length() > 2147483648L)
		{
			_ERRLOG_STR("ERR: Cannot Upload over 2GB file:\t"+ sndFile.getName() + " size:" + sndFile.length());
			return false;
		}
		
		// String.split drops trailing empty pieces, so "a_b_c_" yields three parts and is rejected
		// below.
		String[] arrFileName = sndFile.getName().split("_");
		
		if (arrFileName.length < 4)
		{
			_ERRLOG_STR("ERR FILE:\t"+ sndFile.getName());
			return false;
		}
		
		
		strServiceID = arrFileName[0];
		strToken	= arrFileName[1];
		strTimeStamp = arrFileName[2];
		
		
		// For "svc_tok_ts_name_part.txt" the parts are svc, tok, ts, name and part.txt, giving
		// "[API] ts_name_part.txt"; the service id and token are not part of the sent name.
		strSendFileName = "[API] "+arrFileName[2]+"_"+arrFileName[3];
		for( int i = 4 ; i < arrFileName.length ; i++)
		{
			strSendFileName += "_";
			strSendFileName += arrFileName[i];
		}

		
		strFileSize = ""+sndFile.length();
		
		
		_DEBUG_STR("-------------Send Info--------------------------");
		// the service key itself is never written to the log
		_DEBUG_STR("SERVICE_KEY:\t"+ (isEmptyStr(strServerKey) ? "" : "****"));
		_DEBUG_STR("SERVERURL:\t"+ strURL);
		_DEBUG_STR("PORT     :\t"+ strPort);
		_DEBUG_STR("");
		_DEBUG_STR("NOW  PATH:\t"+ strNowProgramPath);
		_DEBUG_STR("CONF PATH:\t"+ strConfFilePath);
		_DEBUG_STR("LOG  PATH:\t"+ strLogfilePath);
		_DEBUG_STR("");
		_DEBUG_STR("SERVICEID:\t"+ strServiceID);
		_DEBUG_STR("KEY      :\t"+ strToken);
		_DEBUG_STR("TIMESTAMP:\t"+ strTimeStamp);
		_DEBUG_STR("FILENAME :\t"+ strSendFileName);
		_DEBUG_STR("FileSize :\t"+ strFileSize +" bytes");
		_DEBUG_STR("------------------------------------------------");
		
		return true;
	}
	
	/**
	 * Depends on GetServiceAuth having set strUserId. Only form-field failures and reply problems
	 * return false here; the result of addFilePart is not checked.
	 */
	public boolean UploadFile()
	{
		String strWebApiURL = "https://"+strURL+":"+strPort+"/api/vex_api.php";
		// Every form value is passed through vexDes.Encrypt with the service key before it is
		// form-encoded.
		VexDES vexDes = new VexDES();
		vexDes.SetKey(strServerKey);
		
		if (!VexApiConnect(strWebApiURL))
		{
			return false;
		}
		
		addHeaderField("User-Agent", "CodeJava");
		addHeaderField("Test-Header", "Header-Value");

		if (!addFormField("mainCD", vexDes.Encrypt("disk")))
		{
			return false;
		}
		
		if (!addFormField("subCD", vexDes.Encrypt("upload")))
		{
			return false;
		}
		
		if (!addFormField("returnVal", vexDes.Encrypt("xml")))
		{
			return false;
		}
		
		if (!addFormField("userid", vexDes.Encrypt(strUserId)))
		{
			return false;
		}
		
	
		addFilePart("fileUpload", sndFile, strSendFileName);
		
		StringBuffer strBuff = finish();
		
		if (strBuff == null)
		{
			_DEBUG_STR("ERR Get Resonse");
			return false;
		}
		
		Document document = null;
		InputSource is;
		
		try {
			is = new InputSource(new StringReader(strBuff.toString()));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Disallowing DOCTYPE declarations makes the parse fail on any reply that contains
			// one.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			document = builder.parse(is);
			
			// On a non-success reply, the errCode and errMsg elements must exist, or the lookup
			// fails with a NullPointerException.
			if (getVexApiResult(document))
			{
				return true;
			}
			else
			{
				_ERRLOG_STR("ERR CODE="+getVexApiResult(document, "errCode")+":"+getVexApiResult(document, "errMsg"));
				return false;
			}
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		
		return false;
	}
	
	
	/**
	 * Sends the service id, token, file name and file size for authorization
	 * and stores the returned user id.
	 */
	public boolean GetServiceAuth()
	{
		String strWebApiURL = "https://"+strURL+":"+strPort+"/api/vex_api.php";
		VexDES vexDes = new VexDES();
		vexDes.SetKey(strServerKey);
		
		if (!VexApiConnect(strWebApiURL))
		{
			return false;
		}
		
		addHeaderField("User-Agent", "CodeJava");
		addHeaderField("Test-Header", "Header-Value");

		addFormField("mainCD", vexDes.Encrypt("custom"));
		addFormField("subCD", vexDes.Encrypt("token"));
		addFormField("returnVal", vexDes.Encrypt("xml"));
		addFormField("service_id", vexDes.Encrypt(strServiceID));
		addFormField("token", vexDes.Encrypt(strToken));
		addFormField("filename", vexDes.Encrypt(strSendFileName));
		addFormField("filesize", vexDes.Encrypt(strFileSize));
		
		StringBuffer strBuff = finish();
		
		if (strBuff == null)
		{
			_DEBUG_STR("ERR Get Resonse");
			return false;
		}
		
		Document document = null;
		InputSource is;
		
		try {
			is = new InputSource(new StringReader(strBuff.toString()));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			document = builder.parse(is);
			
			if (getVexApiResult(document))
			{
				// Takes the text of the first info element that has an attribute whose value is
				// "uid" in any case, or an empty string if none matches.
				strUserId = getVexApiTagFromTitle(document, "info", "uid");
				_DEBUG_STR("TARGET USER:"+strUserId);
				
				return true;
			}
			else
			{
				// Unlike UploadFile, this failure goes only to the console and not to the log
				// file.
				System.out.println("ERR CODE="+getVexApiResult(document, "errCode")+":"+getVexApiResult(document, "errMsg"));
				return false;
			}
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
	
		

		
		return false;
	}
	
	/**
	 * Sends the upload outcome ("Y" or "N") for the same service id and token, using the same
	 * reply handling as GetServiceAuth.
	 */
	public boolean SetEndUpload(String strResult)
	{
		String strWebApiURL = "https://"+strURL+":"+strPort+"/api/vex_api.php";
		VexDES vexDes = new VexDES();
		vexDes.SetKey(strServerKey);
		
		if (!VexApiConnect(strWebApiURL))
		{
			return false;
		}
		
		addHeaderField("User-Agent", "CodeJava");
		addHeaderField("Test-Header", "Header-Value");

		addFormField("mainCD", vexDes.Encrypt("custom"));
		addFormField("subCD", vexDes.Encrypt("tokenproc"));
		addFormField("returnVal", vexDes.Encrypt("xml"));
		addFormField("service_id", vexDes.Encrypt(strServiceID));
		addFormField("token", vexDes.Encrypt(strToken));
		addFormField("result", vexDes.Encrypt(strResult));
		
		StringBuffer strBuff = finish();
		
		if (strBuff == null)
		{
			_DEBUG_STR("ERR Get Resonse");
			return false;
		}
		
		Document document = null;
		InputSource is;
		
		try {
			is = new InputSource(new StringReader(strBuff.toString()));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			document = builder.parse(is);
			
			if (getVexApiResult(document))
			{
				return true;
			}
			else
			{
				System.out.println("ERR CODE="+getVexApiResult(document, "errCode")+":"+getVexApiResult(document, "errMsg"));
				return false;
			}
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	 /**
	  * True if any result element's first child node reads SUCCESS in any case. Each result
	  * element must have a child node, or the call fails with a NullPointerException.
	  */
	 public boolean getVexApiResult(Document doc)
	 {
		 NodeList nodeList = doc.getElementsByTagName("result");
		 
		 for (int i = 0; i < nodeList.getLength(); i++) {
			Node ValueNode = nodeList.item(i).getChildNodes().item(0);
		    if (ValueNode.getNodeValue().equalsIgnoreCase("SUCCESS"))
		    {
		    	return true;
		    }
		 }
		 
		 return false;
	 }
	 
	 /**
	  * Returns the first child value of the first element with tagName. The element and its child
	  * must exist.
	  */
	 public String getVexApiResult(Document doc, String tagName)
	 {
		 NodeList nodeList = doc.getElementsByTagName(tagName);
		 
		Node ValueNode = nodeList.item(0).getChildNodes().item(0);
		return ValueNode.getNodeValue();
	 }
	
	 
	 /**
	  * Logs each attribute value of every matching element, paired with the element's first child
	  * value.
	  */
	 public  void printAttribute(Document doc, String tagName) {
	        NodeList nodeList = doc.getElementsByTagName(tagName);
	        _DEBUG_STR("NODE LENGTH = "+nodeList.getLength());
	        for (int i = 0; i < nodeList.getLength(); i++) {

	            Node ValueNode = nodeList.item(i).getChildNodes().item(0);
	            NamedNodeMap attrMap = nodeList.item(i).getAttributes();
	            for (int j = 0; j < attrMap.getLength(); j++) {
	                Node node = attrMap.item(j);
	                
	                _DEBUG_STR("Attr name:"+node.getNodeValue() + "  Attr Value:"+ValueNode.getNodeValue());
	                
	            }
	        }
	        return;
	    }
	
	 /**
	  * Attribute lines go to the log, and the child value goes to standard output; "null" is
	  * printed for empty elements.
	  */
	 public  void printInfo(Document doc, String tagName) {
	        NodeList nodeList = doc.getElementsByTagName(tagName);
	        _DEBUG_STR("NODE LENGTH = "+nodeList.getLength());
	        for (int i = 0; i < nodeList.getLength(); i++) {
	            
	        	Node ValueNode = nodeList.item(i).getChildNodes().item(0);
	            NamedNodeMap attrMap = nodeList.item(i).getAttributes();
	            for (int j = 0; j < attrMap.getLength(); j++) {
	               
	            	Node node = attrMap.item(j);
	                _DEBUG_STR(" NODELINE["+i+"] ATTRLINE["+j+"]\t Attr name:"+node.getNodeName()+"\t Attr Value:"+node.getNodeValue());
	                if (ValueNode != null)
	                {
	                	System.out.println("\t Value:"+ValueNode.getNodeValue());
	                }
	                else
	                {
	                	System.out.println("\t Value: null");
	                }
	            }
	        }
	        return;
	    }

	 /**
	  * Matches on attribute values and not attribute names, so both <info name="uid">42</info> and
	  * <info k="UID">42</info> return "42" for key "uid".
	  */
	 public  String getVexApiTagFromTitle(Document doc, String tagName, String strKey) {
	        
		 String strRet = "";
		 NodeList nodeList = doc.getElementsByTagName(tagName);
	        
	        for (int i = 0; i < nodeList.getLength(); i++) {
	            
	        	Node ValueNode = nodeList.item(i).getChildNodes().item(0);
	            NamedNodeMap attrMap = nodeList.item(i).getAttributes();
	            for (int j = 0; j < attrMap.getLength(); j++) {
	               
	                Node node = attrMap.item(j);
	                if (node.getNodeValue().equalsIgnoreCase(strKey))
	                {
	                	return ValueNode.getNodeValue();
	                }
	            }
	        }
	        
	        return strRet;
	    }
	 
	public boolean StartUpload()
	{
		 // SetEnvInfo replaces this value with SERVICE_KEY from the properties file, or with an
		 // empty string if that key is missing.
		 strServerKey = "YOUR_SERVICE_KEY";
		 
		
		if (!SetEnvInfo())
		{
			_ERRLOG_STR("ERR: Init porcess");
			return false;
		}
		
		if (!GetServiceAuth())
		{
			_ERRLOG_STR("ERR: Auth process");
			return false;
		}
		String strUploadResult = "Y";
		_DEBUG_STR("UpLoad Start:\t"+ sndFile.getName());
		// Upload failure does not stop the flow, because SetEndUpload still reports "N" to the
		// server.
		if (!UploadFile())
		{
			_ERRLOG_STR("ERR: Upload process");
			strUploadResult = "N";
		}
		_DEBUG_STR("UpLoad END:\t"+ sndFile.getName());
		if (!SetEndUpload(strUploadResult))
		{
			_ERRLOG_STR("ERR: Finish process");
			return false;
		}
		
		if (strUploadResult.equals("Y"))
		{
			// The source file is deleted only after the upload succeeded and the end report was
			// accepted.
			if (!sndFile.delete())
			{
				_ERRLOG_STR("ERR Delete OrgFile:\t"+ sndFile.getName());
				return false;
			}
		}
	
		// True only when the upload, the end report and the delete all succeeded.
		return strUploadResult.equals("Y");
	}

	/**
	 * Uploads the single file given as the only argument.
	 */
	public static void main(String[] args) {
		boolean	bPrintArg = false;
		
		// Exactly one argument runs an upload; any other count prints the usage line.
		if (args.length == 1)
		{
			File srcFile = new File(args[0]);
			
			if (!srcFile.exists())
			{
				 System.out.println("ERR: Cannot find File:"+ args[0]);
				return;
			}
			
			VexApiClient vexClient = new VexApiClient(srcFile);
			
			if (!vexClient.StartUpload())
			{
				System.out.println("ERR:"+ args[0]);
			}
			else
			{
				System.out.println("SUCESS:"+ args[0]);
			}
		}
		else
		{
			bPrintArg = true;
		}
		
		
		if (bPrintArg)
		{
			System.out.println("[JAVAPATH] -jar VexApiClient.jar [SENDFILEPATH]");
		}
		
		return;
	
	}

}
