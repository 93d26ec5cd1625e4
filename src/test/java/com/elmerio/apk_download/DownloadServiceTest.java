/*
 * Tests the service that downloads the game's OBB file from a local HTTP server: a full download
 * with rising progress broadcasts, stopping and resuming from the byte count kept in the database,
 * retrying after a stall, resuming after the game is closed, and giving up after one retry when
 * the server is down or has no file. startDownloads runs before each test. It starts the shared
 * DownloadServer once, resets the service's static state and the OBB file, creates the service and
 * records every broadcast in got. until pumps queued service starts and the main looper, and
 * extras reads one int extra from the recorded broadcasts.
 */
package com.elmerio.apk_download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.solririo.utils.GlobalConst;

import org.cocos2dx.lua.GameTestBase;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import standin.DownloadServer;

public class DownloadServiceTest extends GameTestBase {

	/**
	 * Filled once from a fixed seed, so every test serves and compares the same 200 KiB.
	 */
	private static final byte[] OBB = new byte[200 * 1024];
	/**
	 * Static, so the server is started once and shared by all tests in the class.
	 */
	private static DownloadServer files;
	private static String filesUrl;
	/**
	 * Every broadcast the service sent during the test, in arrival order.
	 */
	private final List<Intent> got = new ArrayList<Intent>();
	private Application app;
	private ServiceController<DownloadService> service;
	/**
	 * Start ids handed to startCommand; also the count of starts the service has received.
	 */
	private int starts;
	private File obb;

