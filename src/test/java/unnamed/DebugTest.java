package unnamed;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class DebugTest
{
  @Test
  public void aDebugPropertyOpensItsMapAtItsTile() throws Exception
  {
    // Only this JVM may see a /debug.property, so it is put in place for the start only.
    Path property = Paths.get("target/test-classes/debug.property");
    // The file is copied to the classpath root only for the start and deleted in finally, so later
    // starts in this JVM do not find it.
    Files.copy(Paths.get("target/test-classes/debug/debug.property"), property, StandardCopyOption.REPLACE_EXISTING);
    try {
      Phone.start();
      Phone.waitUntil(() -> Game2.instance.currentScreen == Game2.instance.scene);
    } finally {
      Files.delete(property);
    }
    Level level = Game2.instance.scene;
    assertEquals("field", level.mapName);
    // 16-pixel tiles: column 1, row 4.
    assertEquals(16, level.hero.x);
    assertEquals(4 * 16, level.hero.y);
    // The tablet to the east ends the game; the left soft key returns to the main menu.
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertTrue(Game2.instance.currentScreen instanceof MainMenu);
    // 16 is the end page. LEFT_SOFT goes from it to entry 2.
    assertEquals(16, MainMenu.state);
    Phone.press(Phone.LEFT_SOFT);
    assertEquals(2, MainMenu.state);
  }
}
