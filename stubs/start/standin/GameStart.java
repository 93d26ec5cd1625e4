package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caldaza.component.GameConfigManager;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The start: launches AppActivity under Robolectric with the platform server stand-in on
 * 127.0.0.1, then plays the Lua scripts' part with each line of the requests file (the system
 * property "requests", stubs/requests.txt by default) and prints what reaches the scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void play() throws Exception {
		PlatformServer server = new PlatformServer(0, new File("stubs/platform-config.json"));
		System.setProperty("caldaza.base.url", "http://127.0.0.1:" + server.start() + "/plf");
		try {
			Robolectric.buildActivity(AppActivity.class).setup();
			settle(() -> GameConfigManager.getInstance().getGameConfig() != null);
			System.out.println("game config " + (GameConfigManager.getInstance().getGameConfig() != null ? "loaded" : "missing"));
			AppActivity.checkInitSdk();
			AppActivity.getRet();
			for (String line : Files.readAllLines(new File(System.getProperty("requests", "stubs/requests.txt")).toPath())) {
				if (line.trim().isEmpty()) {
					continue;
				}
				System.out.println("scripts -> " + line);
				int before = Cocos2dxLuaJavaBridge.delivered.size();
				AppActivity.doSdkReq(line);
				settle(() -> {
					AppActivity.getRet();
					return Cocos2dxLuaJavaBridge.delivered.size() > before;
				});
			}
		} finally {
			server.stop();
		}
	}

	private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !done.getAsBoolean();) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
