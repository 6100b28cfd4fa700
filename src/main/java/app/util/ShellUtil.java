/*
 * Runs one of the fixed command arrays in RootCommand as a separate process and collects its
 * standard output line by line. The only command runs which with su, so a non-empty result holds
 * the path where su was found.
 */
package app.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class ShellUtil {

    public enum RootCommand {
        check_su_binary("/system/xbin/which", "su");

        RootCommand(String... command) {
            this.args = command;
        }

        public String[] args;
    }

    public ShellUtil() {
    }

    /**
     * Returns null if the process cannot start. Otherwise it returns the lines read until the
     * output ends, which may be none; a read error keeps the lines read so far. Standard error is
     * not read.
     */
    public ArrayList<String> runCommand(RootCommand command) {
        ArrayList<String> ret = new ArrayList<String>();
        Process proc;
        try {
            proc = Runtime.getRuntime().exec(command.args);
        } catch (Exception ex) {
            return null;
        }
        BufferedWriter bufIn = new BufferedWriter(new OutputStreamWriter(
                proc.getOutputStream()));
        BufferedReader bufOut = new BufferedReader(new InputStreamReader(
                proc.getInputStream()));

        try {
            String str;
            while ((str = bufOut.readLine()) != null)
                ret.add(str);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            proc.destroy(); // kills it if still running and closes its streams
        }

        return ret;
    }

}
