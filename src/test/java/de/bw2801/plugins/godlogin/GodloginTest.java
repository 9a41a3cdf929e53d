package de.bw2801.plugins.godlogin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GodloginTest {
  /**
   * JUnit gives each test a fresh empty folder, so files written there carry over between run
   * calls within one test but never between tests.
   */
  @TempDir
  File dir;

  private String run(String... lines) throws Exception {
    File out = new File(dir, "out.txt");
    // Starts the server with the same Java runtime, passing the plugin's classes folder as the
    // only plugin, so the project and the stubs jar must be built first; standard output and
    // errors both go to out.txt.
    Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
        new File("stubs/target/bukkit-stand-in-1.0-jar-with-dependencies.jar").getAbsolutePath(),
        new File("target/classes").getAbsolutePath()).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
    Writer in = new OutputStreamWriter(server.getOutputStream());
    for (String line : lines) {
      // A line "until X" is not sent to the server: it polls the output for X every 100 ms and
      // gives up silently after 100 tries (about 10 s), so later lines can wait for delayed tasks
      // such as the end of godmode.
      if (line.startsWith("until ")) {
        for (int i = 0; i < 100 && !read(out).contains(line.substring(6)); i++) {
          Thread.sleep(100);
        }
      } else {
        in.write(line + "\n");
        in.flush();
      }
    }
    // Closing standard input makes the server's readLine return null, which ends its loop,
    // disables the plugins and lets the process exit; the test fails if that takes more than 20 s.
    in.close();
    assertTrue(server.waitFor(20, TimeUnit.SECONDS));
    return read(out);
  }

  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  private File config() {
    return new File(dir, "plugins/GodLogin/config.yml");
  }

  private void replaceInConfig(String value, String replacement) throws Exception {
    Files.write(config().toPath(), read(config()).replace(value, replacement).getBytes("UTF-8"));
  }

  /**
   * Each search starts just after the previous match, so the texts must appear in the given order
   * without overlap, and a text listed twice must appear twice.
   */
  private static void assertSeen(String out, String... texts) {
    int at = 0;
    for (String text : texts) {
      at = out.indexOf(text, at);
      assertTrue(at >= 0, "'" + text + "' not in order in:\n" + out);
      at += text.length();
    }
  }

  @Test
  void enableWritesDefaultsAndUsesChangedConfig() throws Exception {
    // With no input the server only enables and then disables the plugin, which leaves the default
    // config on disk.
    assertSeen(run(), "GodLogin v1.0 enabled!", "GodLogin v1.0 disabled!");
    assertSeen(read(config()), "config:\n  first-login:\n    enabled: true\n    seconds: 900\n",
        "  commands:\n    enabled: true\n    god: god %player\n", "  player:\n    deal-damage: false\n",
        "      god:\n        string: '%player is now in godmode for %time seconds.'\n        enabled: false\n",
        "    ungod:\n      string: You are no longer in godmode.\n      enabled: true\n");
    // String.replace changes every occurrence of the text, and the next run loads the edited file.
    replaceInConfig("enabled: false", "enabled: true");
    assertSeen(run("join Bob"), "\n[GodLogin] Bob is now in godmode for 900 seconds.");
  }

  @Test
  void firstJoinGivesGodmodeForTheTime() throws Exception {
    // With a 1-second time the first damage is cancelled and health stays 20; after the end
    // message the same damage lands, 20 - 5 = 15.
    assertSeen(run("gl set time 1", "join Alice", "damage Alice 5", "until no longer in godmode", "damage Alice 5"),
        "\n[GodLogin] Alice joined the game the first time.", "[Alice] [GodLogin] You are now in godmode for 1 seconds.",
        "Alice has health 20", "[Alice] [GodLogin] You are no longer in godmode.", "Alice has health 15");
    // Alice was recorded by the previous run, so this join is not a first login.
    assertFalse(run("join Alice").contains("godmode"));
  }

  @Test
  void godDealsDamageOnlyWhenAllowed() throws Exception {
    // Records Bob as having played, so in the later runs only the newly joined player is in
    // godmode.
    run("join Bob");
    assertSeen(run("join Zeus", "join Bob", "hit Zeus Bob 5"), "Bob has health 20");
    replaceInConfig("deal-damage: false", "deal-damage: true");
    assertSeen(run("join Hera", "join Bob", "hit Hera Bob 5"), "Bob has health 15");
  }

  @Test
  void glShowsVersionAndHelpWithPermission() throws Exception {
    assertSeen(run("gl", "gl help", "gl ?", "join Ann", "as Ann gl"), "[GodLogin] Version: GodLogin v1.0",
        "List with all commands:", "/gl get time", "List with all commands:", "/gl get time",
        "[Ann] [GodLogin] You don't have permissions to do this.");
  }

  @Test
  void glSetTimeIsKeptOverRestart() throws Exception {
    assertSeen(run("gl set time 30", "gl get time", "gl set time abc"), "First-Login time was set to 30.",
        "First-Login time: 30", "abc is not an integer.");
    assertSeen(run("gl get time"), "First-Login time: 30");
  }

  @Test
  void glSetDisabledAndEnabledTakeEffectAtOnce() throws Exception {
    assertSeen(run("gl set disabled", "join Bob", "damage Bob 5", "gl set enabled", "join Carol"),
        "First-Login Feature was disabled.", "Bob has health 15", "First-Login Feature was enabled.",
        "[Carol] [GodLogin] You are now in godmode");
  }

  @Test
  void glNameGivesOnlinePlayerGodmode() throws Exception {
    // The lowercase "alice" still finds Alice because names are matched without regard to case.
    String out = run("join Alice", "join Bob", "as Bob gl alice", "gl alice", "gl Nobody");
    assertSeen(out, "[Alice] [GodLogin] You are now in godmode", "[Bob] [GodLogin] You don't have permissions to do this.",
        "[Alice] [GodLogin] You are now in godmode", "There is no player with this name.");
    // Naming an unknown player must not make that player join.
    assertFalse(out.contains("Nobody joined"));
  }
}
