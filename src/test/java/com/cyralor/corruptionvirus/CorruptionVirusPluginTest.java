/*
 * Drives the corruption plug-in end to end through StandInServer: each test types server lines and
 * compares what they print. JUnit gives each test a fresh temporary folder, and run builds the
 * server on its first call, so files written before then are what the plug-in reads on enable.
 * Most tests begin with start, which places a catalyst, has an operator drop three nether stars on
 * it, then runs one tick.
 */
package com.cyralor.corruptionvirus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CorruptionVirusPluginTest {
    private static final String STARTED = "[Op] The catalyst accepted the star. Corruption is spreading.\n";

    @TempDir
    Path folder;
    private StandInServer server;

    /**
     * Each line's output is joined in order, so one assertion can check several commands.
     */
    private String run(String... lines) throws Exception {
        if (server == null) {
            server = new StandInServer(folder.toFile());
        }
        StringBuilder printed = new StringBuilder();
        for (String line : lines) {
            printed.append(server.run(line));
        }
        return printed.toString();
    }

    /**
     * The catalyst replaces surface stone at y 63, and the stars land mid-block just above it,
     * e.g. at 0.5 64 0.5 for start(0, 0).
     */
    private String start(int x, int z) throws Exception {
        return run("player Op op", "setblock " + x + " 63 " + z + " SCULK_CATALYST",
                "drop Op NETHER_STAR 3 " + x + ".5 64 " + z + ".5", "tick 1");
    }

    private Path dataFile(String name) {
        return folder.resolve("plugins/CorruptionVirus/" + name);
    }

    @Test
    void operatorsStarOnCatalystStartsCorruptionAndTakesOneStar() throws Exception {
        assertEquals(STARTED, start(0, 0));
        // One star is taken from the dropped stack, which stays where it fell with 2.
        assertEquals("NETHER_STAR 2 0.5 64.0 0.5\n", run("items"));
    }

    @Test
    void stoneTurnsIntoSculkAfterTemporaryVeins() throws Exception {
        start(0, 0);
        // Ten ticks in, veins exist but nothing has become sculk yet.
        assertTrue(run("tick 10", "count SCULK_VEIN", "count SCULK").matches("[1-9]\\d*\n0\n"));
        // Counting the tick in start, 1 + 10 + 189 = 200 ticks, ten seconds at 20 ticks a second.
        int sculk = Integer.parseInt(run("tick 189", "count SCULK").trim());
        assertTrue(sculk >= 50 && sculk <= 80, "sculk after 10 s at 8 a second: " + sculk);
        assertEquals("AIR\n", run("block 1 64 0"));
    }

    @Test
    void statusAndStopReportAndEndTheInfection() throws Exception {
        assertEquals("No corruption infection is active.\nNo corruption infection is active.\n",
                run("corruptionvirus status", "corruptionvirus stop"));
        start(0, 0);
        assertEquals("Corruption is active at world 0 63 0. Queue: 1, pending: 0.\n", run("corruptionvirus"));
        // Stopping after one tick leaves no sculk even 100 ticks later.
        assertEquals("The corruption infection was stopped.\n0\nNo corruption infection is active.\n",
                run("corruptionvirus stop", "tick 100", "count SCULK", "corruptionvirus status"));
    }

    @Test
    void secondStarOnOriginFreezesAndRemovesTemporaryVeins() throws Exception {
        start(0, 0);
        // Ten ticks in, a second star on the origin must remove every vein at once and leave no
        // sculk 100 ticks on.
        assertEquals("[Op] The original catalyst froze the corruption.\n0\n0\n",
                run("tick 10", "drop Op NETHER_STAR 1 0.5 64 0.5", "tick 1", "count SCULK_VEIN", "tick 100", "count SCULK"));
    }

    @Test
    void originSurvivesBreakAndExplosionsWhileActive() throws Exception {
        start(0, 0);
        assertEquals("[Op] The original sculk catalyst is protected while the corruption is active.\nSCULK_CATALYST\n",
                run("break Op 0 63 0", "explode block 0 64 0", "explode entity 0 62 0", "block 0 63 0"));
    }

    @Test
    void restartResumesSavedInfectionAndKeepsAStoppedOneStopped() throws Exception {
        start(0, 0);
        assertEquals("[CorruptionVirus] Resumed the active corruption infection.\n", run("tick 40", "restart"));
        String saved = Files.readString(dataFile("infection.yml"));
        // The origin is saved as world UID, x, y and z joined by colons; the UID is the one World
        // derives from the name "world".
        assertTrue(saved.contains("origin: " + UUID.nameUUIDFromBytes("world".getBytes()) + ":0:63:0")
                && saved.contains("frontier:"), saved);
        int before = Integer.parseInt(run("count SCULK").trim());
        assertTrue(Integer.parseInt(run("tick 100", "count SCULK").trim()) > before);
        // A stopped infection stays stopped over a restart and prints no resume message.
        assertEquals("The corruption infection was stopped.\nNo corruption infection is active.\n",
                run("corruptionvirus stop", "restart", "corruptionvirus status"));
    }

    @Test
    void tabCompletesStatusAndStop() throws Exception {
        assertEquals("status stop\nstop\n\n", run("tab corruptionvirus s", "tab corruptionvirus sto", "tab corruptionvirus stop x"));
    }

    @Test
    void protectedBlocksAndSculkSensorsAreNeverTurned() throws Exception {
        run("setblock 1 63 0 CHEST", "setblock -1 63 0 RED_SHULKER_BOX", "setblock 0 62 0 BEDROCK", "setblock 0 63 1 SCULK_SENSOR");
        start(0, 0);
        assertEquals("CHEST\nRED_SHULKER_BOX\nBEDROCK\nSCULK_SENSOR\n",
                run("tick 200", "block 1 63 0", "block -1 63 0", "block 0 62 0", "block 0 63 1"));
    }

    @Test
    void unloadedChunkHoldsTheSpreadBackUntilLoaded() throws Exception {
        // Chunk 1 0 spans x 16 to 31, so block 16 63 8 is just across the edge from the origin at
        // 15 63 8.
        run("unload 1 0");
        start(15, 8);
        // The block is read right after load, before any tick, so it is still stone.
        assertEquals("STONE\n", run("tick 200", "load 1 0", "block 16 63 8"));
        assertEquals("SCULK\n", run("tick 200", "block 16 63 8"));
    }

    @Test
    void refusesNonOperatorsStrayStarsAndStarsOnAnotherCatalyst() throws Exception {
        // Bob is no operator: his catalyst star is refused and his stop denied, the console's
        // unknown subcommand gets the usage line, and a star on no catalyst prints nothing.
        assertEquals("[Bob] Only operators can control the corruption virus.\n"
                        + "[Bob] You do not have permission to use this command.\n"
                        + "Use /corruptionvirus status or /corruptionvirus stop.\n",
                run("player Bob", "setblock 5 63 5 SCULK_CATALYST", "drop Bob NETHER_STAR 1 5.5 64 5.5", "tick 1",
                        "as Bob corruptionvirus stop", "corruptionvirus foo", "drop Bob NETHER_STAR 1 9 64 9", "tick 60"));
        start(0, 0);
        assertEquals("[Op] A corruption infection is already active on another catalyst.\n",
                run("drop Op NETHER_STAR 1 5.5 64 5.5", "tick 1"));
        // Refused and stray stars are all left lying, listed in drop order, with Op's origin stack
        // down to 2.
        assertEquals("NETHER_STAR 1 5.5 64.0 5.5\nNETHER_STAR 1 9.0 64.0 9.0\nNETHER_STAR 2 0.5 64.0 0.5\n"
                + "NETHER_STAR 1 5.5 64.0 5.5\n", run("items"));
    }

    @Test
    void configCanKeepStarsAndLetTheOriginBreak() throws Exception {
        Files.createDirectories(dataFile(""));
        Files.writeString(dataFile("config.yml"),
                "controls:\n  consume-nether-star: false\nprotection:\n  origin-unbreakable-while-active: false\n");
        assertEquals(STARTED + "NETHER_STAR 3 0.5 64.0 0.5\nAIR\n", start(0, 0) + run("items", "break Op 0 63 0", "block 0 63 0"));
    }

    @Test
    void unreadableSavedOriginLeavesThePluginInactive() throws Exception {
        Files.createDirectories(dataFile(""));
        // An origin string with no world or coordinates in it; the plug-in must enable without
        // resuming.
        Files.writeString(dataFile("infection.yml"), "active: true\norigin: not-a-block\n");
        assertEquals("No corruption infection is active.\n", run("corruptionvirus status"));
    }
}
