/*
 * Runs a list of commands by writing them, one per line, to the stdin of a single sh process. It
 * then reads stdout and stderr to their end and returns both with the exit code. Output lines are
 * joined without separators. An exception is logged and leaves the result fields at their
 * defaults, and the process is destroyed in every case.
 */
package com.alipay.mobile.quinox.security;

import com.alipay.mobile.quinox.log.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandExecution {

    public static final String TAG = "CommandExecution";

    public static class CommandResult {
        /**
         * -1 marks a run that never completed: null or empty input, or an exception before waitFor
         * returned.
         */
        public int result = -1;
        public String errorMsg;
        public String successMsg;
    }

    /**
     * 通过 sh 执行多行命令
     */
    public static CommandResult execCommand(String[] commands) {
        CommandResult commandResult = new CommandResult();

        if (commands == null || commands.length == 0) {
            // Empty input returns the default result without starting a shell.
            return commandResult;
        }

        Process process = null;

        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;

        DataOutputStream os = null;

        try {
            process = Runtime.getRuntime().exec("sh");
            os = new DataOutputStream(process.getOutputStream());

            for (String command : commands) {
                // Null entries are skipped; getBytes encodes with the platform default charset.
                if (command != null) {
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                    os.flush();
                }
            }

            // The trailing exit makes the shell end after the last command, which closes stdout so
            // the read loops below can finish.
            os.writeBytes("exit\n");
            os.flush();

            successMsg = new StringBuilder();
            errorMsg = new StringBuilder();

            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            // Both outputs are read while the shell runs, stderr on its own thread, so output
            // larger than the pipe buffer cannot block the shell; waitFor follows the reads.
            final BufferedReader errorReader = errorResult;
            final StringBuilder errorText = errorMsg;
            Thread errorDrain = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String s;
                        while ((s = errorReader.readLine()) != null) {
                            errorText.append(s);
                        }
                    } catch (IOException e) {
                        Log.w(TAG, e);
                    }
                }
            });
            errorDrain.start();

            String s;

            while ((s = successResult.readLine()) != null) {
                // readLine drops line breaks, so the two output lines a and b are stored as ab.
                successMsg.append(s);
            }

            // Joined before errorMsg is read, so all of the drain thread's appends are complete
            // and visible here.
            errorDrain.join();
            commandResult.result = process.waitFor();

            commandResult.successMsg = successMsg.toString();
            // Both messages are set only on this path; after an exception they stay null.
            commandResult.errorMsg = errorMsg.toString();
        } catch (IOException e) {
            Log.w(TAG, e);
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                Log.w(TAG, e);
            }
            if (process != null) {
                // Runs on every path, after the streams are closed.
                process.destroy();
            }
        }

        return commandResult;
    }
}
