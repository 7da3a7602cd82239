/*
 * Saves one game through MS0 and reads it back, printing both return codes, WTGood and the record
 * that was read. Nick, password, game id, Kon, Best and Score come from system properties, each
 * with a default. The remaining fields keep whatever TDiDGame starts with. Unlike MS0Test it
 * starts no server, so one must already listen on port 8090.
 */
package ru.solberen.units;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The caller's part, as the game does it: saves a game on the score server and reads it back.
 * With the stand-in running (java stubs/ScoreServer.java):
 * mvn -q test -Dtest=ScoreExample -Dnick=anna -Dpw=secret -Dgame=g1 -Dkon=3 -Dbest=120 -Dscore=900
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreExample {

    @Test
    public void saveAndReadBack() {
        // the setting that points MS0 at the stand-in: http://localhost:8090/ in FromShifr's encoding
        MS0.PathAcC = "httr966jmacjhmut907:76";
        MS0.PathAcCS = "httr966jmacjhmut907:76";

        // Each value comes from a -D option on the Maven command line, or from the default shown
        // here.
        String nick = System.getProperty("nick", "anna"), pw = System.getProperty("pw", "secret");
        String gameId = System.getProperty("game", "g1");
        MS0.TDiDGame game = new MS0.TDiDGame();
        // A non-numeric -Dkon, -Dbest or -Dscore makes parseInt throw NumberFormatException, which
        // fails the test before anything is sent.
        game.Kon = Integer.parseInt(System.getProperty("kon", "3"));
        game.Best = Integer.parseInt(System.getProperty("best", "120"));
        game.Score = Integer.parseInt(System.getProperty("score", "900"));

        System.out.println("save: " + MS0.UsersSaveGameMS(nick, pw, gameId, game) + ", WTGood " + MS0.WTGood);
        System.out.println("read: " + MS0.UsersReadGameMS(nick, pw, gameId) + ", WTGood " + MS0.WTGood);
        // AcGame is taken right after the read, because the tests show that every MS0 call
        // overwrites it.
        MS0.TDiDGame read = MS0.AcGame;
        System.out.println("record: kon " + read.Kon + ", best " + read.Best + ", rating " + read.Rating
                + ", R1 " + read.R1 + ", R2 " + read.R2 + ", konl " + read.KonL + ", score " + read.Score);
    }
}