	@Before
	public void startDownloads() throws Exception {
		if (files == null) {
			new Random(11).nextBytes(OBB);
			files = new DownloadServer(0);
			filesUrl = "http://127.0.0.1:" + files.start() + "/check";
		}
		// Set again for each test because serverDownRetriesOnceThenStops points the property at a
		// closed port.
		System.setProperty(ObbHelper.SERVER_PROPERTY, filesUrl);
		files.setFile(OBB);
		files.requests.clear();
		// The service keeps its task, init flag and retry count in statics that outlive a test;
		// resetting them gives each test a fresh service with retry count 2.
		setStatic("mTask", null);
		setStatic("mIniting", false);
		setStatic("retryCnt", 2);
		app = RuntimeEnvironment.getApplication();
		obb = new File(ObbHelper.getInstance().getObbPath());
		// Android/obb is there on a device; the service makes only the game's folder in it
		obb.getParentFile().getParentFile().mkdirs();
		// Removing the file means no bytes carry over from the previous test.
		obb.delete();
		service = Robolectric.buildService(DownloadService.class).create();
		IntentFilter filter = new IntentFilter(DownloadService.ACTION_STATE);
		filter.addAction(DownloadService.ACTION_UPDATE);
		filter.addAction(DownloadService.ACTION_RETRY);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Test
	public void fullDownload() throws Exception {
		startGame();
		// Waits for the 100 percent update; then the file must equal OBB byte for byte, the first
		// broadcast must be a state change, and progress must rise strictly over more than two
		// steps.
		until(() -> extras(DownloadService.ACTION_UPDATE, "finished").contains(100));
		assertArrayEquals(OBB, Files.readAllBytes(obb.toPath()));
		assertEquals(DownloadService.ACTION_STATE, got.get(0).getAction());
		List<Integer> progress = extras(DownloadService.ACTION_UPDATE, "finished");
		assertTrue(progress.size() > 2);
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.get(i) > progress.get(i - 1));
		}
		// The first request is the check, carrying source and version from GlobalConst as query
		// parameters.
		assertTrue(files.requests.get(0).startsWith("/check?source=" + GlobalConst.SOURCE + "&version=" + GlobalConst.VERSION));
	}

	@Test
	public void stopGoesOnFromTheSavedPlaceAndRepeatedStartsAreIgnored() throws Exception {
		// The server stops sending at half the file until released.
		files.holdAt(OBB.length / 2);
		startGame();
		send(DownloadService.ACTION_DOWNLOAD);
		until(() -> extras(DownloadService.ACTION_UPDATE, "finished").contains(50));
		// A second download start while the first is running must be ignored; stop then ends the
		// running download and keeps the bytes done so far in the database.
		send(DownloadService.ACTION_DOWNLOAD);
		send(DownloadService.ACTION_STOP);
		files.release();
		DBHelper db = new DBHelper(app);
		until(() -> db.getFinished(obb.getName()) > OBB.length / 2);
		long saved = db.getFinished(obb.getName());
		send(DownloadService.ACTION_DOWNLOAD);
		until(() -> extras(DownloadService.ACTION_UPDATE, "finished").contains(100));
		assertArrayEquals(OBB, Files.readAllBytes(obb.toPath()));
		// Exactly four requests reach the server, and the last asks for the range starting at the
		// saved count.
		assertEquals(4, files.requests.size());
		assertTrue(files.requests.get(3).endsWith(" bytes=" + saved + "-"));
		// extras gives one value per broadcast of the action, so this counts state broadcasts: two
		// in all, despite the repeated start.
		assertEquals(2, extras(DownloadService.ACTION_STATE, "none").size());
	}

	@Test
	public void stalledDownloadIsRetriedFromTheKeptPlace() throws Exception {
		// Holding at a quarter stalls the transfer until the service broadcasts a retry with count
		// 1; after release the retry asks for the range from the kept byte count.
		files.holdAt(OBB.length / 4);
		startGame();
		until(() -> !extras(DownloadService.ACTION_RETRY, "count").isEmpty());
		long kept = new DBHelper(app).getFinished(obb.getName());
		files.release();
		until(() -> extras(DownloadService.ACTION_UPDATE, "finished").contains(100));
		assertEquals(List.of(1), extras(DownloadService.ACTION_RETRY, "count"));
		assertTrue(files.requests.get(files.requests.size() - 1).endsWith(" bytes=" + kept + "-"));
		assertArrayEquals(OBB, Files.readAllBytes(obb.toPath()));
	}

	@Test
	public void gameClosedDuringTheDownloadGoesOnFromTheKeptPlaceAtTheNextStart() throws Exception {
		files.holdAt(OBB.length / 4);
		startGame();
		// The game is destroyed while the transfer is held; the service still retries, and the
		// next game start resumes from the kept count.
		controller.pause().stop().destroy();
		until(() -> !extras(DownloadService.ACTION_RETRY, "count").isEmpty());
		long kept = new DBHelper(app).getFinished(obb.getName());
		files.release();
		startGame();
		until(() -> extras(DownloadService.ACTION_UPDATE, "finished").contains(100));
		assertTrue(files.requests.get(files.requests.size() - 1).endsWith(" bytes=" + kept + "-"));
		assertArrayEquals(OBB, Files.readAllBytes(obb.toPath()));
		controller.pause().stop().destroy();
		// A third game start after the file is complete must send the service no start, so starts
		// stays unchanged after one pump.
		int started = starts;
		startGame();
		until(() -> true);
		assertEquals(started, starts);
	}

	@Test
	public void serverDownRetriesOnceThenStops() throws Exception {
		// Binding port 0 and closing it gives a port with nothing listening, so every connection
		// is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty(ObbHelper.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/check");
		startGame();
		until(() -> extras(DownloadService.ACTION_RETRY, "count").contains(0));
		// Retry broadcasts count down from 1 to 0, exactly two starts reach the service, and no
		// file is left behind.
		assertEquals(List.of(1, 0), extras(DownloadService.ACTION_RETRY, "count"));
		until(() -> true);
		assertEquals(2, starts);
		assertFalse(obb.exists());
	}

	@Test
	public void missingFileOnTheServerIsRetriedOnceThenStops() throws Exception {
		// With no file on the server, only two requests are made before the service stops.
		files.setFile(null);
		startGame();
		until(() -> extras(DownloadService.ACTION_RETRY, "count").contains(0));
		assertEquals(List.of(1, 0), extras(DownloadService.ACTION_RETRY, "count"));
		assertEquals(2, files.requests.size());
		assertFalse(obb.exists());
	}

	/** Runs the main looper, giving the service each start the game sent, until the condition holds. */
	private void until(BooleanSupplier condition) throws InterruptedException {
		waitFor(() -> {
			// Takes every queued service start; only those aimed at DownloadService are passed on,
			// each with a new start id.
			for (Intent start; (start = shadowOf(app).getNextStartedService()) != null;) {
				if (start.getComponent() != null && start.getComponent().getClassName().equals(DownloadService.class.getName())) {
					service.withIntent(start).startCommand(0, ++starts);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			return condition.getAsBoolean();
		});
	}

	private void send(String action) {
		// Starts the service directly with the given action and a FileInfo naming the OBB file.
		service.withIntent(new Intent(action).putExtra("fileInfo", new FileInfo(obb.getName()))).startCommand(0, ++starts);
	}

	/**
	 * The int extra of every recorded broadcast with this action, in arrival order, with -1 where
	 * the extra is missing.
	 */
	private List<Integer> extras(String action, String name) {
		List<Integer> values = new ArrayList<Integer>();
		for (Intent intent : got) {
			if (action.equals(intent.getAction())) {
				values.add(intent.getIntExtra(name, -1));
			}
		}
		return values;
	}

	/**
	 * Writes a private static of DownloadService through reflection.
	 */
	private static void setStatic(String name, Object value) throws Exception {
		Field field = DownloadService.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
