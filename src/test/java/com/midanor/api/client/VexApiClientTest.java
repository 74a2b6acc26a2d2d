/*
 * Drives VexApiClient.StartUpload end to end against a VexApiStub HTTPS server on localhost, then
 * checks the stored copy, the Y or N result the stub recorded and whether the sent file is still
 * there. All tests share one server, one storage folder and one settings file under a class-wide
 * temp folder, and pointAtTempDir resets the vex_cnf and vex_log properties before each test.
 */
package com.midanor.api.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.VexApiStub;

/**
 * Uploads through the client's own StartUpload, as main calls it, against the API's stand-in.
 */
public class VexApiClientTest
{
	private static final String SERVICE_KEY = "TEST-SERVICE-KEY-0123456789";

	/**
	 * Static, so JUnit creates it once, before startStandIn, and every test uses the same folder.
	 */
	@TempDir
	static File tempDir;

	private static VexApiStub stub;
	private static File storageDir;

	@BeforeAll
	static void startStandIn() throws Exception
	{
		storageDir = new File(tempDir, "storage");
		// Port 0 lets the system pick a free port, and each entry maps SERVICEID:TOKEN to the user
		// folder that receives the upload.
		stub = new VexApiStub(0, SERVICE_KEY, storageDir, new String[] { "SVC1:TOKEN1:user1", "SVC1:TOKEN2:user2" });
		// The settings carry the port actually bound and the key the stub decrypts form fields
		// with, so both must match.
		String strSettings = "API_SERVERURL=localhost\nAPI_PORT=" + stub.getPort() + "\nSERVICE_KEY=" + SERVICE_KEY + "\n";
		Files.writeString(new File(tempDir, "VEXAPI.properties").toPath(), strSettings);
	}

	@AfterAll
	static void stopStandIn()
	{
		stub.stop();
	}

	@BeforeEach
	void pointAtTempDir()
	{
		// Reset before each test because keepsTheFileWhenTheUploadCannotRun points vex_cnf at a
		// missing file.
		System.setProperty("vex_cnf", new File(tempDir, "VEXAPI.properties").getPath());
		System.setProperty("vex_log", new File(tempDir, "VEXAPI.log").getPath());
	}

	private File writeFile(String strName, String strText) throws Exception
	{
		File sndFile = new File(tempDir, strName);
		Files.writeString(sndFile.toPath(), strText);
		return sndFile;
	}

	@Test
	public void uploadsTheFileAndDeletesIt() throws Exception
	{
		File sndFile = writeFile("SVC1_TOKEN1_20261217_report_v2.txt", "monthly report\n");
		byte[] bSent = Files.readAllBytes(sndFile.toPath());

		assertTrue(new VexApiClient(sndFile).StartUpload());

		// The expected name drops the leading service and token fields, keeps the rest including
		// its inner underscore, and gets "[API] " in front.
		File storedFile = new File(storageDir, "user1" + File.separator + "[API] 20261217_report_v2.txt");
		assertArrayEquals(bSent, Files.readAllBytes(storedFile.toPath()));
		assertEquals("Y", stub.getResult("SVC1", "TOKEN1"));
		assertFalse(sndFile.exists());
	}

	@Test
	public void keepsTheFileWhenTheUploadCannotRun() throws Exception
	{
		PrintStream stdOut = System.out;
		ByteArrayOutputStream bufOut = new ByteArrayOutputStream();
		// NOSUCHTOKEN is not among the stub's tokens, so the stub answers custom/token with FAIL.
		File sndFile = writeFile("SVC1_NOSUCHTOKEN_20261217_report.txt", "report\n");
		try
		{
			// The finally block restores System.out even if the assertion fails.
			System.setOut(new PrintStream(bufOut, true, "UTF-8"));
			assertFalse(new VexApiClient(sndFile).StartUpload());
		}
		finally
		{
			System.setOut(stdOut);
		}
		assertTrue(bufOut.toString(StandardCharsets.UTF_8).contains("ERR CODE="));
		assertTrue(sndFile.exists());

		assertFalse(new VexApiClient(writeFile("SVC1_TOKEN1_report.txt", "report\n")).StartUpload());

		System.setProperty("vex_cnf", new File(tempDir, "missing.properties").getPath());
		assertFalse(new VexApiClient(writeFile("SVC1_TOKEN1_20261217_other.txt", "other\n")).StartUpload());
	}

	@Test
	public void reportsNWhenTheStandInRefusesTheFile() throws Exception
	{
		// a plain file where user2's storage folder should be: the stand-in cannot store the upload
		storageDir.mkdirs();
		// The stub's write into user2 then fails and it answers FAIL, so the client is expected to
		// report N and keep the file.
		Files.writeString(new File(storageDir, "user2").toPath(), "");
		File sndFile = writeFile("SVC1_TOKEN2_20261217_report.txt", "report\n");

		assertFalse(new VexApiClient(sndFile).StartUpload());
		assertEquals("N", stub.getResult("SVC1", "TOKEN2"));
		assertTrue(sndFile.exists());
	}
}
