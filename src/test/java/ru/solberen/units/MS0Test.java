/*
 * Exercises MS0's save and read calls against a local score server that runs as a separate JVM on
 * port 8090 for the whole class. startStandIn launches that server and waits until its port
 * accepts connections, and stopStandIn ends it. pointAtStandIn resets both path fields before
 * every test, because some tests redirect one of them. Results are judged by the returned string
 * ("0" for success, "1" for failure, as the tests expect) and by the static WTGood and AcGame
 * fields that MS0 leaves set. The server keeps records and first-seen passwords in memory for the
 * whole run, so each test uses its own nick to stay independent of the others.
 */
package ru.solberen.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MS0Test {

    // FromShifr's encoding of http://localhost:8090/, where the stand-in listens
    static final String STAND_IN = "httr966jmacjhmut907:76";
    // FromShifr's encoding of http://localhost:1/, where nothing listens
    static final String NO_SERVER = "httr966jmacjhmut956";

    /**
     * Child process shared by every test in the class and ended in stopStandIn.
     */
    static Process server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Uses the launcher of the JRE that runs the tests, so the server compiles and runs on the
        // same Java version. Single-file source launch needs Java 11 or later, and the relative
        // path needs the project root as working directory.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Standard output is discarded so an unread pipe can never fill and stall the child.
        // Standard error is inherited, so compile or bind errors show in the test log.
        server = new ProcessBuilder(java, "stubs/ScoreServer.java", "8090")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Polls every 200 ms. After more than 150 failed tries (about 30 s), or as soon as the
        // process has died, it rethrows the last connect error so setup fails instead of looping
        // forever.
        for (int tries = 0; ; tries++) {
            // A successful connect proves the server is listening; the socket is closed at once by
            // try-with-resources.
            try (Socket ignored = new Socket("localhost", 8090)) {
                return;
            } catch (Exception notYet) {
                if (tries > 150 || !server.isAlive()) throw notYet;
                Thread.sleep(200);
            }
        }
    }

    @AfterClass
    public static void stopStandIn() {
        server.destroy();
    }

    @Before
    public void pointAtStandIn() {
        // Static fields keep their values between tests, so both are reset here;
        // postsToPathAcCSFromSdk29On and noServerAnswersOne each overwrite one of them.
        MS0.PathAcC = STAND_IN;
        MS0.PathAcCS = STAND_IN;
    }

    /**
     * Fills all seven fields in the order of the parameters, so callers can pass a whole record in
     * one call.
     */
    static MS0.TDiDGame game(int kon, int best, double rating, int r1, String r2, int konL, int score) {
        MS0.TDiDGame game = new MS0.TDiDGame();
        game.Kon = kon;
        game.Best = best;
        game.Rating = rating;
        game.R1 = r1;
        game.R2 = r2;
        game.KonL = konL;
        game.Score = score;
        return game;
    }

    /**
     * Rating is compared with delta 0, so it must survive the text round trip exactly; the test
     * values (7.5, 1.25, 0.5) are exact binary fractions.
     */
    static void assertRead(MS0.TDiDGame expected) {
        assertTrue(MS0.WTGood);
        assertEquals(expected.Kon, MS0.AcGame.Kon);
        assertEquals(expected.Best, MS0.AcGame.Best);
        assertEquals(expected.Rating, MS0.AcGame.Rating, 0);
        assertEquals(expected.R1, MS0.AcGame.R1);
        assertEquals(expected.R2, MS0.AcGame.R2);
        assertEquals(expected.KonL, MS0.AcGame.KonL);
        assertEquals(expected.Score, MS0.AcGame.Score);
    }

    @Test
    public void savesTwoGamesAndReadsEachBack() {
        MS0.TDiDGame first = game(12, 340, 7.5, 3, "A7", 2, 1500);
        MS0.TDiDGame second = game(4, 90, 1.25, 8, "B2", 1, 260);
        // Two game ids under one nick must both come back intact, which shows the second save did
        // not overwrite the first record.
        assertEquals("0", MS0.UsersSaveGameMS("anna", "secret", "g1", first));
        assertTrue(MS0.WTGood);
        assertEquals("0", MS0.UsersSaveGameMS("anna", "secret", "g2", second));
        assertTrue(MS0.WTGood);

        assertEquals("0", MS0.UsersReadGameMS("anna", "secret", "g1"));
        assertRead(first);
        assertEquals("0", MS0.UsersReadGameMS("anna", "secret", "g2"));
        assertRead(second);
    }

    @Test
    public void overlappingReadAndSaveKeepTheirOwnRequestAndResult() throws Exception {
        MS0.TDiDGame kept = game(7, 70, 0.5, 2, "K", 1, 700);
        assertEquals("0", MS0.UsersSaveGameMS("dina", "pw12", "g1", kept));
        // Failures in the other thread are counted rather than asserted, because an assertion
        // thrown there would not fail this test.
        AtomicInteger savesRefused = new AtomicInteger();
        Thread saver = new Thread(() -> {
            for (int i = 0; i < 10; i++) {
                // game(i, ...) also passes i as the double Rating, so the ten saves differ in
                // every field.
                if (!MS0.UsersSaveGameMS("egor", "pw12", "g1", game(i, i, i, i, "S", i, i)).equals("0")) {
                    savesRefused.incrementAndGet();
                }
            }
        });
        saver.start();
        for (int i = 0; i < 10; i++) {
            assertEquals("0", MS0.UsersReadGameMS("dina", "pw12", "g1"));
            assertEquals(kept.Kon, MS0.AcGame.Kon);
            assertEquals(kept.Score, MS0.AcGame.Score);
        }
        // Joining first makes the refusal count final before it is checked.
        saver.join();
        assertEquals(0, savesRefused.get());
    }

    @Test
    public void postsToPathAcCSFromSdk29On() {
        // Nothing listens at PathAcC now, so the save can only succeed if it posts to PathAcCS.
        MS0.PathAcC = NO_SERVER;
        // Pins the decoding of the address, so a wrong decoding fails here rather than looking
        // like a routing failure.
        assertEquals("http://localhost:8090/", MS0.FromShifr(STAND_IN));
        assertEquals("0", MS0.UsersSaveGameMS("boris", "pass1", "g1", game(1, 2, 3, 4, "C", 5, 6)));
        assertTrue(MS0.WTGood);
    }

    @Test
    public void wrongPasswordIsRefused() {
        // The first save for a nick fixes its password on the server; later calls with another
        // password are refused.
        assertEquals("0", MS0.UsersSaveGameMS("vera", "right", "g1", game(5, 50, 2.5, 1, "D", 0, 500)));

        assertEquals("1", MS0.UsersSaveGameMS("vera", "wrong", "g1", game(9, 9, 9, 9, "E", 9, 9)));
        assertFalse(MS0.WTGood);

        // Only the side effects are checked here. After a refused read the test expects AcGame to
        // be reset: Kon 0, Score 0, Rating 0 and R2 "#".
        MS0.UsersReadGameMS("vera", "wrong", "g1");
        assertFalse(MS0.WTGood);
        assertEquals(0, MS0.AcGame.Kon);
        assertEquals(0, MS0.AcGame.Score);
        assertEquals(0, MS0.AcGame.Rating, 0);
        assertEquals("#", MS0.AcGame.R2);
    }

    @Test
    public void noServerAnswersOne() {
        // PathAcC still points at the server after the @Before reset. A read answering "1"
        // therefore shows that reads also go to PathAcCS.
        MS0.PathAcCS = NO_SERVER;
        assertEquals("1", MS0.UsersSaveGameMS("gleb", "pass1", "g1", game(1, 1, 1, 1, "F", 1, 1)));
        assertFalse(MS0.WTGood);
        assertEquals("1", MS0.UsersReadGameMS("gleb", "pass1", "g1"));
        assertFalse(MS0.WTGood);
    }
}
