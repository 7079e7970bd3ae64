/*
 * Runs the plugin end to end on the Server class from stubs. Each test feeds action and console
 * lines to Server.handle and checks what players and the console print, which run() captures by
 * pointing System.out at a buffer. start() deletes the plugins folder and builds a fresh Server
 * before every test, so each test begins with only the config.yml written on start-up. restore()
 * puts System.out back. Some tests read or rewrite plugins/CubePvP/config.yml to check saving and
 * reloading.
 */
package ru.garvozo.cubepvp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ArenaTest {
    private static final Path CONFIG = Paths.get("plugins", "CubePvP", "config.yml");
    /**
     * Region action with world, id and two corners; a new player at 0 64 0 is inside, while 20 64
     * 20 is outside because floor(20) = 20 exceeds 10.
     */
    private static final String ARENA = "region world arena 0 0 0 10 100 10";
    /**
     * What info prints when no toggle was refused: creative, flight on, speed 0.5, god on.
     */
    private static final String TOGGLED = "CREATIVE flying=true allowFlight=true speed=0.5 god=true\n";
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        if (new File("plugins").exists()) {
            // Deepest paths come first, so each folder is already empty when File.delete reaches
            // it.
            Files.walk(Paths.get("plugins")).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        System.setOut(new PrintStream(out, true, "UTF-8"));
        server = new Server();
    }

    @AfterEach
    void restore() {
        System.setOut(console);
    }

    private String run(String... lines) {
        out.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private String config() throws Exception {
        return new String(Files.readAllBytes(CONFIG), StandardCharsets.UTF_8);
    }

    private void toggle(String... players) {
        for (String p : players) {
            // The next run() discards these replies, so only a later info shows which toggles the
            // plugin let through.
            run("cmd " + p + " /gamemode creative", "cmd " + p + " /fly", "cmd " + p + " /speed 0.5", "cmd " + p + " /god");
        }
    }

    @Test
    void startsWithDefaultConfigAnswersVersionAndStopsChecking() throws Exception {
        assertTrue(config().contains("Command: /pvp"));
        String version = "§6CubePvP v1.0 by §dSample_Dev\n";
        assertTrue(run("cubepvp", "cmd Bob /cubepvp reload").equals(version + "[Bob] " + version));
        run(ARENA, "cubepvp add arena world", "tp Bob world 20 64 20");
        toggle("Bob");
        server.stop();
        // With the plugins disabled, entering the arena and waiting 40 ticks leaves every toggle
        // in place.
        assertTrue(run("tp Bob world 5 64 5", "wait 2", "info Bob").endsWith(TOGGLED));
    }

    @Test
    void adminAddsAndRemovesRegions() throws Exception {
        assertTrue(run("cubepvp add arena", "cubepvp add arena world", "cubepvp remove arena", "cubepvp help")
                .equals("Specify world name\n§aДобавлено!\n§cУкажи имя мира\n§c/cubepvp add|remove|reload\n"));
        assertTrue(config().contains("- arena|world"));
        // A player's add takes the world Ad stands in, here nether after the tp.
        assertTrue(run("op Ad", "tp Ad nether 0 0 0", "cmd Ad /cubepvp add pit", "cubepvp remove arena world").endsWith("§aУдалено!\n"));
        assertTrue(config().contains("- pit|nether\n"));
        assertFalse(config().contains("arena|world"));
    }

    @Test
    void regionCheckResetsPlayersInsideButNotOutsideOrOps() {
        run(ARENA, "op Ad", "tp Ann world 20 64 20");
        toggle("Bob", "Ann", "Ad");
        // Bob is at spawn inside, Ann outside, Ad inside but op; after 40 ticks only Bob is reset
        // to survival, no flight, speed 0.2 and no god.
        assertTrue(run("cubepvp add arena world", "wait 2", "info Bob", "info Ann", "info Ad").equals("§aДобавлено!\n"
                + "[Bob] world 0.0 64.0 0.0 SURVIVAL flying=false allowFlight=false speed=0.2 god=false\n"
                + "[Ann] world 20.0 64.0 20.0 " + TOGGLED + "[Ad] world 0.0 64.0 0.0 " + TOGGLED));
    }

    @Test
    void togglesAreRefusedInsideRegionOnly() {
        run(ARENA, "cubepvp add arena world", "tp Ann world 20 64 20");
        // Inside the existing region Bob's game mode, fly and god toggles are refused, while speed
        // still becomes 0.5 because the Essentials class here fires no event for it.
        toggle("Bob", "Ann");
        assertTrue(run("info Bob", "info Ann").equals("[Bob] world 0.0 64.0 0.0 SURVIVAL flying=false allowFlight=false speed=0.5 god=false\n"
                + "[Ann] world 20.0 64.0 20.0 " + TOGGLED));
    }

    @Test
    void commandsAreBlockedInsideRegionOnceReloadedWithBlockOn() throws Exception {
        assertTrue(run(ARENA, "cubepvp add arena world", "cmd Bob /spawn").endsWith("[Bob] Unknown command.\n"));
        // Only the file changes; the plugin sees it after cubepvp reload.
        Files.write(CONFIG, config().replace("block commands: false", "block commands: true").getBytes(StandardCharsets.UTF_8));
        // After the reload, /spawn is cancelled in the arena, /msg passes through, and outside the
        // arena /spawn passes again.
        assertTrue(run("cubepvp reload", "cmd Bob /spawn", "cmd Bob /msg Ann hi", "tp Bob world 20 64 20", "cmd Bob /spawn")
                .equals("§aПерезагружено!\n[Bob] §cВ PvP-зоне эта команда запрещена!\n[Bob] Unknown command.\n[Bob] Unknown command.\n"));
    }

    @Test
    void badFoodIsRefusedInsideRegionOnly() {
        assertTrue(run(ARENA, "cubepvp add arena world", "eat Bob GOLDEN_APPLE", "eat Bob BREAD", "tp Bob world 20 64 20", "eat Bob GOLDEN_APPLE")
                .endsWith("[Bob] §cВ PvP-зоне это нельзя есть!\n[Bob] ate BREAD\n[Bob] ate GOLDEN_APPLE\n"));
    }

    @ParameterizedTest
    @CsvSource({"/pvp, §cАрена | §7Удачи в бою!", "/leave, §aВы покинули арену | §7До встречи!"})
    void arenaCommandKeepsLocationsAndTeleports(String command, String title) throws Exception {
        // command + stats gives e.g. /pvpstats, which nothing registers; missing ids 3 and -1 both
        // get the not-found answer, and add stores Ad's position 50 70 50 as #0.
        String output = run("cmd Bob " + command, "cmd Bob " + command + "stats", "op Ad", "cmd Ad " + command + " list",
                "cmd Ad " + command + " remove", "cmd Ad " + command + " remove 3", "cmd Ad " + command + " remove -1",
                "cmd Ad " + command + " help", "tp Ad world 50 70 50", "cmd Ad " + command + " add", "cmd Ad " + command + " list");
        for (String answer : new String[] {"[Bob] §cТочки локации не найдены. Напишите администратору.", "[Bob] Unknown command.",
                "[Ad] §cСписок локации пуст =(", "[Ad] §eЧтобы получить id локации пропиши /" + command + " list",
                "[Ad] §cЛокации #3 не существует.", "[Ad] §cЛокации #-1 не существует.", "[Ad] §e" + command + " add - Добавить локацию",
                "[Ad] §eЛокация #0 добавлена.", "[Ad] §e - #0 world:50.0:70.0:50.0:0.0:0.0"}) {
            assertTrue(output.contains(answer), answer);
        }
        toggle("Bob");
        // Bob toggled with no region defined, then landed; the command shows the title, moves him
        // to #0 and resets game mode, flight and god but keeps speed 0.5.
        assertTrue(run("land Bob", "cmd Bob " + command, "info Bob")
                .equals("[Bob] title: " + title + "\n[Bob] world 50.0 70.0 50.0 SURVIVAL flying=false allowFlight=false speed=0.5 god=false\n"));
        assertTrue(run("cmd Ad " + command + " remove 0").equals("[Ad] §eЛокация #0 удалена.\n"));
        assertFalse(config().contains("50.0"));
    }
}
