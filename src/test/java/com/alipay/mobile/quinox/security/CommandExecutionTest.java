/*
 * Tests CommandExecution.execCommand, which runs a list of shell lines and returns the last exit
 * code together with the joined stdout and stderr. The 20 s timeout makes the test fail instead of
 * hanging if reading both streams stalls.
 */
package com.alipay.mobile.quinox.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommandExecutionTest {

    @Test(timeout = 20000)
    public void collectsExitCodeAndOutput() {
        CommandExecution.CommandResult result = CommandExecution.execCommand(
                new String[]{"echo hello", "echo oops >&2", "echo world", "false"});
        // The final "false" sets the exit code to 1, and the lines of each stream are joined with
        // no separator.
        assertEquals(1, result.result);
        assertEquals("helloworld", result.successMsg);
        assertEquals("oops", result.errorMsg);
        // An empty command list gives -1.
        assertEquals(-1, CommandExecution.execCommand(new String[0]).result);

        // more output on each stream than a pipe holds: 1 to 100000 is 488895 digits
        result = CommandExecution.execCommand(new String[]{"seq 100000", "seq 100000 >&2"});
        assertEquals(0, result.result);
        // The digit count is 9·1 + 90·2 + 900·3 + 9000·4 + 90000·5 + 6 = 488895, with newlines
        // dropped.
        assertEquals(488895, result.successMsg.length());
        assertEquals(488895, result.errorMsg.length());
    }
}
