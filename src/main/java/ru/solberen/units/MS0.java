/*
 * Synchronises one game's score record with a remote script over HTTP. UsersReadGameMS and
 * UsersSaveGameMS each build a form-encoded body in SendPOST, set ResultPOST to "-1", start a
 * background task and block until that task replaces the value. MyTask3 parses the server reply
 * into the shared AcGame, and MyTask4 only checks the reply for "ok". The target URL comes from
 * FromShifr, which runs PathAcC, or PathAcCS on Android Q and later, through a character
 * substitution table.
 */
package ru.solberen.units;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class MS0 {

    //сестема учета очков
    public static String SendPOST = "";
    public static byte WTState= 0;
    public static boolean WTGood;
    /**
     * "-1" means a request is pending, "0" means the exchange finished and "1" means it failed;
     * volatile so that the polling loop sees the value written on the task thread.
     */
    public static volatile String ResultPOST = "";
    public static String Index = "indexanyms.php";
    public static String PathAcCX= "";
    public static byte MinPw = 4, MaxPw = 12, MaxMail = 30, MaxCountry = 15;
    public static int  Bonus1 = 25, Bonus2 = 10;


    /**
     * Per-game record; only Kon, Best, Rating, R1, R2, KonL and Score are filled from or sent to
     * the server in this file.
     */
    public static class TDiDGame
    {
        public int Kon, Best, Best5, Best6, Best7, Best8, Score, Sessions, Place;
        public double Rating;
        public int Bank;
        public String PlayNow = "", R2 = "", WindA = "e", WindB = "e";
        public int NihL, Nih, ScoL, Sco, KonL, WonL, Won, WinL, Win;
        public byte WhoL, SkL, DoBank;
        public int R1;
    }

    /**
     * Single shared record that MyTask3 writes into and callers read after UsersReadGameMS
     * returns.
     */
    public static TDiDGame AcGame = new TDiDGame();
    /**
     * Nine slots that all start as null, since only the array itself is allocated here.
     */
    public static TDiDGame[] AcGameMJ = new TDiDGame[9];

    public static String PathAcC = "httr966xxx8amorcnz-fgf8amo6suepu6";
    public static String PathAcCS = "httru966xxx8amorcnz-fgf8amo6suepu6";


    // Decodes a string encoded with the character substitution table below
    public static final String FromShifr(String aStr)
    { int i;
        // The output buffer starts as spaces, so any character missing from the table, such as an
        // uppercase letter, decodes to a space.
        String aaa = "";
        for (i = 1; i <= aStr.length(); i++)
        { aaa += " ";
        }
        StringBuffer a = new StringBuffer(aaa);
        // Every test reads the untouched input rather than the buffer, so swapped pairs such as
        // "c"→'a' and "a"→'c' cannot chain; for example "ac9" decodes to "ca:".
        for (i = 1; i <= aStr.length(); i++)
        { if(aStr.substring(i-1, i).equals( "c") )  a.setCharAt(i-1, 'a');
            if(aStr.substring(i-1, i).equals("b") )  a.setCharAt(i-1, 'b');
            if(aStr.substring(i-1, i).equals("a") )  a.setCharAt(i-1, 'c');
            if(aStr.substring(i-1, i).equals("f") )  a.setCharAt(i-1, 'd');
            if(aStr.substring(i-1, i).equals("e") )  a.setCharAt(i-1, 'e');
            if(aStr.substring(i-1, i).equals("d") )  a.setCharAt(i-1, 'f');
            if(aStr.substring(i-1, i).equals("i") )  a.setCharAt(i-1, 'g');
            if(aStr.substring(i-1, i).equals("h") )  a.setCharAt(i-1, 'h');
            if(aStr.substring(i-1, i).equals("g") )  a.setCharAt(i-1, 'i');
            if(aStr.substring(i-1, i).equals("l") )  a.setCharAt(i-1, 'j');
            if(aStr.substring(i-1, i).equals("k") )  a.setCharAt(i-1, 'k');
            if(aStr.substring(i-1, i).equals("j") )  a.setCharAt(i-1, 'l');
            if(aStr.substring(i-1, i).equals("o") )  a.setCharAt(i-1, 'm');
            if(aStr.substring(i-1, i).equals("n") )  a.setCharAt(i-1, 'n');
            if(aStr.substring(i-1, i).equals("m") )  a.setCharAt(i-1, 'o');
            if(aStr.substring(i-1, i).equals("r") )  a.setCharAt(i-1, 'p');
            if(aStr.substring(i-1, i).equals("q") )  a.setCharAt(i-1, 'q');
            if(aStr.substring(i-1, i).equals("p") )  a.setCharAt(i-1, 'r');
            if(aStr.substring(i-1, i).equals("u") )  a.setCharAt(i-1, 's');
            if(aStr.substring(i-1, i).equals("t") )  a.setCharAt(i-1, 't');
            if(aStr.substring(i-1, i).equals("s") )  a.setCharAt(i-1, 'u');
            if(aStr.substring(i-1, i).equals("v") )  a.setCharAt(i-1, 'v');
            if(aStr.substring(i-1, i).equals("x") )  a.setCharAt(i-1, 'w');
            if(aStr.substring(i-1, i).equals("w") )  a.setCharAt(i-1, 'x');
            if(aStr.substring(i-1, i).equals("z") )  a.setCharAt(i-1, 'y');
            if(aStr.substring(i-1, i).equals("y") )  a.setCharAt(i-1, 'z');

            if(aStr.substring(i-1, i).equals("9") )  a.setCharAt(i-1, ':');
            if(aStr.substring(i-1, i).equals("8")   ) a.setCharAt(i-1, '.');
            if(aStr.substring(i-1, i).equals("6")  )  a.setCharAt(i-1, '/');
            if(aStr.substring(i-1, i).equals("-") )  a.setCharAt(i-1, '-');
            if(aStr.substring(i-1, i).equals("_") )  a.setCharAt(i-1, '_');
            if(aStr.substring(i-1, i).equals("7") )  a.setCharAt(i-1, '0');
            if(aStr.substring(i-1, i).equals("5") )  a.setCharAt(i-1, '1');
            if(aStr.substring(i-1, i).equals("3")  ) a.setCharAt(i-1, '2');
            if(aStr.substring(i-1, i).equals("4") )  a.setCharAt(i-1, '3');
            if(aStr.substring(i-1, i).equals("2") )  a.setCharAt(i-1, '4');
            if(aStr.substring(i-1, i).equals(".") )  a.setCharAt(i-1, '5');
            if(aStr.substring(i-1, i).equals("1") )  a.setCharAt(i-1, '6');
            if(aStr.substring(i-1, i).equals("/") )  a.setCharAt(i-1, '7');
            if(aStr.substring(i-1, i).equals("0") )  a.setCharAt(i-1, '8');
            if(aStr.substring(i-1, i).equals(":") )  a.setCharAt(i-1, '9');

        }

        aaa = a.substring(0, a.length());
        return aaa;
    }

    public  static final synchronized String UsersReadGameMS(String LNick, String LPw, String LGameID)
    { AcGame.Kon  = 0;
        AcGame.Score  = 0;
        AcGame.Sessions  = 0;
        AcGame.Rating  = 0;
        AcGame.PlayNow  = "N";
        AcGame.R1  = 0;
        AcGame.R2  = "#";
        // With LGameID "g1" the body reads "nick=…&pw=…&g1best=0", so the game ID prefixes every
        // field name.
        SendPOST = "nick="+LNick+"&pw="+LPw+"&"+LGameID+"best="+0;
        ResultPOST = "-1";
        // Starts the read task, and the loop below polls every 200 ms until the task overwrites
        // the "-1" sentinel.
        new MyTask3().execute();
        // wait until the background task has stored its result
        while (ResultPOST.equals("-1") )
        { try{ Thread.sleep(200); } catch (InterruptedException ignored) {}
        }
        // Returns "0" or "1" from MyTask3; whether the fields were actually parsed is reported
        // separately in WTGood.
        return ResultPOST;
    }


    /**
     * Sends seven of the record's fields, each prefixed by LGameID; Rating is concatenated as a
     * double, so for example 3.0 is sent as "3.0".
     */
    public  static final synchronized String UsersSaveGameMS(String LNick, String LPw, String LGameID, TDiDGame LGame)
    { SendPOST = "nick="+LNick+"&pw="+LPw+"&"+LGameID+"kon="+LGame.Kon+"&"+LGameID+"best="+LGame.Best
                +"&"+LGameID+"rating="+LGame.Rating+"&"+LGameID+"R1="+LGame.R1
                +"&"+LGameID+"R2="+LGame.R2+"&"+LGameID+"konl="+LGame.KonL
                +"&"+LGameID+"score="+LGame.Score;
        ResultPOST = "-1";
        new MyTask4().execute();
        // wait until the background task has stored its result
        while (ResultPOST.equals("-1") )
        { try{ Thread.sleep(200); } catch (InterruptedException ignored) {}
        }
        return ResultPOST;
    }


    /**
     * Read task: posts SendPOST, finds the first '$'-delimited block in the response and fills
     * AcGame from its space-separated values.
     */
    public static final class MyTask3  extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... unused) {
            URL url;
            OutputStreamWriter wr = null;
            BufferedReader rd = null;
            String rStr = null;
            String value = "";
            WTGood = false;
            int i, j, k = 1, rPos;
            // Android Q (API 29) and newer use the PathAcCS address instead of PathAcC; the script
            // name in Index is appended to either one.
            try { url = new URL(FromShifr(PathAcC) +Index);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                { url = new URL(FromShifr(PathAcCS) + Index);
                }
                URLConnection conn = url.openConnection();
                // Enabling output makes the request carry SendPOST as its body.
                conn.setDoOutput(true);
                wr = new OutputStreamWriter(
                        conn.getOutputStream());

                wr.write(SendPOST);
                wr.flush();
                rd = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                String line;
                while((line = rd.readLine()) != null)
                { rStr = line;
                    if(rStr.length() > 0) {
                        // A '$' in the last position is skipped because of the i < length test, so
                        // a block needs at least one character after its opening '$'.
                        for (i = 1; i <= rStr.length(); i++) {
                            if ((i < rStr.length()) & rStr.substring(i-1, i).equals("$")) {
                                for (j = i + 1; j <= rStr.length(); j++) {
                                    if(j == rStr.length()|rStr.substring(j-1, j).equals("$"))
                                    { k = j - 1;
                                        break;
                                    }
                                }
                                // space-separated values between the '$' markers
                                String fields = rStr.substring(i, k);
                                // The padding spaces make the first space close an empty token at
                                // rPos 0, which is ignored, and the last space close the final
                                // value; "5 10 3.5 2 x 7 40" therefore sets Kon=5, Best=10,
                                // Rating=3.5, R1=2, R2="x", KonL=7 and Score=40.
                                fields = " " + fields + " ";
                                rPos = 0;
                                value = "";
                                // Each space advances rPos, so two spaces in a row shift every
                                // later value one position; a non-numeric token in a numeric slot
                                // throws, and the catch below handles it.
                                for (j = 1; j <= fields.length(); j++) {
                                    if (fields.substring(j-1, j).equals(" ")) {

                                        if(rPos == 1) AcGame.Kon    = Integer.parseInt(value);
                                        if(rPos == 2) AcGame.Best   = Integer.parseInt(value);
                                        if(rPos == 3) AcGame.Rating = Double.parseDouble(value);
                                        if(rPos == 4) AcGame.R1     = Integer.parseInt(value);
                                        if(rPos == 5) AcGame.R2     = value;
                                        if(rPos == 6) AcGame.KonL   = Integer.parseInt(value);
                                        if(rPos == 7) AcGame.Score  = Integer.parseInt(value);

                                        // WTGood is set only when the seventh value, Score, has
                                        // been parsed, which marks a complete record.
                                        if(rPos == 7) WTGood = true;
                                        rPos++;
                                        value = "";
                                    } else {  value += fields.substring(j-1, j);
                                    }
                                }
                                // Only the first '$' block on a line is parsed, but later lines
                                // are still read and can overwrite AcGame.
                                break;
                            }
                        }
                    }
                }

               wr.close();
                rd.close();
                // "0" here means only that the exchange finished; callers check WTGood to learn
                // whether the reply contained all seven values.
                ResultPOST = "0";
            } catch (Exception e) { WTGood = false;
                ResultPOST = "1";
                try { if (rd != null) rd.close(); } catch (Exception ignored) {}
                try { if (wr != null) wr.close(); } catch (Exception ignored) {}
             }
            // The last response line is passed to onPostExecute, which does nothing beyond the
            // base class.
            return rStr;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
           }
    }

    /**
     * Save task: posts SendPOST and treats the save as successful if any response line contains
     * the adjacent characters "ok".
     */
    public static final class MyTask4  extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... unused) {
            URL url;
            OutputStreamWriter wr = null;
            BufferedReader rd = null;
            String rStr = null;
            int i;
            WTGood = false;
            try { url = new URL(FromShifr(PathAcC) +Index);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                { url = new URL(FromShifr(PathAcCS) + Index);
                }
                final URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                wr = new OutputStreamWriter(
                        conn.getOutputStream());
                wr.write(SendPOST);
                wr.flush();
                rd = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String line;
                // the save succeeded if any response line contains "ok"
                while((line = rd.readLine()) != null)
                { rStr = line;
                    if(rStr.length() > 0)
                    { for (i = 1; i <= rStr.length()-1; i++)
                        {if (rStr.substring(i-1, i).equals("o") & rStr.substring(i, i+1).equals("k")) { WTGood = true; break; }
                        }
                    }
                }
                wr.close();
                rd.close();
                // Unlike the read task, success here depends on finding "ok", so a reply without
                // it gives "1".
                ResultPOST = WTGood ? "0" : "1";
            } catch (Exception e) {  WTGood = false;
                ResultPOST = "1";
                try { if (rd != null) rd.close(); } catch (Exception ignored) {}
                try { if (wr != null) wr.close(); } catch (Exception ignored) {}
            }
            return rStr;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
       }
    }




}
