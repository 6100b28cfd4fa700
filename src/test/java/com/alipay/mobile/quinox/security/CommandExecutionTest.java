package com.alipay.mobile.quinox.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommandExecutionTest {

    @Test
    public void collectsExitCodeAndOutput() {
        CommandExecution.CommandResult result = CommandExecution.execCommand(
                new String[]{"echo hello", "echo oops >&2", "echo world", "false"});
        assertEquals(1, result.result);
        assertEquals("helloworld", result.successMsg);
        assertEquals("oops", result.errorMsg);
        assertEquals(-1, CommandExecution.execCommand(new String[0]).result);
    }
}
